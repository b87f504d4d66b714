/*
 * Covers MainActivity's permission flow on refusal. With a rationale allowed, a dialog comes
 * before the system request. A denial then brings a toast and the same dialog, whose negative
 * button closes the activity. With no rationale, the dialog leads to the app's settings page. Only
 * a return from settings with the permissions held starts RecordService. The dialog helper finds
 * the latest AlertDialog and checks its message, and granted() reads the next started service as
 * the sign that the grant callback ran.
 */
package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.screenrecorder.AppTestBase;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * BaseActivity's permission flow, as MainActivity goes through it, when the user denies (HomeTest
 * grants): with a rationale, or for good. Once granted, MainActivity starts the record service.
 */
public class BaseActivityPermissionTest extends AppTestBase {
    /**
     * One denied result for each requested permission; HomeTest's request also answers with three
     * results.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    private MainActivity start() {
        // Overlay drawing is already allowed, so the flow never detours to the overlay settings
        // screen and only the runtime permissions are in play.
        ShadowSettings.setCanDrawOverlays(true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether onPermissionsGranted ran since the last call: MainActivity then starts RecordService. */
    private boolean granted() {
        // getNextStartedService consumes the entry it returns, so a second call only sees services
        // started after the first.
        return shadowOf(app).getNextStartedService() != null;
    }

    /** The permission dialog shown last (the videos tab's loading dialog may come after it). */
    private AlertDialog dialog(int message) {
        AlertDialog dialog = null;
        // Walks every shown dialog and keeps the last AlertDialog, so a later dialog of another
        // class does not hide it; if none was shown, the null fails the test at isShowing.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog) dialog = (AlertDialog) shown;
        }
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void rationaleDialogAsksAgainOrCloses() {
        // Every permission denied, with a rationale allowed for each, so the activity explains
        // before it asks.
        shadowOf(app).denyPermissions(PERMISSIONS);
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        MainActivity activity = start();
        // No request yet: the rationale dialog comes before the system prompt.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog(R.string.granttext).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs the tasks the click posted on the main looper, where the request is made.
        idle();
        assertEquals(BaseActivity.REQUEST_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied while a rationale is still allowed: toast, then the rationale again.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, PERMISSIONS, DENIED);
        assertEquals(app.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        // The negative button of the repeated rationale closes the app without a grant.
        dialog(R.string.granttext).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertFalse(granted());
    }

    @Test
    public void deniedForGoodLeadsToTheSettingsAndBack() {
        // No rationale is set, so the denial counts as permanent and the settings dialog appears
        // instead.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity activity = start();
        // An interrupted request (empty results) counts as a denial.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, new String[0], new int[0]);
        assertEquals(app.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        dialog(R.string.grantsettingtext).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_APP_SETTINGS, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings intent targets this app's own details page through a package URI.
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // Both returns carry result code 0, so the outcome depends only on whether the permissions
        // are now held, not on the result code.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertFalse(granted());
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertTrue(granted());
    }

    @Test
    public void oneDeniedPermissionWithARationaleIsAskedAgain() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Only the audio permission is refused, the other permissions stay granted.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        MainActivity activity = start();
        dialog(R.string.granttext).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 0 is PERMISSION_GRANTED and -1 PERMISSION_DENIED, so one of the three is refused; the
        // rationale dialog must come back.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, PERMISSIONS, new int[]{0, 0, -1});
        dialog(R.string.granttext);
    }
}
