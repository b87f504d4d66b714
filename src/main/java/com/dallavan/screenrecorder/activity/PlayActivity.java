/*
 * Plays one recorded video full screen. The video path comes from the "edit_video" intent extra.
 * When the extra is absent or no file exists at its path, a toast is shown and the activity
 * finishes before the player is set up. Otherwise playback starts at once, an interstitial loads
 * alongside, and that interstitial is shown when playback completes.
 */
package com.dallavan.screenrecorder.activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dallavan.core.InterstitialAd;
import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.screen.DrecorderU_pic.R;

import java.io.File;

public class PlayActivity extends AppCompatActivity implements BetterVideoCallback {
	String videoPath = "";
	private Uri videoUri;
	private BetterVideoPlayer videoPlayer;
	private InterstitialAd interstitialAd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);


		setContentView(R.layout.activity_play);
		if (!getIntent().hasExtra("edit_video")) {
			Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Only the path part of this URI is kept, and the player source is rebuilt from it as a
		// file URI, so the extra has to name a local file.
		videoUri = Uri.parse(getIntent().getStringExtra("edit_video"));
		videoPath = videoUri.getPath();
		Log.d("videoUri111=", "" + videoUri);

		if (!new File(videoUri.getPath()).exists()) {
			Toast.makeText(this, getResources().getString(R.string.video_not_found), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		setupPlayer();
		loadInterstitialAd();
	}

	private void loadInterstitialAd() {
		interstitialAd = InterstitialAd.with(this)
				.setAutoReload(false)
				.setAdUnitId(getString(R.string.full_ad_id));
		interstitialAd.load();
	}

	private void setupPlayer() {
		videoPlayer = findViewById(R.id.player);
		// Registering this activity as the callback is what routes the end of playback to
		// onCompletion.
		videoPlayer.setCallback(this);
		videoPlayer.setSource(Uri.fromFile(new File(videoPath)));
		videoPlayer.start();
	}

	@Override
	protected void onStop() {
		// Pausing here keeps playback from running on while the activity is hidden.
		videoPlayer.pause();
		super.onStop();

	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStarted(BetterVideoPlayer player) {
		// Do nothing.
	}

	@Override
	public void onToggleControls(BetterVideoPlayer player, boolean isShowing) {
		// Do nothing.
	}

	@Override
	public void onPaused(BetterVideoPlayer player) {
		// Do nothing.
	}

	@Override
	public void onPreparing(BetterVideoPlayer player) {
		// Do nothing.

	}

	@Override
	public void onPrepared(BetterVideoPlayer player) {
		// Do nothing.

	}

	@Override
	public void onCompletion(BetterVideoPlayer player) {
		// End of playback triggers the interstitial loaded in onCreate.
		showInterstitialAd();
	}

	private void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	@Override
	public void onError(BetterVideoPlayer player, Exception e) {
		// Errors are ignored.
	}

	@Override
	public void onBuffering(int timeMillis) {
		// Do nothing.
	}
}
