/*
 * Edits one local video, named by the "edit_video" intent extra, with three FFmpeg jobs on the
 * range between the timeline's two handles: a stream-copy cut, a cut whose result then gets its
 * audio replaced by a chosen song, and a GIF export. Tabs pick which action control is visible,
 * and each action reads the handles into whole seconds, pauses playback and asks for confirmation.
 * The confirm handlers start nothing while an FFmpeg command is running, and the jobs share
 * outputPath, outputFile, cutFile, rangeSec, processedTime, progressPercent and one progress
 * dialog. A finished trim or merge opens the video share screen, a finished GIF opens the image
 * share screen, and this activity then finishes. Playback started from the controller begins at
 * the left handle after a seek and is stopped near the right handle by a 500 ms position poll.
 */
package com.dallavan.screenrecorder.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dallavan.core.AdBuilder;
import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.text.callback.DismissCallbackHolder;
import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.MediaScanUtil;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.dallavan.screenrecorder.util.VideoMetadata;
import com.dallavan.screenrecorder.videoview.MyVideoView_Old;
import com.dallavan.screenrecorder.videoview.VideoControllerView;
import com.dallavan.screenrecorder.videoview.VideoTimelineView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EditVideoActivity extends AppCompatActivity implements View.OnClickListener, VideoControllerView.Listener {

    private Toolbar toolbar;

    /**
     * Player for the source file; handle drags seek it, and the controller starts and pauses it
     * through this activity.
     */
    private MyVideoView_Old videoView;

    /**
     * Handle positions are fractions of the video, scaled by getVideoLength() / 1000 into seconds;
     * a left progress of 0.25 with a length of 60000 gives Math.round(15000 / 1000) = 15.
     */
    private VideoTimelineView timeline;

    private TextView trimVideoView;

    /**
     * Path component of the intent's URI; the same string feeds the player, the timeline and every
     * FFmpeg input.
     */
    String videoPath = "";

    private VideoControllerView controller;

    /**
     * Created on the first startPositionCheck and reused; onDestroy drops its pending polls.
     */
    private Handler handler;

    /**
     * True after a handle drag or after the poll stops at the right handle; the next startPlayback
     * then seeks to the left handle first and clears it.
     */
    private boolean seeking;

    TabLayout tabLayout;

    /**
     * Order matches tab positions in onTabSelected: 0 trim, 1 add music, 2 GIF.
     */
    private int[] tabIcons = {
            R.drawable.icon_cut,
            R.drawable.icon_add_music,
            R.drawable.icon_gif
    };

    private TextView convertGifView;

    private Uri videoUri;
    private InterstitialAd interstitialAd = null;
    private LinearLayout addMusicLayout;

    /**
     * Whole seconds from integer division, so a 900 ms video gives 0 and the trim, merge and GIF
     * checks reject it.
     */
    private long durationSec = 0;

    ImageView addMusicButton;

    ImageView mergeButton;

    /**
     * Set once in initTrimTimeline; onClick computes its own locals of the same names from the
     * current handles.
     */
    int trimStart ;

    int trimEnd ;

    /**
     * Result file of the latest trim, merge or GIF job, read by the finish callbacks and
     * deleteOutputFile.
     */
    File outputFile ;

    /**
     * String taken from the song picker's "song_uri" result; null until a song prepares in
     * MediaPlayer, and the merge button requires it.
     */
    private String songUri;

    /**
     * Intermediate cut for the merge path; merged from in runCutCommand's onFinish and deleted
     * after the merge succeeds.
     */
    private File cutFile;

    private FFmpeg ffmpeg;

    /**
     * One horizontal dialog reused by trim, merge and GIF jobs; each job's onStart rewrites its
     * message and cancel button. Its default maximum of 100 matches progressPercent.
     */
    private ProgressDialog progressDialog;

    /**
     * Integer percent, from processedTime * 100 / rangeSec. For example, 15 s processed of a 60
     * s range gives 25.
     */
    private int progressPercent = 0;

    /** Seconds between the handles that the running job covers. */
    private int rangeSec;

    /**
     * Overwritten by every job, so during a merge it first holds the cut path and then the merged
     * path.
     */
    private  String outputPath;

    /**
     * Links the startActivityForResult call for the song picker to the check in onActivityResult.
     */
    private static final int SONG_REQUEST_CODE = 10001;

    /**
     * Seconds processed so far; getProgressTime receives the previous value along with each
     * progress line.
     */
    private int processedTime;

    /**
     * onCreate passes 5002 here once the extra is present.
     */
    public void cancelNotification(int notifyId) {
        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(notifyId);
    }

    public void loadBannerAd(){
        AdBuilder.with(this, (FrameLayout) findViewById(R.id.admob_banner))
                .setAdUnitId(getString(R.string.banner_ad_id))
                .load();
    }

    /**
     * Called from initToolbar, so loading starts before the rest of the views are set up.
     */
    private void loadInterstitialAd() {
        interstitialAd = InterstitialAd.with(this)
                .setDebug(false)
                .setAdUnitId(getString(R.string.full_ad_id));
        interstitialAd.load();
    }

    /**
     * Shows nothing unless loadInterstitialAd has built the ad first.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null)
            interstitialAd.show();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        initToolbar();
        tabLayout = this.findViewById(R.id.tabs);
        // Without the extra the activity toasts and finishes before any view or FFmpeg setup, so
        // the fields stay unset.
        if (!getIntent().hasExtra("edit_video")) {
            Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
            EditVideoActivity.this.finish();
            Logger.logWithTag("VIDEO_EDIT_URI_KEY","1111111");

        } else {
            cancelNotification(5002);
            // Only the path component is used, so the extra has to name a local file.
            videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));

            videoPath = videoUri.getPath();
            durationSec=VideoMetadata.getDuration(videoPath)/1000;

            Log.d("videoUri111=", "" +videoUri);
            File file = new File(videoUri.getPath());

            // The duration read above runs before this existence check.
            if (!file.exists()) {
                Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                EditVideoActivity.this.finish();
                Logger.logWithTag("VIDEO_EDIT_URI_KEY","2222222");
                return;
            }
            // Tabs come first, FFmpeg second, so the binary begins loading before the player and
            // timeline are built.
            initTabs();
            initFfmpeg();
            initViews();
        }
    }

    private void initViews() {
        loadBannerAd();
        videoView = findViewById(R.id.video_view);
        timeline = findViewById(R.id.video_timeline);
        controller = findViewById(R.id.foreground_video);
        // Linking the controller to the view and to this listener routes its play and pause
        // requests back to startPlayback and stopPlayback.
        controller.setViewVideoView(videoView);
        controller.setListener(this);
        initVideoView();


        // The timeline gets the same path the player was given in initVideoView.
        initTrimTimeline();


        trimVideoView = findViewById(R.id.trim_video);
        trimVideoView.setOnClickListener(this);


        addMusicLayout = findViewById(R.id.line_add_music);

        convertGifView = findViewById(R.id.convert_gif);
        convertGifView.setOnClickListener(this);

        addMusicButton = findViewById(R.id.add_music);

        mergeButton = findViewById(R.id.meger);
        addMusicButton.setOnClickListener(this);
        mergeButton.setOnClickListener(this);
        convertGifView = findViewById(R.id.convert_gif);
        convertGifView.setOnClickListener(this);
        // The dialog is built once here and only shown by a job's onStart.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setCancelable(false);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);


    }


    private void initTrimTimeline() {
        // reset() clears the timeline before the path and listener are set, then the fields below
        // read the starting handle positions.
        timeline.reset();
        timeline.setVideoPath(videoPath);

        timeline.setOnProgressChangeListener((isLeft, position) -> onTimelineProgress(isLeft, position));

         trimStart = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);

         trimEnd = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);



    }

    /**
     * Called on every handle move, left or right; pausing first keeps the controller's state in
     * line with the view before seeking.
     */
    private void onTimelineProgress(boolean isLeft, long position) {
        seeking = true;

        if (videoView.isPlaying()) {
            videoView.pause();
            controller.onVideoPaused();
        }
        // position is the one reported by the timeline. It is cast to int because seekTo takes
        // milliseconds as an int.
        videoView.seekTo((int) position);
    }

    /**
     * The media listener's three callbacks do nothing; preparing and errors are handled by the two
     * listeners set after it.
     */
    private void initVideoView() {
        videoView.setVideoPath(videoPath);
        videoView.setMediaListener(new MyVideoView_Old.MediaListener() {
            @Override
            public void onPlay() {

            }

            @Override
            public void onPause() {

            }

            @Override
            public void onProgress(long progress) {

            }
        });
        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));

        videoView.setOnErrorListener((mediaPlayer, what, extra) -> onVideoError(mediaPlayer, what, extra));
    }

    /**
     * Returning true tells MediaPlayer the error is handled, so its completion listener is not
     * called for it.
     */
    private static boolean onVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    /**
     * The start-then-pause pair runs between setHandleListener(false) and setHandleListener(true),
     * leaving playback paused at the start.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        videoView.setHandleListener(false);
        videoView.start();
        videoView.pause();
        videoView.setHandleListener(true);

    }

    private void initTabs() {


        // Tabs are added before the listener is registered, so the automatic selection of the
        // first tab added does not run the switch before initViews sets the controls.
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[0]));
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[1]));
        tabLayout.addTab(tabLayout.newTab().setIcon(tabIcons[2]));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Reads the selected position rather than the tab argument; each case shows one
                // control and hides the other two as INVISIBLE, which keeps their layout space.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:

                        trimVideoView.setVisibility(View.VISIBLE);
                        addMusicLayout.setVisibility(View.INVISIBLE);
                        convertGifView.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        addMusicLayout.setVisibility(View.VISIBLE);
                        trimVideoView.setVisibility(View.INVISIBLE);
                        convertGifView.setVisibility(View.INVISIBLE);

                        break;
                    case 2:
                        convertGifView.setVisibility(View.VISIBLE);
                        trimVideoView.setVisibility(View.INVISIBLE);
                        addMusicLayout.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The picker's answer comes back through onActivityResult with SONG_REQUEST_CODE.
            case R.id.add_music:
                startActivityForResult(new Intent(this, SongEditActivity.class), SONG_REQUEST_CODE);
                break;

            case R.id.meger:
                // With no song chosen this shows the input_path toast and starts nothing.
                if (videoPath != null && songUri!=null) {
                    // Handles are read at click time; with handles at 0.1 and 0.5 of a 40000
                    // length this gives 4 and 20.
                    final int trimStart = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
                    final int trimEnd = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);

                    if (videoView != null && controller != null) {
                        videoView.pause();
                        controller.onVideoPaused();
                    }

                    // The positive button passes the end before the start; onMergeConfirmed
                    // declares its parameters in that order.
                    new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.add_music)).setMessage(getResources().getString(R.string.add_music_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> onMergeConfirmed(trimEnd, trimStart, dialogInterface, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onMergeCancel(dialog, which)).show();
                }else{
                    ToastUtils.show(this, R.string.input_path);
                }
                break;
            case R.id.trim_video:
                if (videoPath != null) {
                    final int trimStart = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
                    final int trimEnd = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);

                    if (videoView != null && controller != null) {
                        videoView.pause();
                        controller.onVideoPaused();
                    }

                    // Like the merge dialog, the end is passed before the start, matching
                    // onTrimConfirmed's parameter order.
                    new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.trim_video)).setMessage(getResources().getString(R.string.trim_video_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> onTrimConfirmed(trimEnd, trimStart, dialogInterface, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onTrimCancel(dialog, which)).show();

                }
                break;
            case R.id.convert_gif:
                if (videoPath != null) {
                    final int trimStart = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000);
                    final int trimEnd = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000);
                    // GIF ranges are capped at 20 seconds: handles at 5 and 30 give 25 and only
                    // the video_duration_convert toast, while 3 and 3 give 0 and the
                    // video_duration_conver toast.
                    final int sec = trimEnd - trimStart;

                    if (sec<=20) {

                        if (durationSec < 1 || (trimEnd - trimStart < 1)) {
                            ToastUtils.show(this, R.string.video_duration_conver);
                            return;
                        }
                        else {
                            if (videoView != null && controller != null) {
                                videoView.pause();
                                controller.onVideoPaused();
                            }

                            // Unlike trim and merge, this dialog passes start before end, matching
                            // onGifConfirmed.
                            new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getResources().getString(R.string.convert_gif)).setMessage(getResources().getString(R.string.conver_gif_message)).setCancelable(false).setPositiveButton(android.R.string.yes, (dialogInterface, which) -> onGifConfirmed(trimStart, trimEnd, dialogInterface, which)).setNegativeButton(android.R.string.no, (dialog, which) -> onGifCancel(dialog, which)).show();
                        }
                    }else{
                        ToastUtils.show(this, R.string.video_duration_convert);

                    }
                }
                break;
        }
    }

    /**
     * Turns an end second into a length, so 4 to 20 becomes cutVideo(4, 16).
     */
    private void trimVideoRange(int trimStart, int trimEnd) {
        cutVideo(trimStart,trimEnd-trimStart);
    }

    // Cuts the selected range into a temporary file, then merges the chosen song into it
    private void cutVideo(int trimStart, int time) {
        File recordPath = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");
        // The millisecond-precision timestamp gives each output its own file name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");
        String timestamp = dateFormat.format(new Date());
        String source = videoPath;
        outputPath = new File(recordPath, "Cut_video" + timestamp + ".mp4").getAbsolutePath();

        rangeSec = time;
        // "-ss" before "-i" seeks the input, "-t" limits the output to the given seconds, "-c
        // copy" copies streams without re-encoding, and "-y" overwrites an existing file.
        runCutCommand(new String[]{"-ss", String.valueOf(trimStart), "-y", "-i", source, "-t", String.valueOf(time), "-c", "copy", outputPath});
        // runCutCommand's onFinish checks this file to decide whether the merge runs.
        cutFile = new File(outputPath);

    }

    private void onTrimConfirmed(int trimEnd, int trimStart, DialogInterface dialogInterface, int which) {


        // Both the whole video and the range must be at least 1 s; handles at 7 and 7 give 0 and
        // only the cut_fail toast.
        if (durationSec < 1 || (trimEnd - trimStart < 1)) {
            ToastUtils.show(this, R.string.cut_fail);
            return;
        }

        if (ffmpeg.isFFmpegCommandRunning()) {
            ToastUtils.show(this, R.string.video_edit_running);
        } else {
            trimVideo(trimStart, trimEnd - trimStart);
        }

    }

    private static void onTrimCancel(DialogInterface dialogInterface, int which) {

    }

    private void onMergeConfirmed(int trimEnd, int trimStart,DialogInterface dialogInterface, int which) {

        // Same checks as trimming, with the video_duration_conver message; the work goes through
        // trimVideoRange, so the cut and merge run in sequence.
        if (durationSec < 1 || (trimEnd - trimStart < 1)) {
            ToastUtils.show(this, R.string.video_duration_conver);
            return;
        }

        if (ffmpeg.isFFmpegCommandRunning()) {
            ToastUtils.show(this, R.string.video_edit_running);
        } else {
            trimVideoRange(trimStart, trimEnd);
        }

    }
    private static void onMergeCancel(DialogInterface dialogInterface, int which) {

    }
    private void onGifConfirmed(int trimStart,int trimEnd, DialogInterface dialogInterface, int which) {


        // The duration and range checks already ran in onClick before this dialog was shown.
        if (ffmpeg.isFFmpegCommandRunning()) {
            ToastUtils.show(this, R.string.video_edit_running);
        } else {
            createGif(trimStart, trimEnd);
        }

    }

    private static void onGifCancel(DialogInterface dialogInterface, int which) {

    }
    /**
     * mkdir creates only the last directory level; when it returns false no job starts and no
     * message is shown.
     */
    private void createGif(int trimStart, int trimEnd) {

        File recordPath = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/Screenshots");

        boolean success = true;
        if (!recordPath.exists()) {
            success = recordPath.mkdir();
        }

        if (success) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");
            String timestamp = dateFormat.format(new Date());
            String source = videoPath;
            outputPath = new File(recordPath, "Gif_image" + timestamp + ".gif").getAbsolutePath();
            rangeSec = trimEnd - trimStart;
            // "scale=300:-1" sets the width to 300 pixels and derives the height from the aspect
            // ratio, and "-r 10" writes 10 frames per second.
            runGifCommand(new String[]{"-ss", "" + trimStart, "-t", "" + (trimEnd - trimStart), "-y", "-i", source, "-vf", "scale=300:-1", "-r", "10", outputPath});


            outputFile = new File(outputPath);

        }
    }
    /**
     * Reached only from runCutCommand's onFinish with the cut file and the chosen song; rangeSec
     * still holds the cut's length for progress.
     */
    private void mergeAudio(String source, String urlAudio) {

        File recordPath = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");

        boolean success = true;
        if (!recordPath.exists()) {
            success = recordPath.mkdir();
        }
        if (success) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");
            String timestamp = dateFormat.format(new Date());


            outputPath = new File(recordPath, "Merge_video" + timestamp + ".mp4").getAbsolutePath();

            // Copies the first input's video, encodes the song's first audio stream as AAC, and
            // "-shortest" stops at the shorter stream: a 12 s cut with a 180 s song gives 12 s.
            runMergeCommand(new String[]{"-i", source, "-i", urlAudio, "-c:v", "copy", "-c:a", "aac", "-map", "0:v:0", "-map", "1:a:0", "-shortest", outputPath});
            outputFile = new File(outputPath);

        }
    }



    private void runMergeCommand(String[] command) {
        try {

            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    // The toast is shown before the existence check, while gallery registration
                    // and cutFile deletion each need their file to exist.
                    ToastUtils.show(getApplicationContext(), R.string.add_music_done);

                    if (outputFile != null && outputFile.exists()) {
                        MediaScanUtil.addVideoToGallery(getContentResolver(), getApplicationContext(), outputFile.getPath());

                    }
                    if(cutFile != null && cutFile.exists()){
                        cutFile.delete();

                    }
                }

                @Override
                public void onProgress(String message) {
                    // Merge progress is measured against the cut's range set in cutVideo, since
                    // mergeAudio leaves rangeSec unchanged.
                    processedTime = (int) ScreenUtil.getProgressTime(message, rangeSec, processedTime);
                    // Dividing by a rangeSec of 0 throws, so the percent falls back to 0 and
                    // the dialog is left unchanged.
                    try {
                        progressPercent = processedTime * 100 / rangeSec;
                    } catch (Exception e) {
                        progressPercent = 0;

                        return;
                    }
                    if (progressDialog != null) {
                        progressDialog.setProgress(progressPercent);
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.creat_video));
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Killing the process and deleting outputFile removes the partial
                            // merge; cutFile is only deleted in onSuccess.
                            ffmpeg.killRunningProcesses();
                            deleteOutputFile();
                            ToastUtils.show(getApplicationContext(), R.string.cancel_creat_file);
                        }
                    });
                    progressDialog.show();
                }

                @Override
                public void onFinish() {

                    if (progressDialog != null) progressDialog.dismiss();
                    // onFinish has no success check, so the share screen gets outputFile's path
                    // after a failed run too.
                    Intent intent = new Intent(getApplicationContext(), ShareVideoAcitivity.class);
                    intent.putExtra("edit_video", outputFile.getPath());
                    startActivity(intent);
                    finish();
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Same cut command as cutVideo, but the result is outputFile and completion goes through
     * runTrimCommand's share flow.
     */
    private void trimVideo(int trimStart, int time) {
        File recordPath = new File(Environment.getExternalStorageDirectory() + "/bsRecorder/ScreenRecorder");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss_SSS");
        String timestamp = dateFormat.format(new Date());
        String source = videoPath;
        outputPath = new File(recordPath, "Cut_video" + timestamp + ".mp4").getAbsolutePath();

        rangeSec = time;
        runTrimCommand(new String[]{"-ss", String.valueOf(trimStart), "-y", "-i", source, "-t", String.valueOf(time), "-c", "copy", outputPath});
        outputFile = new File(outputPath);
    }

    /**
     * Used by every cancel button; it deletes whichever outputFile the latest job set.
     */
    private void deleteOutputFile() {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
    }
    private void runGifCommand(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    // Registers the GIF as an image, then also runs a media scan on the same path.
                    if (outputFile != null) {

                        ToastUtils.show(getApplicationContext(), R.string.convert_gift_done);
                        Logger.log("DONE 11111111111");
                        MediaScanUtil.addImageToGallery(getContentResolver(), getApplicationContext(), outputFile.getPath());
                        scanOutputFile();
                    }
                }

                @Override
                public void onProgress(String message) {
                    // Progress is measured against the GIF range set in createGif.
                    processedTime = (int) ScreenUtil.getProgressTime(message, rangeSec, processedTime);

                    progressPercent = processedTime * 100 / rangeSec;
                    if (progressDialog != null) {
                        progressDialog.setProgress(progressPercent);
                    }
                }

                @Override
                public void onStart() {
                    // Same dialog as the video jobs, with the creat_gif message.
                    progressDialog.setMessage(getString(R.string.creat_gif));
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ffmpeg.killRunningProcesses();
                            ToastUtils.show(getApplicationContext(), R.string.cancel_convert);
                            deleteOutputFile();
                        }
                    });
                    progressDialog.show();
                }

                @Override
                public void onFinish() {

                    if (progressDialog != null) progressDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(), ShareImageActivity.class);
                    intent.putExtra("image_video", outputFile.getPath());
                    startActivity(intent);
                    finish();
                    // The holder's callback is fired after this activity has already been
                    // finished. It is unset when no screenshot list was created in this process.
                    if (DismissCallbackHolder.getInstance().getListener() != null) {
                        DismissCallbackHolder.getInstance().getListener().onDismiss();
                    }
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }

    private void runTrimCommand(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    // Registers the cut in the gallery and scans it; the toast and share screen
                    // wait for onFinish.
                    if (outputFile != null) {
                        Logger.log("DONE 11111111111");
                        MediaScanUtil.addVideoToGallery(getContentResolver(), getApplicationContext(), outputFile.getPath());
                        scanOutputFile();
                    }
                }

                @Override
                public void onProgress(String message) {
                    processedTime = (int) ScreenUtil.getProgressTime(message, rangeSec, processedTime);

                    // Percent uses the trim length from trimVideo: 8 s processed of a 16 s range
                    // gives 50.
                    progressPercent = processedTime * 100 / rangeSec;
                    if (progressDialog != null) {
                        progressDialog.setProgress(progressPercent);
                    }
                }

                @Override
                public void onStart() {
                    progressDialog.setMessage(getString(R.string.creat_video));
                    progressDialog.setCancelable(false);
                    progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel), (dialog, which) -> {
                        ffmpeg.killRunningProcesses();
                        ToastUtils.show(getApplicationContext(), R.string.cancel_creat_file);
                        deleteOutputFile();
                    });
                    progressDialog.show();
                }

                @Override
                public void onFinish() {

                    if (progressDialog != null) progressDialog.dismiss();
                    // A missing output file means the trim produced nothing, so the activity stays
                    // open with the trim_fail toast.
                    if (!outputFile.exists()) {
                        ToastUtils.show(getApplicationContext(), R.string.trim_fail);
                        return;
                    }
                    Logger.log("DONE 222222222222");
                    ToastUtils.show(getApplicationContext(), R.string.trim_done);

                    Intent intent = new Intent(getApplicationContext(), ShareVideoAcitivity.class);
                    intent.putExtra("edit_video", outputFile.getPath());
                    startActivity(intent);
                    finish();
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }



    /**
     * First half of the merge: its onStart and onProgress are empty, so the progress dialog only
     * appears once mergeAudio's job starts.
     */
    private void runCutCommand(String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String message) {

                }

                @Override
                public void onSuccess(String message) {
                    // Only logs; the next step happens in onFinish.
                    if (cutFile != null) {
                        Logger.log("DONE 11111111111");

                    }
                }

                @Override
                public void onProgress(String message) {

                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    // The merge runs from this completion callback, so it starts only after the
                    // cut job has ended, and only when the cut file was written. The song comes
                    // from songUri, which was set when the song was chosen.
                    if (cutFile.exists()) {
                        mergeAudio(cutFile.getAbsolutePath(),songUri);
                    } else {
                        ToastUtils.show(getApplicationContext(), R.string.trim_fail);
                    }
                }
            });

        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
        }
    }

    /**
     * Also starts the interstitial load, so it runs before the extra is checked in onCreate.
     */
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.edit_video);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        loadInterstitialAd();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void initFfmpeg() {
        try {
            // The instance is kept once obtained and reused by every later job.
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }

            // A failed load, like the FFmpegNotSupportedException below, leads to the "device not
            // supported" dialog.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {
                    EditVideoActivity.this.showUnsupportedDialog();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedDialog();
        } catch (Exception e) {

        }
    }

    /**
     * Only dismisses itself; the activity stays open, and the title uses the trim_fail string.
     */
    private void showUnsupportedDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.trim_fail))
                .setMessage(getString(R.string.devide_not_support))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> dismissDialog(dialog, which))
                .create()
                .show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pausing here keeps the controller's shown state in step with the paused view when the
        // activity leaves the foreground.
        if (videoView != null && controller != null) {
            videoView.pause();
            controller.onVideoPaused();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks stops the position poll, which would otherwise keep reposting
        // itself.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void stopPlayback() {
        // Controller callback; same pause pair as onPause and pausePlayback.
        if (videoView != null && controller != null) {
            videoView.pause();
            controller.onVideoPaused();
        }
    }

    private void scanOutputFile() {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(outputFile.getPath());
        // A null MIME type array lets the scanner infer the type from the file extension; the
        // completion callback does nothing.
        MediaScannerConnection.scanFile(this, paths.toArray(new String[paths.size()]), null, (path, uri) -> onMediaScanned(path, uri));
    }

    private static void onMediaScanned(String path, Uri uri) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; any non-null result with this request code replaces songUri.
        if (requestCode == SONG_REQUEST_CODE && data != null) {

            songUri = data.getStringExtra("song_uri");

            // Preparing a throwaway MediaPlayer tests that the song can be opened; it is released
            // whether or not prepare threw.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(songUri);
                mp.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(getApplicationContext(), R.string.audio_faild);
                songUri = null;
            }
            mp.release();
        }
    }
    @Override
    public void startPlayback() {
        if (videoView != null && controller != null) {
            if(seeking) {
                // "* 100 ... / 100" cancels out to progress times duration: a left progress of 0.2
                // on a 50000 ms video seeks to 10000.
                videoView.seekTo((int) (timeline.getLeftProgress() * 100 * videoView.getDuration() / 100  ));
                videoView.start();
                controller.onVideoStarted();
                seeking = false;
            } else {
                videoView.start();
                controller.onVideoStarted();

            }
        }
        // Called even when there is no videoView or controller. The check still dereferences
        // videoView and timeline.
        startPositionCheck();
    }

    // Polls the playback position and pauses once the right trim handle is reached
    private void startPositionCheck() {
        if(handler == null) {
            handler = new Handler();
        }
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Same scaling for the right handle: 0.8 of 50000 stops playback once the position
                // reaches 40000.
                if(videoView.getCurrentPosition() >= timeline.getRightProgress() * 100 * videoView.getDuration() / 100 )  {
                    seeking = true;
                    pausePlayback();
                    handler.removeCallbacksAndMessages(null);
                } else {
                    // With a 500 ms interval, playback can run up to about half a second past the
                    // right handle before it pauses.
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    /**
     * Also called by the position poll when the right handle is reached.
     */
    public void pausePlayback() {
        if (videoView != null && controller != null) {
            videoView.pause();
            controller.onVideoPaused();
        }
    }

    @Override
    public void onControllerHide() {
    }

}
