/*
 * Drives the settings tab of MainActivity through its list dialogs and switches. It then checks
 * the chosen values three ways: as shown in the tab, as kept across a freshly built activity, and
 * as read back through ScreenRecordPrefs and the ScreenUtil tables the recorder uses. A second
 * test checks that those tables match the string arrays the dialogs list, index for index. It also
 * checks that the default texts name the default indices.
 */
package com.dallavan.screenrecorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.format.Formatter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.dallavan.screenrecorder.util.StorageUtils;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;

/**
 * The settings tab's dialogs and switches, and the tables that turn a choice into what the
 * recorder uses.
 */
public class SettingsTest extends AppTestBase {

    /**
     * The overlay permission is granted in the shadow before MainActivity is built. Tab index 2 is
     * selected and the main looper idled so the settings views are laid out.
     */
    private static Activity openSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        idle();
        return activity;
    }

    /**
     * Opens the row's list dialog, checks the entry at index, then confirms. Without the positive
     * click, nothing is saved.
     */
    private static void choose(Activity activity, int row, int index) {
        activity.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, index, index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void choicesAreShownKeptAndReadByTheRecorder() {
        Activity activity = openSettings();
        // Index 1 in the resolution list is 480p, index 0 in the quality list is 16 Mpbs, index 4
        // in the frame-rate list is 60, and index 2 in the orientation list is Portrait, as
        // asserted below.
        choose(activity, R.id.btn_resolution, 1);
        choose(activity, R.id.btn_quality, 0);
        choose(activity, R.id.btn_fps, 4);
        choose(activity, R.id.btn_orientation, 2);
        activity.findViewById(R.id.sound_btn).performClick();
        activity.findViewById(R.id.count_downt).performClick();
        // The second activity is built fresh, so its texts and switches can only come from stored
        // preferences, not from the first screen's views.
        for (Activity shown : new Activity[]{activity, openSettings()}) {
            assertEquals("480p", text(shown, R.id.sub_text_resolution));
            assertEquals("16 Mpbs", text(shown, R.id.sub_text_quality));
            assertEquals("60", text(shown, R.id.fps_subtext));
            assertEquals("Portrait", text(shown, R.id.orient_subtext));
            assertFalse(((SwitchCompat) shown.findViewById(R.id.sound_btn)).isChecked());
            assertFalse(((SwitchCompat) shown.findViewById(R.id.count_downt)).isChecked());
        }
        // What ScreenRecorder reads
        assertEquals(480, ScreenUtil.getShortSide(ScreenRecordPrefs.getIndexRes(app)));
        // Quality index 0 turns into 16000000 bits per second, which matches the "16 Mpbs" label
        // shown above.
        assertEquals(16000000, ScreenRecordPrefs.getBitRate(app));
        assertEquals(60, ScreenUtil.getFrameRate(ScreenRecordPrefs.getFpsFallback(app)));
        assertEquals(2, ScreenRecordPrefs.getOrientation(app));

        // The first storage volume is given 1000 total blocks, 300 free and 250 available. The
        // dialog must show available over total, not free.
        ShadowStatFs.registerStats(StorageUtils.getStorageVolumePaths(app).get(0), 1000, 300, 250);
        activity.findViewById(R.id.video_location_btn).performClick();
        // The expected text is built the same way the dialog formats it: 250 blocks' size, a
        // slash, 1000 blocks' size, then the "available" string.
        String space = Formatter.formatFileSize(app, 250L * ShadowStatFs.BLOCK_SIZE) + "/"
                + Formatter.formatFileSize(app, 1000L * ShadowStatFs.BLOCK_SIZE) + " " + app.getString(R.string.avai);
        assertEquals(space, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name_image_info)).getText().toString());
    }

    @Test
    public void tablesMatchTheListLabelsAndDefaults() {
        Resources res = app.getResources();
        String[] sizes = res.getStringArray(R.array.resolution_support);
        String[] qualities = res.getStringArray(R.array._quality);
        String[] fps = res.getStringArray(R.array._fps);
        // The shown resolution list is the first three entries of the full supported list.
        assertEquals(Arrays.asList(res.getStringArray(R.array.resolution)), Arrays.asList(sizes).subList(0, 3));
        for (int i = 0; i < sizes.length; i++) {
            // Each table index must give the label at the same position. For example,
            // getShortSide(i) plus "p" gives sizes[i], and the bit rate divided by 1000000 plus "
            // Mpbs" gives qualities[i].
            assertEquals(sizes[i], ScreenUtil.getShortSide(i) + "p");
        }
        for (int i = 0; i < qualities.length; i++) {
            assertEquals(qualities[i], ScreenUtil.getBitrateForQuality(i) / 1000000 + " Mpbs");
        }
        for (int i = 0; i < fps.length; i++) {
            assertEquals(fps[i], String.valueOf(ScreenUtil.getFrameRate(i)));
        }
        // Nothing chosen yet: the texts shown are the entries the recorder's defaults name
        assertEquals(sizes[ScreenRecordPrefs.getIndexRes(app)], ScreenRecordPrefs.getTextResolution(app));
        // The default quality is index 1, both for the label and for the bit rate.
        assertEquals(qualities[1], ScreenRecordPrefs.getTextQuality(app));
        assertEquals(ScreenUtil.getBitrateForQuality(1), ScreenRecordPrefs.getBitRate(app));
        assertEquals(fps[ScreenRecordPrefs.getFpsFallback(app)], ScreenRecordPrefs.getTextFps(app));
        assertEquals(res.getStringArray(R.array._orientation)[ScreenRecordPrefs.getOrientation(app)],
                ScreenRecordPrefs.getTextOrient(app));
    }
}
