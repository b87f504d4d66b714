/*
 * Launches MainActivity and checks the header for each of the three tabs. It checks that a first
 * launch requests the runtime permissions once and then asks for overlay drawing. Only with
 * overlays allowed does it start RecordService in the foreground. A second launch with everything
 * held goes straight to the service. Other tests check that a recreated activity keeps its tab and
 * that back on home finishes the app.
 */
package com.dallavan.screenrecorder.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.common.AppConstants.NotificationActions;
import com.dallavan.screenrecorder.fragment.HomeFragment;
import com.dallavan.screenrecorder.service.RecordService;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening the app shows the home screen, asks for the storage and audio permissions, then
 * for the overlay permission, and then starts the record service.
 */
public class HomeTest extends AppTestBase {

    @Test
    public void opensHomeAsksForPermissionsAndOverlayThenStartsRecordService() {
        // Everything denied, so a first launch has to ask.
        shadowOf(app).denyPermissions(PERMISSIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView header = activity.findViewById(R.id.text_content);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The header text follows the selected tab: videos, then settings for tab 2, screenshots
        // for tab 1.
        assertEquals(activity.getString(R.string.all_video), header.getText().toString());
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertTrue(activity.findViewById(R.id.rate_btn).isShown() && activity.findViewById(R.id.ads_btn).isShown());
        tabs.getTabAt(2).select();
        assertEquals(activity.getString(R.string.setting), header.getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(activity.getString(R.string.screen_short), header.getText().toString());

        // A first launch asks for the three permissions, and for nothing more until they are held.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // The permission request also shows up as an activity started for a result with this code.
        // Nothing else is queued after it, so the overlay screen waits for the grant.
        assertEquals(BaseActivity.REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        shadowOf(app).grantPermissions(PERMISSIONS);
        // new int[3] is all zeros, which is PERMISSION_GRANTED for each of the three.
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[3]);

        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        // Next comes the system screen for overlay drawing, aimed at this package.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), ask.intent.getDataString());
        // Coming back without the overlay permission gives a toast and starts no service.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.draw_other)));
        assertNull(shadowOf(app).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // Once drawing over other apps is allowed, the return from the overlay screen starts the
        // service.
        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, null);
        assertStartsRecordService();
        // Once held, the next start goes straight to the service.
        shadowOf(app).clearNextStartedActivities();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second launch starts no activity, neither the permission request nor the overlay
        // screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        assertStartsRecordService();
    }

    private void assertStartsRecordService() {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        // The service is started with the foreground start action.
        assertEquals(NotificationActions.ACTION_START_FOREGROUND, service.getAction());
    }

    @Test
    public void recreatedHomeKeepsTheChosenTab() {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(2).select();
        // recreate() rebuilds the activity as on a configuration change; tab 2 must still be
        // selected afterwards.
        MainActivity activity = controller.recreate().get();
        idle();
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getSelectedTabPosition());
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        // The first tab's fragment is attached again in the recreated activity.
        assertTrue(home.getFragment(0).isAdded());
    }

    @Test
    public void backOnHomeClosesTheApp() {
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the home screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
