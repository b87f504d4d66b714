/*
 * Main screen: it hosts the home fragment, styles the window full screen, prepares an exit native
 * ad and an interstitial, and starts RecordService once permissions allow. After BaseActivity
 * reports the runtime permissions held, it checks the draw-over-other-apps permission. On API 23
 * and up without it, the system overlay settings page opens, and onActivityResult then either
 * starts the service or shows a denial toast. The back key goes to the home fragment when the
 * direct-back preference is set; otherwise it may show the interstitial and then closes the
 * activity.
 */
package com.dallavan.screenrecorder.activity;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dallavan.core.AdCloseListener;
import com.dallavan.core.AdManager;
import com.dallavan.core.ExitNativeAd;
import com.dallavan.core.InterstitialAd;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.fragment.HomeFragment;
import com.dallavan.screenrecorder.service.RecordService;
import com.dallavan.screenrecorder.util.Logger;
import com.screen.DrecorderU_pic.R;

public class MainActivity extends BaseActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	/**
	 * Kept apart from BaseActivity's 77 and 78 because both classes read results in the same
	 * onActivityResult chain.
	 */
	private static final int REQUEST_OVERLAY_PERMISSION = 1222;
	private ExitNativeAd nativeAd;
	Bundle savedBundle;
	private WindowManager windowManager;
	private boolean isStopped = false;
	protected InterstitialAd interstitialAd = null;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Adds the HomeFragment into R.id.root on the first create; after recreation the restored one stays.
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(R.id.root, new HomeFragment()).commit();
		// Closing this exit ad finishes the activity.
		nativeAd = new ExitNativeAd.Builder(this, this.getString(R.string.ad_native_id), new AdCloseListener() {
			@Override
			public void onAdClosed() {
				finish();
			}
		}).setPreload(false).setAutoShow(false).build();

		interstitialAd = InterstitialAd.with(this)
				.setReloadOnClose(true)
				.setAdUnitId(getString(R.string.full_ad_id));
		interstitialAd.load();
		Window window = getWindow();
		Drawable drawable = getResources().getDrawable(R.drawable.back_gradient);
		// The fullscreen flag, drawing of system-bar backgrounds and a transparent status bar
		// together let the gradient drawable fill the whole window.
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
		window.setBackgroundDrawable(drawable);
		// Resets the direct-back preference on every create, so back closes the activity until
		// something sets it again.
		ScreenRecordPrefs.setDirectBack(this, false);
		// When the floating control has been removed and no recording is running, this offers to
		// bring it back: OK calls RecordService.initViews and Cancel does nothing.
		if (RecordService.getInstance().isRemoved() && !RecordService.getInstance().isRecording()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.enable_float));
			builder.setMessage(getResources().getString(R.string.mess_float));
			builder.setCancelable(false);
			builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onFloatConfirmed(dialog, which));
			builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onFloatCancelled(dialog, which));
			builder.show();
		}
	}

	@Override
	public void onPermissionsGranted() {
		// BaseActivity calls this from its onCreate or after a successful grant, so the overlay
		// check always follows the runtime permissions.
		checkOverlayPermission();
	}

	private static void onFloatConfirmed(DialogInterface dialog, int which) {
		RecordService.getInstance().initViews();
	}

	private static void onFloatCancelled(DialogInterface dialog, int which) {
	}

	public void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}

	private void startRecordService() {
		Logger.debug(TAG, "start sẽrvice");
		Intent intent = new Intent(this, RecordService.class);
		// The action string picks the service command; ProjectionActivity sends other actions to
		// the same service.
		intent.setAction("com.dallavan.customnotification.action.startforeground");
		startService(intent);
	}


	public void checkOverlayPermission() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Without the overlay permission the service is not started here; it starts in
			// onActivityResult if the user grants it on the settings page.
			if (!Settings.canDrawOverlays(this)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, REQUEST_OVERLAY_PERMISSION);
			} else {
				this.startRecordService();
			}
		} else {
			this.startRecordService();
		}
	}


	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passing the result to super keeps BaseActivity's REQUEST_APP_SETTINGS handling working.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_OVERLAY_PERMISSION) {
			if (!Settings.canDrawOverlays(this)) {
				// The toast text is three string resources joined with single spaces.
				Toast.makeText(this, this.getResources().getString(R.string.draw_other) + " " + this.getResources().getString(R.string._app_permission) + " " + getString(R.string._denied), Toast.LENGTH_SHORT).show();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						//permission was not granted...
					}
				}, 500);
			} else {
				startRecordService();
			}
		}
	}


	@Override
	protected void onStart() {
		super.onStart();


	}


	@Override
	protected void onResume() {
		super.onResume();

		isStopped = false;

	}


	@Override
	protected void onStop() {

		super.onStop();
		isStopped = true;

	}


	@Override
	protected void onDestroy() {
		// Ad resources are released before the activity's own destroy runs.
		AdManager.getInstance().destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back is handled here; outside the direct-back case it ends in super, which closes the activity.
		Fragment f = getSupportFragmentManager().findFragmentById(R.id.root);

		boolean isHome = f instanceof HomeFragment;
		if (isHome && ScreenRecordPrefs.getDirectBack(this)) {
			((HomeFragment) f).handleBackPress();
		} else {
			if (isHome && nativeAd.isAdReady()) {
				showInterstitialAd();
			}
			super.onBackPressed();
		}
	}
}
