/*
 * Shows a freshly taken screenshot with close, share, delete and more buttons plus a native ad.
 * The bitmap and its saved file are read from the ScreenCaptureApplication object, so they must be
 * stored there before this activity starts. The preview and buttons stay hidden until BitmapHelper
 * reports back through onBitmapProcessed, which shows them and wires their clicks. Delete asks for
 * confirmation, then removes the file and its media-store entry, signals the reload listener and
 * finishes with RESULT_OK.
 */
package com.dallavan.screenrecorder.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dallavan.core.InterstitialAd;
import com.dallavan.core.NativeAd;
import com.dallavan.screenrecorder.ScreenCaptureApplication;
import com.dallavan.screenrecorder.bitmap.BitmapHelper;
import com.dallavan.screenrecorder.text.callback.ReloadCallbackHolder;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.screen.DrecorderU_pic.R;

import java.io.File;

public class PreviewCaptureImageActivity extends FragmentActivity implements View.OnClickListener, BitmapHelper.Callback {

	private ImageView closeButton;

	private ImageView deleteButton;
	private ConstraintLayout captureLayout;
	private ImageView shareButton;
	private ImageView moreButton;
	private ImageView previewImage;
	private File imageFile;
	private NativeAd nativeAd;
	private FrameLayout nativeAdHolder;
	private InterstitialAd interstitialAd = null;


	/**
	 * NEW_TASK is needed to start an activity from a context that is not an activity, such as a
	 * service; together with MULTIPLE_TASK, each launch gets a new task instead of reusing an
	 * existing one.
	 */
	public static final Intent createIntent(Context context) {
		Intent intent = new Intent(context, PreviewCaptureImageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		return intent;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_layout);

		previewImage = findViewById(R.id.preview_image);
		initViews();
		loadInterstitialAd();
		BitmapHelper bitmapHelper = new BitmapHelper(getApplicationContext());
		Bitmap bitmap = ((ScreenCaptureApplication) getApplication()).getCapturedBitmap();
		this.imageFile = ((ScreenCaptureApplication) getApplication()).getCapturedFile();
		previewImage.setImageBitmap(bitmap);
		// The bitmap is set but hidden until processing reports back.
		previewImage.setVisibility(View.GONE);
		// A null bitmap starts no processing, so onBitmapProcessed is not triggered from here and
		// the buttons get no click listeners.
		if (bitmap != null) {
			bitmapHelper.process(bitmap, this, true, true);
		}
	}

	private void loadInterstitialAd() {
		interstitialAd = InterstitialAd.with(this)
				.setAutoReload(false)
				.setAdUnitId(getString(R.string.full_ad_id));
		interstitialAd.load();
	}

	private void initViews() {

		deleteButton = findViewById(R.id.delete_activity);
		closeButton = findViewById(R.id.close_activity);
		shareButton = findViewById(R.id.share_activity);
		moreButton = findViewById(R.id.more_activity);
		captureLayout = findViewById(R.id.capture_privew);
		// INVISIBLE rather than GONE, so the layout keeps its space while the bitmap is processed.
		captureLayout.setVisibility(View.INVISIBLE);
		nativeAdHolder = findViewById(R.id.native_ad_holder);
		loadNativeAd();
	}


	private void loadNativeAd() {
		nativeAd = new NativeAd.NativeAdBuilder(this)
				.setContainer((FrameLayout) findViewById(R.id.native_ad_holder))
				.setLayout(R.layout.lib_core_admob_native)
				.setAdUnitId(getString(R.string.ad_native_id))
				.build();
		nativeAd.load();
		// The holder becomes visible only when an ad loads; after a failed load it stays as the
		// layout set it.
		nativeAd.setListener(new NativeAd.Listener() {
			@Override
			public void onAdLoaded() {
				nativeAdHolder.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailed(int errorCode) {

			}
		});

	}

	@Override
	public void onBitmapProcessed(boolean hasBitmap) {
		// Click listeners are attached here and not in initViews, so taps made before processing
		// finishes do nothing.
		captureLayout.setVisibility(View.VISIBLE);
		previewImage.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		closeButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		moreButton.setOnClickListener(this);
	}

	@Override
	public void onProcessingDone() {
	}

	public void hideSystemUi() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.close_activity: {
				finish();
				break;
			}
			case R.id.share_activity: {
				// With no saved file there is nothing to share, but the interstitial is still
				// shown.
				if (this.imageFile != null) {
					shareImage();
				}
				showInterstitialAd();
				break;
			}

			case R.id.more_activity: {
				showInterstitialAd();
				break;
			}
			case R.id.delete_activity: {
				if (this.imageFile != null) {

					// An inner class, so its buttons can reach this activity's imageFile,
					// setResult and finish.
					PreviewCaptureImageActivity.DeleteConfirmDialog deleteConfirmDialog = new PreviewCaptureImageActivity.DeleteConfirmDialog();
					deleteConfirmDialog.showDeleteConfirmDialog(this);
				}

				showInterstitialAd();
				break;
			}
		}
	}

	public class DeleteConfirmDialog {
		public void showDeleteConfirmDialog(Activity ctx) {

			Dialog dialog = new Dialog(ctx);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the user must pick confirm or cancel.
			dialog.setCancelable(false);
			dialog.setContentView(R.layout.confirm_dialog);

			TextView dialogOk = dialog.findViewById(R.id.confirm);
			TextView dialogNo = dialog.findViewById(R.id.cancel_action);

			dialogOk.setOnClickListener(view -> deleteImage(dialog, ctx, view));

			dialogNo.setOnClickListener((view -> onCancelDelete(dialog, view)));

			dialog.show();
		}

		private void deleteImage(Dialog dialog, Activity ctx, View view) {
			// The file is deleted first, then the dialog closes and the activity finishes with
			// RESULT_OK; the toast uses the passed activity.
			deleteImageFile(imageFile.getPath());
			dialog.dismiss();
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			finish();
			ToastUtils.showToast(ctx, R.string.delete_image_toast);
		}


		private void onCancelDelete(Dialog dialog, View view) {
			dialog.dismiss();
		}


	}

	private void deleteImageFile(String path) {
		File imageFile = new File(path);
		if (imageFile.exists()) {
			imageFile.delete();
		}
		// The media-store entry is removed even when the file was already gone; the reload
		// listener then lets other screens refresh.
		ScreenUtil.removeFromMediaStore(getContentResolver(), path);
		ReloadCallbackHolder.getInstance().getListener().onReload();
	}

	private void shareImage() {

		// The authority is the package name plus ".provider"; it must match the app's declared
		// FileProvider, and the file must lie in one of that provider's configured paths.
		Uri uri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", this.imageFile);

		Intent intent = new Intent().setAction(Intent.ACTION_SEND).setType("image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION). //read permission in receiver activity
				putExtra(Intent.EXTRA_STREAM, uri);
		startActivity(Intent.createChooser(intent, getString(R.string.share_intent_notification_title)));
	}

	private void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}
}
