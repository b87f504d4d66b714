package com.dallavan.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.dallavan.screenrecorder.activity.ProjectionActivity;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.host.HostStandIns;
import com.dallavan.screenrecorder.host.MediaFiles;
import com.dallavan.screenrecorder.service.RecordService;
import com.dallavan.screenrecorder.util.MediaScanUtil;
import com.screen.DrecorderU_pic.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host stand-ins, media files made with ffmpeg and added the app's own
 * way, and waiting on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** What BaseActivity asks for; a user grants them at the system's request. */
    protected static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    protected Application app;

    @Before
    public void installHost() {
        HostStandIns.install();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        // FileProvider keeps the roots it read, which name the storage folder of the test before.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    protected static File storage(String dir) {
        File folder = new File(Environment.getExternalStorageDirectory() + dir);
        folder.mkdirs();
        return folder;
    }

    /** A test-pattern video with a tone, under bsRecorder/ScreenRecorder, in the media store. */
    protected File addVideo(String name, int seconds) {
        File file = new File(storage(AppConstants.VIDEO_DIR_PATH), name);
        assertNotNull(MediaFiles.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=15",
                "-f", "lavfi", "-i", "sine", "-t", String.valueOf(seconds), "-pix_fmt", "yuv420p",
                "-c:v", "libx264", "-preset", "ultrafast", "-c:a", "aac", file.getPath()));
        MediaScanUtil.addVideoToGallery(app.getContentResolver(), app, file.getPath());
        return file;
    }

    /** A solid PNG under bsRecorder/Screenshots, in the media store. */
    protected File addImage(String name, int width, int height, int color) throws IOException {
        File file = new File(storage(AppConstants.SCREENSHOT_DIR_PATH), name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaScanUtil.addImageToGallery(app.getContentResolver(), app, file.getPath());
        return file;
    }

    /** RecordService started as MainActivity starts it (startforeground), its overlays shown. */
    protected RecordService startRecordService() {
        RecordService.recording = false;
        return Robolectric.buildService(RecordService.class, new Intent(app, RecordService.class)
                .setAction(AppConstants.NotificationActions.ACTION_START_FOREGROUND)).create().startCommand(0, 1).get();
    }

    /** The view with this id among the windows the app added (floating button, menu, countdown). */
    protected View overlayView(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        for (View window : windows.getViews()) {
            if (window.findViewById(id) != null) {
                return window.findViewById(id);
            }
        }
        return null;
    }

    /** Taps the floating button, which opens the menu, then the menu button with this id. */
    protected void tapMenu(int id) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, 10, 320, 0);
            overlayView(R.id.btn_menu).dispatchTouchEvent(event);
            event.recycle();
        }
        advance(1000);
        overlayView(id).performClick();
    }

    /** Opens the ProjectionActivity started last and answers its consent request; gives its intent. */
    protected Intent answerConsent(int resultCode) {
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(ProjectionActivity.class, started).setup().get();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                resultCode, new Intent());
        shadowOf(app).clearNextStartedActivities();
        return started;
    }

    /** Hands the next intent started for RecordService to the running service, as the system does. */
    protected Intent deliver(RecordService service) {
        Intent intent = shadowOf(app).getNextStartedService();
        service.onStartCommand(intent, 0, 2);
        return intent;
    }

    /** How many media-store rows have this path. */
    protected int storeRows(String path) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                null, "_data=?", new String[]{path}, null)) {
            return c.getCount();
        }
    }

    /** Moves the clock on, running on the main looper what falls due meanwhile. */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses yes on the confirm dialog shown last. */
    protected static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Checks the message of the confirm dialog shown last, then presses yes on it. */
    protected void confirmLatestDialog(int message) {
        assertEquals(app.getString(message), textOf(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                android.R.id.message));
        confirmLatestDialog();
    }

    /** Whether a shown dialog that holds the view id is still showing. */
    protected static boolean dialogShowing(int id) {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && shown.findViewById(id) != null) return true;
        }
        return false;
    }

    protected static String textOf(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds, for work done on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        idle();
    }
}
