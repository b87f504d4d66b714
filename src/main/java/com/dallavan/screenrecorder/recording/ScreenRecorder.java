/*
 * Records the screen to an MP4 file through a MediaProjection, then offers the result in a share
 * notification. startRecording picks a unique file path and sizes the video from preferences and
 * the real screen size. It then prepares a MediaRecorder and mirrors the screen into the
 * recorder's input surface through a virtual display. finishRecording is called by the user or by
 * the projection's onStop callback, and it stops and releases everything. A successful stop starts
 * a media scan, and the scan's completion is posted to a main-thread handler that builds the
 * notification.
 */
package com.dallavan.screenrecorder.recording;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.FileProvider;

import com.dallavan.screenrecorder.activity.EditVideoActivity;
import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.util.MediaScanUtil;
import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.service.ShareReceiver;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenRecorder {
    private static final int FRAME_RATE = 30;
    private static final int I_FRAME_INTERVAL = 10;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int DELAY_MS = 10 * 1000;
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    private static final String TAG = ScreenRecorder.class.getSimpleName();
    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    private static int recordingCount;
    /**
     * Static, so every instance shares it; each startRecording reads it from preferences, and
     * prepareRecorder uses it to decide whether to add a microphone track and an AAC encoder.
     */
    private static boolean audioEnabled;
    /**
     * Static path of the latest recording; prepareRecorder, the stop cleanup, the media scan and
     * the notification all read it, so a newer startRecording overwrites it for every instance.
     */
    private static String outputPath;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;
    private boolean recording;
    private Context context;
    private WindowManager windowManager;
    private int videoWidth;
    private int videoHeight;
    private int densityDpi;
    private int bitRate;
    private ProjectionCallback projectionCallback;
    private long startTime = 0;
    private File outputFile = null;
    Notification notification;
    private NotificationManager notificationManager;
    private int index;
    private long elapsedTime;

    public ScreenRecorder(Context context, MediaProjection mediaProjection) {
        this.mediaProjection = mediaProjection;
        this.context = context;
    }

    public void startRecording() {
        audioEnabled = ScreenRecordPrefs.getSound(context);
        String timestamp = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date());
        outputFile = new File(Environment.getExternalStorageDirectory()+"/bsRecorder/ScreenRecorder" , "Record_" + timestamp + ".mp4") ;
        // If the name is taken, the suffixes _1, _2 and so on are tried in turn. For example, with
        // Record_T.mp4 and Record_T_1.mp4 present, the file becomes Record_T_2.mp4.
        for (int i = 1; outputFile.exists(); i++) outputFile = new File(outputFile.getParent(), "Record_" + timestamp + "_" + i + ".mp4");

        // The folder must exist before the recorder writes to the output path.
        if (!outputFile.getParentFile().exists()) {
            outputFile.getParentFile().mkdirs();
        }

        // Must be set before prepareRecorder, which passes it to setOutputFile.
        outputPath = outputFile.getPath();

        mediaRecorder = new MediaRecorder();

        final DisplayMetrics metrics = new DisplayMetrics();
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // The metrics supply only densityDpi; the video size comes from getRealSize, which
        // includes the system bars.
        windowManager.getDefaultDisplay().getMetrics(metrics);

        WindowManager wm = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE));
        final Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        Logger.log("sizexxx",size.x + "" +size.y);


        this.densityDpi = metrics.densityDpi;
        final int orientation = context.getResources().getConfiguration().orientation;
        // Video size follows the chosen resolution and the orientation setting
        if (ScreenUtil.isLongScreen(windowManager, context)) {
            switch (ScreenRecordPrefs.getOrientation(context)) {
                case 0:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        videoWidth = ScreenUtil.getLongScreenShortSide(ScreenRecordPrefs.getIndexRes(context));
                        videoHeight = ScreenUtil.getLongScreenLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    } else {
                        videoWidth = ScreenUtil.getLongScreenLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                        videoHeight = ScreenUtil.getLongScreenShortSide(ScreenRecordPrefs.getIndexRes(context));
                    }
                    break;
                case 1:
                    videoWidth = ScreenUtil.getLongScreenLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    videoHeight = ScreenUtil.getLongScreenShortSide(ScreenRecordPrefs.getIndexRes(context));
                    break;
                case 2:
                    videoWidth = ScreenUtil.getLongScreenShortSide(ScreenRecordPrefs.getIndexRes(context));
                    videoHeight = ScreenUtil.getLongScreenLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    break;
            }
        } else {
            switch (ScreenRecordPrefs.getOrientation(context)) {
                case 0:
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        videoWidth = ScreenUtil.getShortSide(ScreenRecordPrefs.getIndexRes(context));
                        videoHeight = ScreenUtil.getLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    } else {
                        videoWidth = ScreenUtil.getLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                        videoHeight = ScreenUtil.getShortSide(ScreenRecordPrefs.getIndexRes(context));
                    }
                    break;
                case 1:
                    videoWidth = ScreenUtil.getLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    videoHeight = ScreenUtil.getShortSide(ScreenRecordPrefs.getIndexRes(context));
                    break;
                case 2:
                    videoWidth = ScreenUtil.getShortSide(ScreenRecordPrefs.getIndexRes(context));
                    videoHeight = ScreenUtil.getLongSide(size.x, size.y, ScreenRecordPrefs.getIndexRes(context));
                    break;
            }
        }
        // Runs after sizing because it passes videoWidth and videoHeight to the recorder.
        prepareRecorder();

        // Android 14 and later refuse a virtual display without a registered callback.
        projectionCallback = new ProjectionCallback();
        mediaProjection.registerCallback(projectionCallback, null);
        try {
            // Both fail when prepare failed above; what was set up is then released and recording
            // stays false.
            virtualDisplay = createVirtualDisplay();
            mediaRecorder.start();
        } catch (IllegalStateException e) {
            releaseResources();
        }

    }

    /**
     * Mirrors the default display into the recorder's input surface at the computed size and
     * density. getSurface is valid only after a successful prepare, so this must follow
     * prepareRecorder.
     */
    private VirtualDisplay createVirtualDisplay() {
        return mediaProjection.createVirtualDisplay(MainActivity.class.getSimpleName(),
                videoWidth, videoHeight, densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    /**
     * Configures the recorder in the order MediaRecorder requires: sources first, then output
     * format, then output file, size, encoders and rates, with prepare last. The audio source and
     * audio encoder are added only when sound is enabled.
     */
    private void prepareRecorder() {
        try {
            if (audioEnabled) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setOutputFile(outputPath);
            mediaRecorder.setVideoSize(videoWidth, videoHeight);
            mediaRecorder .setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (audioEnabled) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mediaRecorder.setVideoEncodingBitRate(ScreenRecordPrefs.getBitRate(context));
            mediaRecorder.setVideoFrameRate(ScreenUtil.getFrameRate(ScreenRecordPrefs.getFpsFallback(context)));
            int rotation = windowManager.getDefaultDisplay().getRotation();
            int orientation = ORIENTATIONS.get(rotation + 90);
            mediaRecorder.setOrientationHint(orientation);
            mediaRecorder.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for both the user's stop and ProjectionCallback. A null virtual display here
     * also means recording never got going. The extra scan through MediaScanUtil runs after
     * release, once the recorder has finished writing.
     */
    public void finishRecording() {
        if (virtualDisplay == null) {
            return;
        }
        releaseResources();
        MediaScanUtil.scanVideo(context.getContentResolver(), context, outputFile.getAbsolutePath());
    }

    /**
     * stop either finalizes the file and starts a scan, or throws when no valid data was recorded
     * or the recorder never started. When it throws, the partial file is deleted and no
     * notification follows. The finally block then resets and releases the recorder and the
     * display and stops the projection.
     */
    private void releaseResources() {
        try {
            mediaRecorder.stop();
            scanMediaFile();
        } catch (RuntimeException stopException) {
            File file = new File(outputPath);
            if (file.delete()) {
                Log.d("aaa", "Corrupted file delete successful");
            }
        } finally {
            mediaRecorder.reset();
            if (virtualDisplay != null) virtualDisplay.release();
            // Cleared so a second finishRecording (the user's stop after the projection stopped,
            // or the callback after this stop) returns at once.
            virtualDisplay = null;
            mediaRecorder.release();
            // Cleared after stopping so that a repeated cleanup does not touch the stopped
            // projection.
            if (mediaProjection != null) {
                mediaProjection.stop();
                mediaProjection = null;
            }
        }
        recording = false;
    }

    /**
     * Routes a projection stop, whether made by the system or by releaseResources, into
     * finishRecording.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            finishRecording();
        }
    }

    /**
     * Bound to the main looper so that the notification is built on the main thread, whatever
     * thread delivers the scan result; each message, whatever it holds, builds one notification.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            buildShareNotification();
        }
    };

    /**
     * Passes a null MIME type, so the scanner infers the type from the file extension.
     */
    private void scanMediaFile() {
        List<String> list = new ArrayList<>();
        list.add(outputPath);
        String[] paths = list.toArray(new String[list.size()]);
        MediaScannerConnection.scanFile(context, paths, null,
                this::onScanCompleted);
    }

    /**
     * Ignores the path and URI and only signals the handler; the notification reads the static
     * outputPath instead.
     */
    private void onScanCompleted(String path, Uri uri) {
        handler.obtainMessage().sendToTarget();
    }

    private void buildShareNotification() {

        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        // The authority is the package name plus .provider and must match the app's FileProvider;
        // a path outside the provider's configured roots makes this throw
        // IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(outputPath));

        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri).setType("video/mp4");

        // Edit action opens EditVideoActivity with the recording's path, with its parent stack
        // built so that Back leads to the declared parent.
        Intent intent = new Intent(context, EditVideoActivity.class)
                .putExtra("edit_notification", true);
        intent.putExtra("edit_video", outputPath);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Every PendingIntent here uses request code 0 with FLAG_UPDATE_CURRENT, so a newer
        // notification refreshes the extras of earlier ones that have the same target.
        PendingIntent editIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // Share action sends a broadcast to ShareReceiver; its video_uri extra holds the file
        // path, not a content URI.
        PendingIntent pendingShareIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ShareReceiver.class).putExtra("video_uri", outputPath), PendingIntent.FLAG_UPDATE_CURRENT);

        // Tapping the notification body opens MainActivity with the SHOWVIDEOSLIST action.
        PendingIntent mainIntent = PendingIntent.getActivity(context,
                0,
                new Intent(context, MainActivity.class)
                        .setAction("com.dallavan.customnotification.SHOWVIDEOSLIST"),
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist only from API 26, and creating the same channel id again still leaves one
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("share_notification_channel_id1", "Channel Name", NotificationManager.IMPORTANCE_HIGH);
            getNotificationManager().createNotificationChannel(channel);
        }
        // The fixed id 5002 means each new recording's notification replaces the previous one.
        showNotification(new NotificationCompat.Builder(context, "share_notification_channel_id1")
                        .setContentTitle(context.getString(R.string.share_intent_notification_title))
                        .setSmallIcon(R.drawable.ic_video)
                        .setLargeIcon(Bitmap.createScaledBitmap(bigIcon, 128, 128, false))
                        .setAutoCancel(true)
                        .setContentIntent(mainIntent)
                        .addAction(R.drawable.share_black, context.getString(R.string.share), pendingShareIntent)
                        .addAction(R.drawable.ic_edit, context.getString(R.string.edit), editIntent)
                        .build(),
                5002);

    }

    private void showNotification(Notification notification, int id) {
        getNotificationManager().notify(id, notification);
    }

    /**
     * Looks up the service once and caches it in the field.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Static so callers without a recorder instance can remove a notification by id, such as 5002
     * for the share notification.
     */
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

}
