/*
 * Gets the user's screen-capture consent and hands the result to RecordService. The "cmd" extra
 * picks the mode: recording when true, a single capture when false. On approval, the
 * MediaProjection is stored in the static RecordService.projection and the matching action is sent
 * to the service. A refusal sends the play action instead. The activity finishes right after the
 * result in both cases.
 */
package com.dallavan.screenrecorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;

import com.dallavan.screenrecorder.service.RecordService;

public class ProjectionActivity extends Activity {

	/**
	 * These codes tell onActivityResult which mode the consent screen was opened for.
	 */
	private static final int REQUEST_CAPTURE = 22;
	private static final int REQUEST_RECORD = 88;
	private MediaProjectionManager projectionManager;
	private MediaProjection mediaProjection;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CAPTURE) {
			Intent intent = new Intent(this, RecordService.class);
			if (resultCode == RESULT_OK) {
				mediaProjection = projectionManager.getMediaProjection(resultCode, data);
				// Stored before startService so the service can find the projection when it
				// handles the capture action.
				RecordService.projection = mediaProjection;
				intent.setAction("com.dallavan.customnotification.action.capture");
			} else {
				// A refused consent sends the play action instead of capture.
				intent.setAction("com.dallavan.customnotification.action.play");
			}
			startService(intent);
			finish();
		} else if (requestCode == REQUEST_RECORD) {
			Intent intent = new Intent(this, RecordService.class);
			if (resultCode == RESULT_OK) {
				mediaProjection = projectionManager.getMediaProjection(resultCode, data);
				RecordService.projection = mediaProjection;
				intent.setAction("com.dallavan.customnotification.action.startrecording");
			} else {
				intent.setAction("com.dallavan.customnotification.action.play");
			}
			startService(intent);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Defaults to true, so a launch without the extra starts recording.
		Boolean rec = getIntent().getBooleanExtra("cmd", true);
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			if (rec) {
				startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_RECORD);
			} else {
				startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CAPTURE);
			}
		}
	}
}
