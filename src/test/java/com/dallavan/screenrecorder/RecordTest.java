/*
 * Tests screen recording started from the floating menu or from the ongoing notification. It
 * checks that settings saved through ScreenRecordPrefs reach the MediaRecorder, and covers the
 * countdown, the notification timer and stop button, the saved MP4 with its store row and share
 * notification, refused consent, and repeated stop commands. Each test starts RecordService, taps
 * a control, answers consent and delivers the queued command. The service's screenRecorder and its
 * mediaRecorder are read by reflection and inspected through ShadowMediaRecorder.
 */
package com.dallavan.screenrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.dallavan.screenrecorder.activity.EditVideoActivity;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.host.MediaFiles;
import com.dallavan.screenrecorder.service.RecordService;
import com.dallavan.screenrecorder.text.callback.EventBus;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.screen.DrecorderU_pic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Recording the screen from the floating menu or the notification. */
public class RecordTest extends AppTestBase {
    /**
     * Counts EventBus posts through the listener registered before each test; a finished recording
     * must post exactly one.
     */
    private final int[] refreshed = {0};
    private NotificationManager notifications;

    @Before
    public void listen() {
        EventBus.getInstance().register(() -> refreshed[0]++);
        notifications = app.getSystemService(NotificationManager.class);
    }

    @Test
    public void recordsWithTheChosenSettingsThenSharesTheFile() throws Exception {
        // What the settings dialogs store for 480p, 5 Mbps, 15 fps, landscape, sound and countdown.
        ScreenRecordPrefs.setIndexRes(app, 1);
        // Quality index 2 must give 5,000,000 bps, as asserted on the recorder below.
        ScreenRecordPrefs.setBitRate(app, ScreenUtil.getBitrateForQuality(2));
        ScreenRecordPrefs.setFpsFallback(app, 0);
        ScreenRecordPrefs.setOrientation(app, 1);
        ScreenRecordPrefs.setSound(app, true);
        ScreenRecordPrefs.setCount(app, true);
        RecordService service = startRecordService();

        tapMenu(R.id.btn_action_recorder);
        advance(300);
        // A recording request carries "cmd" true, unlike a capture's false.
        assertTrue(answerConsent(Activity.RESULT_OK).getBooleanExtra("cmd", false));
        assertEquals(AppConstants.NotificationActions.ACTION_START_RECORDING, deliver(service).getAction());
        TextView countdown = (TextView) overlayView(R.id.count_downt);
        Object screenRecorder = ReflectionHelpers.getField(service, "screenRecorder");
        String shown = countdown.getText().toString();
        // The text is read at the start and after each of two seconds, so "321" shows it counts
        // down once a second.
        for (int i = 0; i < 2; i++) {
            advance(1000);
            shown += countdown.getText();
        }
        assertEquals("321", shown);
        // No MediaRecorder exists until the countdown ends; the third second removes the countdown
        // view and starts recording.
        assertNull(ReflectionHelpers.getField(screenRecorder, "mediaRecorder"));
        advance(1000);
        assertNull(overlayView(R.id.count_downt));
        ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(screenRecorder, "mediaRecorder"));
        // Worked numbers: 480 × 470 / 320 = 705, and the recorder is set to 704 wide by 480 high.
        // The MIC source comes from sound being on.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        // 480p landscape on the 320 x 470 screen: the long side keeps the screen's ratio.
        assertArrayEquals(new int[]{704, 480, 5000000, 15, MediaRecorder.AudioSource.MIC},
                new int[]{recorder.getVideoWidth(), recorder.getVideoHeight(), recorder.getVideoEncodingBitRate(),
                        recorder.getVideoFrameRate(), recorder.getAudioSource()});

        // Five seconds in, notification 101 must read 00:00:05. Clicking the stop button in its
        // inflated big view queues ACTION_STOP_RECORD for the service.
        advance(5000);
        Notification ongoing = shadowOf(notifications).getNotification(101);
        assertEquals("00:00:05", ((TextView) ongoing.contentView.apply(app, null).findViewById(R.id.time_count)).getText());
        ongoing.bigContentView.apply(app, null).findViewById(R.id.stop_btn).performClick();
        assertEquals(AppConstants.NotificationActions.ACTION_STOP_RECORD, deliver(service).getAction());
        idle();

