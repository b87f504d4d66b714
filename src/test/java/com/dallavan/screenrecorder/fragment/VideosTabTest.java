/*
 * Exercises the videos page of HomeFragment inside MainActivity. It covers listing order, row
 * texts and thumbnails, opening play, edit, share and details, renaming with its refusal rules,
 * single and multi-select deletion, the store query behind the list, and background reloads.
 * openTab stores two recordings a second apart, builds the activity and waits for the loading
 * dialog to close. row() forces a layout so view holders exist before they are read. Most tests
 * then act through rows and popup menus and check the files on disk, the media store rows and the
 * adapter count.
 */
package com.dallavan.screenrecorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.activity.EditVideoActivity;
import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.activity.PlayActivity;
import com.dallavan.screenrecorder.model.VideoFileInfo;
import com.dallavan.screenrecorder.text.callback.EventBus;
import com.dallavan.screenrecorder.util.MediaScanUtil;
import com.dallavan.screenrecorder.util.ScreenUtil;
import com.screen.DrecorderU_pic.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The videos tab (HomeFragment page 0) of the home screen, from MainActivity. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideosTabTest extends AppTestBase {
    /**
     * The videos page's root view and its list, both set by openTab before any test reads them.
     */
    private View tab;
    private RecyclerView list;

    /** The graphics library readies its buffer classes here on the main thread, before Glide's threads decode. */
    @Before
    public void readyBuffers() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(IntBuffer.allocate(1));
    }

    /** Two recordings, the second one newest, listed by the home screen. */
    private File[] openTab() throws InterruptedException {
        File older = addVideo("Record_a.mp4", 2);
        // The clock is advanced and then the test sleeps past a wall-clock second. The newer file
        // must get a larger date_added so it sorts first, at position 0.
        advance(2000);
        Thread.sleep(1100); // date_added counts wall-clock seconds
        File newer = addVideo("Record_b.mp4", 3);
        ShadowSettings.setCanDrawOverlays(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // HomeFragment sits in R.id.root, and its page 0 is the videos tab under test.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.root);
        tab = home.getFragment(0).getView();
        list = tab.findViewById(R.id.videos_rv);
        waitLoaded();
        return new File[]{older, newer};
    }

    /** The loading dialog the tab shows closes when the list is loaded. */
    private static void waitLoaded() throws InterruptedException {
        // The latest dialog is the tab's loading dialog, so its closing marks the end of a load.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private View row(int position, int id) {
        idle();
        // The list is measured and laid out at a fixed 480x1600. Without a layout pass,
        // findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private void menu(int position, int item) {
        // The more button opens a popup menu, and the item is fired on it directly, without
        // drawing the menu.
        row(position, R.id.more_setting_btn).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
        idle();
    }

    @Test
    public void listsNewestFirstAndOpensPlayEditShareDetails() throws Exception {
        File[] files = openTab();
        View newer = row(0, R.id.card_view);
        assertEquals("Record_b", textOf(newer, R.id.fileName));
        assertEquals("00:03", textOf(newer, R.id.time_video));
        View older = row(1, R.id.card_view);
        assertEquals("Record_a", textOf(older, R.id.fileName));
        assertEquals("00:02", textOf(older, R.id.time_video));
        // The test video is 320x240, and the row shows it as width x height with no spaces.
        assertEquals("320x240", textOf(older, R.id.resulotion));
        assertEquals("Size: " + Formatter.formatFileSize(app, files[0].length()), textOf(older, R.id.size_content));
        // The header shows used and total storage as two formatted sizes joined by a slash.
        assertTrue(textOf(tab, R.id.text_content_size).matches(".+B/.+B"));
        assertEquals(View.GONE, tab.findViewById(R.id.video_tv).getVisibility());
        // The thumbnail is a frame of the video (a test pattern of many colours), not a blank.
        ImageView thumbnail = (ImageView) row(1, R.id.thumbnail);
        // Thumbnails load off the main thread, so the test waits for a drawable before sampling
        // it.
        waitFor(() -> thumbnail.getDrawable() != null);
        Bitmap frame = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
        Set<Integer> colours = new HashSet<>();
        // Every fourth pixel along one row, a third of the way down, is sampled. More than five
        // distinct colours rules out a blank or single-colour image.
        for (int x = 0; x < frame.getWidth(); x += 4) colours.add(frame.getPixel(x, frame.getHeight() / 3));
        assertTrue("colours: " + colours.size(), colours.size() > 5);

        // Tapping a card opens PlayActivity with the row's path in edit_video; row 0 is the newer
        // file.
        row(0, R.id.card_view).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(files[1].getPath(), play.getStringExtra("edit_video"));

        row(1, R.id.edit_btn).performClick();
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditVideoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(files[0].getPath(), edit.getStringExtra("edit_video"));

        menu(1, R.id.share);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream inside the chooser's send intent must be a content URI, not a file URI.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());

        menu(1, R.id.detail);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Location: " + files[0].getPath(), textOf(details, R.id.location_info));
        assertEquals("Name: Record_a", textOf(details, R.id.name_image_info));
    }

    @Test
    public void renamesAndRefusesEmptyLongInvalidOrTakenName() throws Exception {
        File[] files = openTab();
        menu(1, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        assertEquals("Record_a", name.getText().toString());
        // Refused names are: spaces only (empty once trimmed), 37 characters where 35 is the
        // limit, a colon, and the other video's name. Each is checked by its own toast text.
        String[][] refused = {{"  ", "The name can't be empty"},
                {"a234567890123456789012345678901234567", "The name is too long (35 characters at most)"},
                {"a:b", "The name has characters that are not allowed"},
                {"Record_b", "A file with this name already exists"}};
        for (String[] attempt : refused) {
            name.setText(attempt[0]);
            dialog.findViewById(R.id.ok_btn).performClick();
            assertEquals(attempt[1], textOf(ShadowToast.getLatestToast().getView(), R.id.text_message));
        }
        // After every refusal the original file must still be in place.
        assertTrue(files[0].exists());

        name.setText("Trip");
        dialog.findViewById(R.id.ok_btn).performClick();
        waitLoaded();
        // The typed name gets the .mp4 extension kept, so "Trip" becomes Trip.mp4 in the same
        // folder.
        File renamed = new File(files[0].getParent(), "Trip.mp4");
        assertTrue(renamed.exists());
        assertFalse(files[0].exists());
        assertEquals(1, storeRows(renamed.getPath()));
        // The renamed file keeps its older date, so it stays at position 1.
        assertEquals("Trip", textOf(row(1, R.id.card_view), R.id.fileName));
    }

    @Test
    public void deletesOneAfterConfirm() throws Exception {
        File[] files = openTab();
        menu(0, R.id.delete);
        confirmLatestDialog();
        waitLoaded();
        assertFalse(files[1].exists());
        assertEquals(0, storeRows(files[1].getPath()));
        // After the reload only the older video remains, now at position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Record_a", textOf(row(0, R.id.card_view), R.id.fileName));
    }

    @Test
    public void longPressSelectsAndDeletesSelectedLeavingEmptyText() throws Exception {
        File[] files = openTab();
        // A long press enters selection mode with that row selected. Plain taps then add rows, as
        // the header count shows.
        row(0, R.id.card_view).performLongClick();
        assertEquals("1 video(s) selected", textOf(tab, R.id.text_content_size));
        row(1, R.id.card_view).performClick();
        assertEquals("2 video(s) selected", textOf(tab, R.id.text_content_size));
        tab.findViewById(R.id.delete_btn).performClick();
        confirmLatestDialog();
        waitLoaded();
        for (File file : files) {
            assertFalse(file.exists());
            assertEquals(0, storeRows(file.getPath()));
        }
        assertEquals(0, list.getAdapter().getItemCount());
        // With the list empty, the empty-list text becomes visible again.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.video_tv).getVisibility());
    }

    /** Only the recordings folder is listed; a short duration is read again from the file. */
    @Test
    public void queryKeepsFolderVideosAndRereadsShortDuration() throws Exception {
        File video = addVideo("Record_a.mp4", 2);
        // Three cases are set up. A copy outside the recordings folder and a 9-byte file that is
        // not a video are added to the store. The real recording's stored duration is forced down
        // to 500 ms.
        File outside = new File(storage("/Movies"), "Other.mp4");
        File broken = new File(video.getParent(), "Record_x.mp4");
        Files.copy(video.toPath(), outside.toPath());
        Files.write(broken.toPath(), new byte[9]);
        for (File file : new File[]{outside, broken}) {
            MediaScanUtil.addVideoToGallery(app.getContentResolver(), app, file.getPath());
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DURATION, 500);
        app.getContentResolver().update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                "_data=?", new String[]{video.getPath()});

        List<VideoFileInfo> found = VideosFragment.queryVideos(app, 3);
        // Exactly one result means both the outside copy and the unreadable file are dropped.
        assertEquals(1, found.size());
        // The forced 500 ms is replaced by the real 2-second length read from the file.
        assertEquals("00:02", ScreenUtil.formatDuration(found.get(0).getDuration()));
        assertEquals("320 x 240", found.get(0).getResolution());
    }

    /** The rules the rows and the rename dialog rest on. */
    @Test
    public void durationAndNameRules() {
        // Durations are truncated to whole seconds: 999 ms shows 00:00. An hour field, unpadded,
        // appears only from one hour on: 3601000 ms is 1:00:01.
        assertEquals("00:00", ScreenUtil.formatDuration(999));
        assertEquals("59:59", ScreenUtil.formatDuration(3599000));
        assertEquals("1:00:01", ScreenUtil.formatDuration(3601000));
        // Each of these nine characters alone makes a name invalid.
        for (char c : "\\/:*?\"<>|".toCharArray()) {
            assertTrue(ScreenUtil.isInvalidName("a" + c));
        }
        // Spaces, hyphens, brackets and dots are allowed.
        assertFalse(ScreenUtil.isInvalidName("Trip 2024-05 (1).x"));
    }

    /** A reload after a new recording changes the list the adapter reads only on the UI thread. */
    @Test
    public void reloadFillsTheListOnTheUiThread() throws Exception {
        openTab();
        addVideo("Record_c.mp4", 1);
        // Background work of AsyncTask is held in a paused executor, so the test controls when the
        // query runs.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The reload is triggered through the EventBus listener.
        EventBus.getInstance().getListener().onRefresh(); // as RecordService announces
        background.runAll();
        // With the query finished in the background but its result not yet delivered on the main
        // thread, the adapter still reports the old two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        waitLoaded();
        // Once the main thread has run the result, the new recording appears as a third row.
        assertEquals(3, list.getAdapter().getItemCount());
    }

    /** A folder already has the new name: the move fails and the video keeps its name and row. */
    @Test
    public void renameThatCannotMoveTheFileKeepsItsRow() throws Exception {
        File[] files = openTab();
        // A directory already holds the target name Trip.mp4, so moving the file onto it fails.
        new File(files[0].getParent(), "Trip.mp4").mkdir();
        menu(1, R.id.rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Trip");
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
        assertTrue(files[0].exists());
        // The failed move leaves the file, its store row and the rename_fail toast.
        assertEquals(1, storeRows(files[0].getPath()));
        assertEquals(app.getString(R.string.rename_fail), ShadowToast.getTextOfLatestToast());
    }

    /** The rename dialog open when the screen is made again (a turn) closes. */
    @Test
    public void renameDialogClosesWhenScreenIsRecreated() throws Exception {
        openTab();
        menu(1, R.id.rename);
        ((Activity) list.getContext()).recreate();
        idle();
        assertFalse(dialogShowing(R.id.edit_text));
    }
}
