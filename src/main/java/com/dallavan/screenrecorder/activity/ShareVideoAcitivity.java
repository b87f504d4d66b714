/*
 * Shows a just-recorded video in an embedded player and lets the user share it, delete it or
 * leave. The launching Intent must carry the video location as a URI string in the "edit_video"
 * extra; when it is missing, or its path names no existing file, the activity shows a toast and
 * finishes before any view is wired. Otherwise setupViews loads an interstitial ad, which is not
 * shown automatically, and a native ad, then gives the player its source. videoPath holds the file
 * path, and sharing and deletion both act on it.
 */
package com.dallavan.screenrecorder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dallavan.core.InterstitialAd;
import com.dallavan.core.NativeAd;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.screen.DrecorderU_pic.R;

import java.io.File;

public class ShareVideoAcitivity extends AppCompatActivity implements View.OnClickListener, BetterVideoCallback {
    private NativeAd nativeAd;
    private BetterVideoPlayer videoPlayer;
    private Uri videoUri;
    private InterstitialAd fullAd = null;
    private FrameLayout adHolder;
    String videoPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_video_acitivity);
        // Both failure branches end in the same toast and finish, so setupViews only ever runs for
        // a file that exists at launch time.
        if (getIntent().hasExtra("edit_video")) {
            this.videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));
            videoPath = videoUri.getPath();
            Log.d("videoUri111=", "" + this.videoUri);
            if (new File(this.videoUri.getPath()).exists()) {
                setupViews();
                return;
            } else {
                Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
        }
        Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
        finish();
    }

    private void loadNativeAd() {
        nativeAd = new NativeAd.NativeAdBuilder(this)
                .setAdHolder((FrameLayout) findViewById(R.id.native_ad_holder))
                .setLayout(R.layout.lib_core_admob_native)
                .setAdUnitId(getString(R.string.ad_native_id)).build();
        nativeAd.load();
    }

    private void setupViews() {
        loadFullAd();
        ConstraintLayout constraintLayout = findViewById(R.id.priview_share);
        loadNativeAd();

        findViewById(R.id.share_priew).setOnClickListener(this);
        findViewById(R.id.delete_privew).setOnClickListener(this);
        findViewById(R.id.ad_privew).setOnClickListener(this);
        videoPlayer = findViewById(R.id.player);
        videoPlayer.setCallback(this);
        // The player is given a file URI rebuilt from videoPath rather than the original extra, so
        // playback and delete always refer to the same file.
        videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
        findViewById(R.id.btn_edit_exit).setOnClickListener(this);
    }

    /**
     * The MediaStore row is removed even when the file was already gone, which clears a stale
     * gallery entry for a missing file.
     */
    private void deleteVideoFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // The "_data=?" selection matches the stored absolute path exactly, so a path that differs
        // only in form (for example a symlinked prefix) would remove no row.
        getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
    }

    private void loadFullAd() {
        fullAd = InterstitialAd.with(this).
                setAutoShow(false).
                setAdUnitId(getString(R.string.full_ad_id));
        fullAd.load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The interstitial is shown only through the dedicated ad button; sharing, deleting
            // and exiting never trigger it here.
            case R.id.share_priew:
                shareVideo();
                break;
            case R.id.delete_privew:
                confirmDelete();

                break;
            case R.id.ad_privew:
                showFullAd();

                break;
            case R.id.btn_edit_exit:
                finish();
                break;
        }
    }

    private void showFullAd() {
        if (fullAd != null) {
            fullAd.show();
        }
    }

    private void shareVideo() {
        File videoFile = new File(videoPath);
        // The authority must equal the FileProvider declared in the manifest as the package name
        // plus ".provider". getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", videoFile);
        // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read the provider URI.
        startActivity(Intent.createChooser(new Intent().setAction("android.intent.action.SEND").setType("video/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra("android.intent.extra.STREAM", contentUri), getString(R.string.share_intent_notification_title)));
    }



    private void confirmDelete() {
        // With setCancelable(false), only the two buttons close the dialog; back and outside taps
        // are ignored.
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_title))
                .setMessage(getResources().getString(R.string.delete_video_message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which))
                .show();
    }

    private static void onDeleteCancelled(DialogInterface dialogInterface, int which) {
    }

    /**
     * Deletion happens first and the activity then finishes, so the player is never left pointing
     * at a removed file.
     */
    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        deleteVideoFile(this.videoPath);
        finish();
    }

    @Override
    public void onToggleControls(BetterVideoPlayer betterVideoPlayer, boolean isShowing) {
    }

    @Override
    public void onBuffering(int percent) {
    }

    @Override
    public void onStarted(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onPaused(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onPreparing(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onPrepared(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onCompletion(BetterVideoPlayer betterVideoPlayer) {
    }

    @Override
    public void onError(BetterVideoPlayer betterVideoPlayer, Exception exception) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here stops audio from continuing when the screen is covered or left; videoPlayer
        // is non-null because onPause is only reached after setupViews ran.
        this.videoPlayer.pause();
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