        // Exactly one Record_ file must be written, and its store row must hold its path, a
        // duration of 5000 ms within 300, and the 704 width.
        File[] files = storage(AppConstants.VIDEO_DIR_PATH).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("Record_\\d{4}_\\d{4}_\\d{6}\\.mp4"));
        try (Cursor row = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "duration", "width"}, null, null, null)) {
            assertEquals(1, row.getCount());
            row.moveToFirst();
            assertEquals(files[0].getPath(), row.getString(0));
            assertEquals(5000, row.getLong(1), 300);
            assertEquals(704, row.getInt(2));
        }
        // Stopping must refresh the list once and bring the floating button back.
        assertEquals(1, refreshed[0]);
        assertEquals(View.VISIBLE, overlayView(R.id.btn_menu).getRootView().getVisibility());

        // Notification 5002 offers two actions. The edit action's last saved intent opens
        // EditVideoActivity with the file path, and sending the share action opens a chooser with
        // a provider URI and removes the notification.
        Notification share = shadowOf(notifications).getNotification(5002);
        assertEquals(2, share.actions.length);
        Intent[] edit = shadowOf(share.actions[1].actionIntent).getSavedIntents();
        assertEquals(EditVideoActivity.class.getName(), edit[edit.length - 1].getComponent().getClassName());
        assertEquals(files[0].getPath(), edit[edit.length - 1].getStringExtra("edit_video"));
        share.actions[0].actionIntent.send();
        idle();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());
        assertNull(shadowOf(notifications).getNotification(5002));
    }

    @Test
    public void refusedConsentGivesTheButtonBack() {
        RecordService service = startRecordService();
        // This test starts from the notification's record button instead of the menu.
        Notification ongoing = shadowOf(notifications).getNotification(101);
        ongoing.contentView.apply(app, null).findViewById(R.id.record_btn).performClick();
        deliver(service);
        // Cancelled consent still returns "cmd" true, and the service then gets ACTION_PLAY rather
        // than a start.
        assertTrue(answerConsent(Activity.RESULT_CANCELED).getBooleanExtra("cmd", false));
        assertEquals(AppConstants.NotificationActions.ACTION_PLAY, deliver(service).getAction());

        // Not left "recording": the capture button asks for consent again.
        tapMenu(R.id.btn_action_capture);
        advance(300);
        assertFalse(answerConsent(Activity.RESULT_CANCELED).getBooleanExtra("cmd", true));
        assertEquals(AppConstants.NotificationActions.ACTION_PLAY, deliver(service).getAction());
        assertEquals(View.VISIBLE, overlayView(R.id.btn_menu).getRootView().getVisibility());
        // The recording flag stays false and no video is written.
        assertFalse(RecordService.recording);
        assertEquals(0, storage(AppConstants.VIDEO_DIR_PATH).list().length);
    }

    @Test
    public void stopActsOnceAndEachRecordingHasItsOwnFile() throws Exception {
        ScreenRecordPrefs.setCount(app, false);
        ScreenRecordPrefs.setSound(app, false);
        // Recordings kept from the hour before the clock went back hold the names of the coming minute.
        SimpleDateFormat name = new SimpleDateFormat("'Record_'yyyy_MMdd_HHmmss'.mp4'");
        // The 60 files cover the timestamp names for now and each second of the next minute, so
        // every name the two recordings could take already exists. The count of 62 below shows
        // each recording found a free name instead of overwriting one.
        for (long s = 0, now = new Date().getTime(); s < 60; s++) {
            assertTrue(new File(storage(AppConstants.VIDEO_DIR_PATH), name.format(new Date(now + s * 1000))).createNewFile());
        }
        RecordService service = startRecordService();
        Intent stop = new Intent(app, RecordService.class).setAction(AppConstants.NotificationActions.ACTION_STOP_RECORD);
        // A stop with nothing recording must not post a refresh.
        service.onStartCommand(stop, 0, 2);
        assertEquals(0, refreshed[0]);

        for (int i = 0; i < 2; i++) {
            tapMenu(R.id.btn_action_recorder);
            advance(300);
            answerConsent(Activity.RESULT_OK);
            deliver(service);
            // Without the countdown it records at once.
            ShadowMediaRecorder recorder = Shadow.extract(ReflectionHelpers.getField(
                    ReflectionHelpers.getField(service, "screenRecorder"), "mediaRecorder"));
            assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
            // The notification's capture button does nothing while a recording runs.
            service.onStartCommand(new Intent(AppConstants.NotificationActions.ACTION_PERMISSION_CAPTURE), 0, 3);
            // While recording, ACTION_PERMISSION_CAPTURE starts no activity.
            assertNull(shadowOf(app).getNextStartedActivity());
            advance(2000);
            // Two stops in a row: only the first may save, so the store ends with 2 rows rather
            // than 4.
            service.onStartCommand(stop, 0, 3);
            service.onStartCommand(stop, 0, 4);
            idle();
        }
        // Two recordings within a second or so: two new files beside the kept ones, no row twice,
        // no sound when it is off.
        assertEquals(62, storage(AppConstants.VIDEO_DIR_PATH).list().length);
        try (Cursor rows = app.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, null)) {
            assertEquals(2, rows.getCount());
            rows.moveToFirst();
            // With sound off, the probed file has no audio track.
            assertFalse(MediaFiles.probe(rows.getString(0)).hasAudio);
        }
    }
}
