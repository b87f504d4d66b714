/*
 * Shows a saved screenshot with share, delete and ad buttons, a toolbar whose back arrow closes
 * the screen, and a native ad. The image path comes from the "image_video" intent extra. Without
 * the extra, or when no file exists at its path, a toast is shown and the activity finishes before
 * any view is set up. Sharing passes a FileProvider content URI to a system chooser. Deleting asks
 * for confirmation, then removes the file and its media-store row, notifies the update listener
 * and finishes.
 */
package com.dallavan.screenrecorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.dallavan.core.InterstitialAd;
import com.dallavan.core.NativeAd;
import com.dallavan.screenrecorder.text.callback.UpdateCallbackHolder;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.videoview.MyVideoView_Old;
import com.dallavan.screenrecorder.videoview.VideoControllerView;
import com.bumptech.glide.Glide;
import com.screen.DrecorderU_pic.R;

import java.io.File;

public class ShareImageActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String IMAGE_PATH_KEY = "image_path";
	private String imagePath;
	private Uri imageUri;
	private VideoControllerView videoController;
	private MyVideoView_Old videoView;
	private ImageView imageView;
	private FrameLayout nativeAdHolder;
	private NativeAd nativeAd;

	private File imageFile;
	private InterstitialAd interstitialAd = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_image_fragment);
		if (!getIntent().hasExtra("image_video")) {
			Toast.makeText(this, getResources().getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Only the URI's path is kept; the File object and every later share URI are built from
		// it, so the extra has to point to a local file.
		imageUri = Uri.parse(getIntent().getStringExtra("image_video"));
		imagePath = imageUri.getPath();
		imageFile = new File(imagePath);

		if (!new File(imageUri.getPath()).exists()) {
			Toast.makeText(this, getResources().getString(R.string.image_not_found), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		initViews();
	}


	private void initViews() {
		setupToolbar();
		loadInterstitialAd();
		final ConstraintLayout buttonBar = findViewById(R.id.priview_share);
		ImageView shareImageButton = findViewById(R.id.share_priew);
		ImageView deleteButton = findViewById(R.id.delete_privew);
		ImageView adButton = findViewById(R.id.ad_privew);
		shareImageButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		adButton.setOnClickListener(this);

		imageView = findViewById(R.id.image_save);

		loadNativeAd();
		loadImage();
	}

	private void deleteImageFile(Context ctx, String path) {
		File imageFile = new File(path);
		if (imageFile.exists()) {
			imageFile.delete();
		}
		// Deletes the row in the external Files table whose DATA column equals the path, so media
		// listings drop it even when the file was already gone.
		ctx.getContentResolver().delete(MediaStore.Files.getContentUri("external"), MediaStore.MediaColumns.DATA + "=?", new String[]{path});
		// The update listener is called after deleting so other screens can refresh their lists;
		// there is none until the screenshots tab has been shown.
		if (UpdateCallbackHolder.getInstance().getListener() != null)
			UpdateCallbackHolder.getInstance().getListener().onUpdate();
	}

	private void loadNativeAd() {
		nativeAd = new NativeAd.NativeAdBuilder(this)
				.setContainer((FrameLayout) findViewById(R.id.native_ad_holder))
				.setLayout(R.layout.lib_core_admob_native)
				.setAdUnitId(getString(R.string.ad_native_id))
				.build();
		nativeAd.load();
	}

	private void loadImage() {
		// ScreenUtil turns the file into a URI, and Glide loads it into the image view
		// asynchronously.
		Glide.with(this).load(ScreenUtil.getFileUri(this, imageFile)).into(imageView);
	}


	private void setupToolbar() {
		Toolbar toolbar = findViewById(R.id.tool_bar);
		toolbar.setTitle(R.string.share);
		toolbar.setNavigationIcon(R.drawable.ic_back);
		toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
	}


	private void onBackClicked(View view) {
		finish();
	}

	private void loadInterstitialAd() {
		interstitialAd = InterstitialAd.with(this)
				.setAutoReload(false)
				.setAdUnitId(getString(R.string.full_ad_id));
		interstitialAd.load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_priew:
				this.shareImage();
				break;

			// Opens the image in another app: it builds a FileProvider content URI, grants read
			// permission, and takes the MIME type from the content resolver. The interstitial is
			// shown before that app is launched.
			case R.id.foreground_video: {
				File file = new File(imagePath);
				Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
				showInterstitialAd();
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
				startActivity(intent);
				break;
			}

			case R.id.delete_privew:
				// Nothing is deleted until the dialog's positive button is pressed.
				showDeleteDialog();

				break;
			case R.id.ad_privew:

				showInterstitialAd();
				break;
		}
	}

	private void showInterstitialAd() {
		if (interstitialAd != null) {
			interstitialAd.show();
		}
	}


	private void shareImage() {

		File file = new File(imagePath);
		// The authority must match the app's declared FileProvider, and the file must lie in one
		// of its configured paths; otherwise getUriForFile throws IllegalArgumentException.
		Uri contentUri = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", file);

		Intent intent = new Intent().setAction(Intent.ACTION_SEND).setType("image/*").setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION). //read permission in receiver activity
				putExtra(Intent.EXTRA_STREAM, contentUri);
		startActivity(Intent.createChooser(intent, getString(R.string.share_intent_notification_title)));
	}

	private void showDeleteDialog() {
		// Not cancelable, so the user has to answer yes or no.
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.delete_image_title))
				.setMessage(getResources().getString(R.string.delete_image_message))
				.setCancelable(false)
				.setPositiveButton(android.R.string.yes, (dialog, which) -> onDeleteConfirmed(dialog, which))
				.setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which))
				.show();
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which) {
		// Deletes first and then finishes, returning to the previous screen.
		deleteImageFile(this, imagePath);
		finish();
	}


	private static void onDeleteCancelled(DialogInterface dialog, int which) {
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
	}
}
