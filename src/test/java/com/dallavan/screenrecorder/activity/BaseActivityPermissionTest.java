package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.screenrecorder.AppTestBase;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity's permission flow: granted, denied with a rationale, denied for good. */
public class BaseActivityPermissionTest extends AppTestBase {
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
    private static final int[] DENIED = {-1, -1, -1};

    /** The smallest subclass: counts the grant callbacks. */
    public static class Host extends BaseActivity {
        int granted;

        @Override
        public void onPermissionsGranted() {
            granted++;
        }
    }

    private Host start() {
        return Robolectric.buildActivity(Host.class).setup().get();
    }

    private AlertDialog dialog(int message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void grantedAtOnceOrAfterThePlainRequest() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Host held = start();
        assertEquals(1, held.granted);
        assertNull(shadowOf(held).getLastRequestedPermission());

        shadowOf(app).denyPermissions(PERMISSIONS);
        Host asked = start();
        ShadowActivity.PermissionsRequest request = shadowOf(asked).getLastRequestedPermission();
        assertEquals(BaseActivity.REQUEST_PERMISSIONS, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, asked.granted);
        shadowOf(app).grantPermissions(PERMISSIONS);
        asked.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, PERMISSIONS, new int[3]);
        assertEquals(1, asked.granted);
    }

    @Test
    public void rationaleDialogAsksAgainOrCloses() {
        for (String permission : PERMISSIONS) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        Host activity = start();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog(R.string.granttext).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BaseActivity.REQUEST_PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Denied while a rationale is still allowed: toast, then the rationale again.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, PERMISSIONS, DENIED);
        assertEquals(app.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        dialog(R.string.granttext).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(0, activity.granted);
    }

    @Test
    public void deniedForGoodLeadsToTheSettingsAndBack() {
        Host activity = start();
        // An interrupted request (empty results) counts as a denial.
        activity.onRequestPermissionsResult(BaseActivity.REQUEST_PERMISSIONS, new String[0], new int[0]);
        assertEquals(app.getString(R.string.grantfailed), ShadowToast.getTextOfLatestToast());
        dialog(R.string.grantsettingtext).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_APP_SETTINGS, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(0, activity.granted);
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        assertEquals(1, activity.granted);
    }
}
