/*
 * Robolectric tests for RecordService's foreground notification and its overlay windows. Setup
 * starts the service, reads the display size and keeps the floating button view. Each test drives
 * that button with synthetic touches through touch and drag, then checks the visibility of the
 * overlays or the button window's layout position. Some tests call the service's lifecycle methods
 * directly and then read its state or saved preferences.
 */
package com.dallavan.screenrecorder.service;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.common.AppConstants.NotificationActions;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.screen.DrecorderU_pic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * RecordService's ongoing notification and its overlays: floating button, menu and remove
 * target.
 */
public class FloatingControlsTest extends AppTestBase {
    /**
     * Kept so tests can call onStartCommand and onDestroy directly and read its removed flag.
     */
    private RecordService service;
    private View button;
    private final Point screen = new Point();

    @Before
    public void startService() {
        service = startRecordService();
        // Gives drag and drop targets relative to the display; for example, (screen.x / 2,
        // screen.y - 10) is the bottom centre.
        app.getSystemService(WindowManager.class).getDefaultDisplay().getSize(screen);
        advance(200);
        button = overlayView(R.id.btn_menu);
    }

    @Test
    public void postsOngoingNotificationWithControls() {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // RemoteViews are inflated against the app so their buttons can be clicked as real views.
        View collapsed = notification.contentView.apply(app, null);
        View expanded = notification.bigContentView.apply(app, null);
        assertEquals("00:00:00", ((TextView) expanded.findViewById(R.id.time_count)).getText().toString());
        assertStarts(collapsed, R.id.record_btn, NotificationActions.ACTION_START_RECORD);
        assertStarts(expanded, R.id.capture_btn, NotificationActions.ACTION_PERMISSION_CAPTURE);
        assertStarts(expanded, R.id.stop_btn, NotificationActions.ACTION_STOP_RECORD);
        assertStarts(collapsed, R.id.exit_btn, NotificationActions.ACTION_STOP_FOREGROUND);
        expanded.findViewById(R.id.menu_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Clicking fires the view's pending intent; each call takes one intent off the started-service
     * queue, so the calls must match the clicks in order.
     */
    private void assertStarts(View views, int id, String action) {
        views.findViewById(id).performClick();
        assertEquals(action, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void tapOpensTheMenuAndCloseClosesIt() throws InterruptedException {
        View menu = overlayView(R.id.btn_action_recorder).getRootView();
        // The first press is held for 400 ms on both clocks and must not open the menu. The quick
        // press-and-release that follows must open it.
        touch(ACTION_DOWN, 10, 320);
        advance(400);
        Thread.sleep(400); // the app times a tap by the wall clock
        touch(ACTION_UP, 11, 321);
        assertEquals(View.GONE, menu.getVisibility());
        touch(ACTION_DOWN, 10, 320);
        touch(ACTION_UP, 11, 321);
        assertEquals(View.VISIBLE, menu.getVisibility());
        // While the menu is open, the floating button's own window is hidden.
        assertEquals(View.GONE, button.getRootView().getVisibility());
        for (int id : new int[]{R.id.btn_action_recorder, R.id.btn_action_capture, R.id.btn_action_main, R.id.btn_action_showad}) {
            assertTrue(menu.findViewById(id).isShown());
        }
        menu.findViewById(R.id.btn_close_menu).performClick();
        advance(1000);
        // Either hidden state passes; only VISIBLE fails.
        assertNotEquals(View.VISIBLE, menu.getVisibility());
        assertTrue(button.isShown());
    }

    @Test
    public void dragSnapsToTheNearerEdge() {
        View circle = button.getRootView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) circle.getLayoutParams();
        // Released just right of centre, at screen.x / 2 + 10, the button snaps to the right edge,
        // so x becomes screen.x minus its width. The second drag ends just left of centre and
        // snaps to x = 0.
        drag(10, 320, screen.x / 2 + 10, 340);
        // A zero width would let the right-edge check pass with x equal to screen.x.
        assertTrue(circle.getWidth() > 0);
        assertEquals(screen.x - circle.getWidth(), params.x);
        drag(screen.x - 10, 340, screen.x / 2 - 10, 360);
        assertEquals(0, params.x);
    }

    @Test
    public void dropOnRemoveTargetRemovesOverlaysAndMainActivityBringsThemBack() {
        // Holding the press for 150 ms must bring up the remove target before any move.
        touch(ACTION_DOWN, 10, 320);
        advance(150);
        assertTrue(overlayView(R.id.remove_img).isShown());
        // Releasing at the bottom centre drops the button on the remove target, which takes down
        // all three overlays.
        touch(ACTION_MOVE, screen.x / 2, screen.y - 10);
        touch(ACTION_UP, screen.x / 2, screen.y - 10);
        assertNull(overlayView(R.id.btn_menu));
        assertNull(overlayView(R.id.remove_img));
        assertNull(overlayView(R.id.btn_action_recorder));

        Robolectric.buildActivity(MainActivity.class).setup();
        // Any alert dialog MainActivity shows on launch is accepted with its positive button
        // before the overlays are checked.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        idle();
        assertTrue(overlayView(R.id.btn_menu).isShown());
        assertFalse(service.removed);
    }

    @Test
    public void exitWhileIdleStopsTheServiceAndMarksItToOpenAgain() {
        // The exit action arrives while nothing is recording, with start id 2.
        service.onStartCommand(new Intent(app, RecordService.class).setAction(NotificationActions.ACTION_STOP_FOREGROUND), 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(overlayView(R.id.btn_menu));
        // Called directly so the open-again preference written on destroy can be read.
        service.onDestroy();
        assertTrue(ScreenRecordPrefs.getOpenAgain(app));
    }

    private void drag(int fromX, int fromY, int toX, int toY) {
        touch(ACTION_DOWN, fromX, fromY);
        touch(ACTION_MOVE, toX, toY);
        touch(ACTION_UP, toX, toY);
    }

    private void touch(int action, int x, int y) {
        // The down time and event time are both the current uptime, so each event stands as its
        // own gesture timestamp. The event is dispatched straight to the button, then recycled.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }
}
