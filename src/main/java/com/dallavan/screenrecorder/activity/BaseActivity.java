/*
 * Gates an activity on the storage read/write and audio-recording permissions, and calls the
 * subclass's onPermissionsGranted once all of them are held. The check runs from onCreate. On API
 * 23 and up with something missing, it either shows a rationale dialog or asks the system
 * directly, and the system's answer comes back through onRequestPermissionsResult. A failed grant
 * either asks again or, when the system will no longer show a rationale, sends the user to the
 * app's settings page. Returning from that page runs the whole check again through
 * onActivityResult.
 */
package com.dallavan.screenrecorder.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dallavan.screenrecorder.util.Logger;
import com.screen.DrecorderU_pic.R;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * These request codes tell the two result callbacks apart, so a subclass must pick other codes
	 * for its own requests.
	 */
	public static final int REQUEST_APP_SETTINGS = 78;
	public static final int REQUEST_PERMISSIONS = 77;
	/**
	 * Return values of getPermissionStatus.
	 */
	public static final int PERMISSION_NOT_REQUIRED = 0;
	public static final int PERMISSION_GRANTED = 1;
	public static final int PERMISSION_DENIED = 2;
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Asked for together in one request; onRequestPermissionsResult expects one result for each
	 * entry here.
	 */
	private String[] permissions = new String[]{
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.RECORD_AUDIO
	};

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside a subclass's super.onCreate call, so when nothing needs asking,
		// onPermissionsGranted runs before the rest of the subclass's onCreate.
		requestPermissionsIfNeeded();
	}

	private void requestPermissionsIfNeeded() {
		// Below API 23 permissions are granted at install time, so no check is made and
		// onPermissionsGranted runs directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !hasAllPermissions()) {
			showPermissionDialog();
		} else {
			this.onPermissionsGranted();
		}
	}

	public boolean hasAllPermissions() {
		return this.checkAllPermissions();
	}

	private boolean checkAllPermissions() {
		// Starts true and ANDs in each result: with both storage permissions granted but audio
		// denied it goes true, true, then false.
		boolean hasAllPermissions = true;
		for (String permission : permissions) {
			int permissionState = ActivityCompat.checkSelfPermission(this, permission);
			hasAllPermissions &= permissionState == PackageManager.PERMISSION_GRANTED;
		}
		return hasAllPermissions;
	}

	public void showPermissionDialog() {
		// The rationale dialog appears only when the system asks for a rationale for every missing
		// permission; if any one returns false, the plain request is made instead.
		if (shouldShowRationale()) {
			// Explain why the permissions are needed before asking again
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(this.getString(R.string.grantper));
			builder.setMessage(this.getString(R.string.granttext));
			builder.setCancelable(false);
			builder.setPositiveButton(R.string.grant, (dialog, which) -> onGrantClicked(dialog, which));
			builder.setNegativeButton(android.R.string.cancel, ((dialog, which) -> onCancelClicked(dialog, which)));
			builder.create().show();
		} else {
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
		}
	}

	private void onGrantClicked(DialogInterface dialog, int which) {
		// The request is sent before the dialog is dismissed; its answer arrives later in
		// onRequestPermissionsResult under REQUEST_PERMISSIONS.
		ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS);
		dialog.dismiss();
	}

	private void onCancelClicked(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Refusing at the rationale closes the activity instead of continuing without permissions.
		finish();
	}

	private boolean shouldShowRationale() {
		boolean shouldShowRationale = true;
		for (String permission : permissions) {
			// AND across the missing permissions: one of them with no rationale makes the result false.
			if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
				shouldShowRationale &= ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
		}
		return shouldShowRationale;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == REQUEST_PERMISSIONS) {
			Logger.debug(TAG, "grantResults.length=" + grantResults.length);
			// The length test runs first, so checkGrantResults never reads past the array. An
			// empty result array, which the system delivers when the request is interrupted,
			// counts as a failure.
			if (grantResults.length == this.permissions.length && this.checkGrantResults(grantResults)) {
				this.onPermissionsGranted();
			} else {
				Toast.makeText(this, R.string.grantfailed, Toast.LENGTH_SHORT).show();
				int permissionStatus = getPermissionStatus();
				Logger.debug(TAG, "getPermissionStatus=" + permissionStatus);
				if (permissionStatus == BaseActivity.PERMISSION_DENIED) {
					//Never ask again selected, or device policy prohibits the app from having that permission.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(this.getString(R.string.grantper));
					builder.setMessage(this.getString(R.string.grantsettingtext));
					// With cancel turned off and only a positive button, back and outside taps do
					// not close this dialog; the user has to go through the settings page.
					builder.setCancelable(false);
					builder.setPositiveButton(R.string.grant, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							// Started for a result so that onActivityResult, seeing
							// REQUEST_APP_SETTINGS, repeats the permission check when the user
							// returns.
							startActivityForResult(intent, REQUEST_APP_SETTINGS);
						}
					});
					builder.create().show();
				} else {
					// A rationale is still allowed for the missing permissions, so the dialog or
					// the direct request is shown again.
					showPermissionDialog();
				}
			}
		}
	}

	/**
	 * Returns DENIED when something is missing and at least one missing permission gets no
	 * rationale. It returns GRANTED when each missing one still allows a rationale, so asking
	 * again is possible. It returns NOT_REQUIRED below API 23 or when everything is held.
	 */
	private int getPermissionStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& !(hasAllPermissions())) {
			if (!shouldShowRationale()) {
				return PERMISSION_DENIED;
			} else {
				return PERMISSION_GRANTED;
			}
		}
		return PERMISSION_NOT_REQUIRED;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.debug(TAG, "onActivityResult requestCode=" + requestCode);
		if (requestCode == REQUEST_APP_SETTINGS) {
			requestPermissionsIfNeeded();
		}
	}

	private boolean checkGrantResults(@NonNull int[] grantResults) {
		boolean checkGrantResults = true;
		// Loops over this class's permission count and relies on the caller having checked that
		// grantResults has the same length.
		for (int i = 0; i < permissions.length; i++) {
			checkGrantResults &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
		}
		return checkGrantResults;
	}

	/**
	 * Called when the permissions are held or not needed; subclasses begin their real work here.
	 */
	public abstract void onPermissionsGranted();
}
