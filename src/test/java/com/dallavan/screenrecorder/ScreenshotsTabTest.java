/*
 * Tests the screenshots tab of MainActivity's home screen. It covers listing image files with
 * their size and resolution, opening one, renaming and its refusals, sharing, details, and
 * deleting from the popup menu or from a long-press selection. It also covers reloading when a
 * capture is announced or a file is deleted from another screen. openTab must run first, because
 * it selects tab 1 and sets the main, tab and list fields the helpers read. shows polls the
 * laid-out rows through waitFor, and menu invokes the latest PopupMenu's listener directly through
 * its shadow.
 */
package com.dallavan.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.activity.MainActivity;
import com.dallavan.screenrecorder.activity.ShareImageActivity;
import com.dallavan.screenrecorder.activity.ShowImageActivity;
import com.dallavan.screenrecorder.controller.ScreenRecordPrefs;
import com.dallavan.screenrecorder.fragment.HomeFragment;
import com.dallavan.screenrecorder.fragment.ScreenshotFragment;
import com.dallavan.screenrecorder.model.VideoItem;
import com.dallavan.screenrecorder.text.callback.ActionCallbackHolder;
import com.dallavan.screenrecorder.util.MediaScanUtil;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The screenshots tab of the home screen. */
public class ScreenshotsTabTest extends AppTestBase {
    /**
     * Set by openTab.
     */
    private MainActivity main;
    private ScreenshotFragment tab;
    private RecyclerView list;

    private void openTab() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.root);
        ((TabLayout) home.getView().findViewById(R.id.tabs)).getTabAt(1).select();
        tab = (ScreenshotFragment) home.getFragment(1);
        list = tab.getView().findViewById(R.id.image_recycle_view);
        // Clears any activity started during setup, so a test's first getNextStartedActivity sees
        // only its own tap.
        shadowOf(main).clearNextStartedActivities();
        advance(1000); // taps in the clock's first 300 ms are dropped
    }

    /** Waits until the list shows exactly these names. */
    private void shows(String... names) throws InterruptedException {
        // Sets are compared, so order and duplicates don't count, and calling it with no names
        // waits for an empty list.
        HashSet<String> expected = new HashSet<>(Arrays.asList(names));
        HashSet<String> shown = new HashSet<>();
        waitFor(() -> {
            shown.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                shown.add(textOf(list.getChildAt(i), R.id.image_name));
            }
            return shown.equals(expected);
        });
        assertEquals(expected, shown);
    }

    private View row(String name) {
        // No bound: the name must be among the laid-out children, since past the last child
        // getChildAt gives null.
        for (int i = 0; ; i++) {
            if (textOf(list.getChildAt(i), R.id.image_name).equals(name)) {
                return list.getChildAt(i);
            }
        }
    }

    @Test
    public void listsImagesAndActsOnThem() throws Exception {
        File a = addImage("a.png", 40, 30, Color.RED);
        addImage("b.png", 20, 10, Color.BLUE);
        openTab();
        shows("a", "b");
        // 40 x 30 is the pixel size given to addImage, and the size line uses
        // Formatter.formatFileSize on the file's length.
        assertEquals("40 x 30", textOf(row("a"), R.id.image_resolution));
        assertEquals(main.getString(R.string.size) + ": " + Formatter.formatFileSize(main, a.length()),
                textOf(row("a"), R.id.image_size));

        row("a").findViewById(R.id.video_card_view).performClick();
        row("a").findViewById(R.id.video_card_view).performClick(); // a double tap opens it once
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getPath(), open.getStringExtra("image_video"));
        // The second tap of the double tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());

        // Each refused rename leaves a.png in place. "b" already exists, " " is blank, "x:y" holds
        // a colon, and the last name is 36 characters: three "a123456789" plus "a12345". A refusal
        // of 0 expects success and checks no toast.
        rename("a", "b", R.string.file_exit);
        rename("a", " ", R.string.msg_video_title_empty);
        rename("a", "x:y", R.string.file_name_errow);
        rename("a", "a123456789a123456789a123456789a12345", R.string.file_name_too_long);
        assertTrue(a.exists());
        // Renaming to "c" moves the file to c.png and its single store row along with it.
        rename("a", "c", 0);
        File c = new File(a.getParent(), "c.png");
        assertTrue(c.exists() && !a.exists());
        assertEquals(1, storeRows(c.getPath()));
        shows("b", "c");

        menu("c", R.id.image_share);
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("c.png"));

        menu("c", R.id.image_detail);
        View details = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The location text must end with ": " followed by the full path.
        assertTrue(textOf(details, R.id.location_info).endsWith(": " + c.getPath()));

        menu("c", R.id.image_delete);
        confirmLatestDialog();
        assertFalse(c.exists());
        assertEquals(0, storeRows(c.getPath()));
        shows("b");
    }

    @Test
    public void longPressSelectsAndDeletesBoth() throws Exception {
        File a = addImage("a.png", 40, 30, Color.RED);
        File b = addImage("b.png", 20, 10, Color.BLUE);
        openTab();
        shows("a", "b");
        // A long press starts selection, so the next tap adds b instead of opening it, and the
        // counter shows 2.
        row("a").findViewById(R.id.video_card_view).performLongClick();
        idle();
        row("b").findViewById(R.id.video_card_view).performClick();
        idle();
        assertEquals(main.getString(R.string.select_image) + ": 2", textOf(tab.getView(), R.id.text_content_size));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The toolbar delete, once confirmed, removes both files and both rows, and then the empty
        // view turns visible.
        tab.getView().findViewById(R.id.delete_btn).performClick();
        confirmLatestDialog();
        assertFalse(a.exists() || b.exists());
        assertEquals(0, storeRows(a.getPath()) + storeRows(b.getPath()));
        View empty = tab.getView().findViewById(R.id.image_tv);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void reloadsAfterCaptureAndDeletesElsewhere() throws Exception {
        addImage("a.png", 40, 30, Color.RED);
        openTab();
        shows("a");
        File b = addImage("b.png", 20, 10, Color.BLUE);
        // Calling the listener by hand stands in for a capture; the tab must reload and show b.
        ActionCallbackHolder.getInstance().getListener().onAction(); // as ScreenCapturer announces
        shows("a", "b");

        // Deleting b from ShareImageActivity must also drop it from the tab.
        Robolectric.buildActivity(ShareImageActivity.class, new Intent(app, ShareImageActivity.class)
                .putExtra("image_video", b.getPath())).setup().get().findViewById(R.id.delete_privew).performClick();
        confirmLatestDialog();
        shows("a");

        row("a").findViewById(R.id.video_card_view).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        Activity viewer = Robolectric.buildActivity(ShowImageActivity.class, open).setup().get();
        // Deleting from ShowImageActivity and handing RESULT_CANCELED back to main still leaves
        // the list empty.
        viewer.findViewById(R.id.delete_button).performClick();
        confirmLatestDialog();
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        shows();
    }

    @Test
    public void listsOnlyScreenshotsNewestFirst() throws Exception {
        addImage("old.png", 4, 4, Color.RED);
        // More than a second apart, the two rows get different date_added values, so newest-first
        // has an order to check.
        Thread.sleep(1100); // date_added counts seconds
        addImage("new.png", 4, 4, Color.RED);
        // other.png is registered under /Pictures, and the query must leave it out: 2 items, with
        // "new" first.
        MediaScanUtil.addImageToGallery(app.getContentResolver(), app, storage("/Pictures") + "/other.png");
        List<VideoItem> items = ScreenshotFragment.queryScreenshots(app, ScreenRecordPrefs.getSortImage(app));
        assertEquals(2, items.size());
        assertEquals("new", items.get(0).getName());
    }

    private void menu(String name, int item) {
        // more_btn brings up a PopupMenu, whose click listener is then called directly with the
        // chosen item.
        row(name).findViewById(R.id.more_btn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /** Renames in the dialog; a refusal shows this message. */
    private void rename(String name, String to, int refusal) {
        menu(name, R.id.image_rename);
        // The dialog is found by its tag in the tab's fragment manager. A refusal is read from the
        // latest toast's text_message view.
        DialogFragment dialog = (DialogFragment) tab.getFragmentManager().findFragmentByTag("EditImageNameDialog");
        ((EditText) dialog.getView().findViewById(R.id.edit_text)).setText(to);
        dialog.getView().findViewById(R.id.ok_btn).performClick();
        idle();
        if (refusal != 0) {
            assertEquals(main.getString(refusal), textOf(ShadowToast.getLatestToast().getView(), R.id.text_message));
        }
    }

    /** A reload during a scroll: the emptied list scrolls safely and is refilled on the main thread. */
    @Test
    public void reloadWhileScrollingRefillsOnTheMainThread() throws Exception {
        for (int i = 0; i < 12; i++) {
            addImage("i" + i + ".png", 8, 8, Color.RED);
        }
        openTab();
        // Waits until rows are shown and the latest dialog is no longer showing, before the reload
        // below starts.
        waitFor(() -> list.getChildCount() > 0 && !ShadowDialog.getLatestDialog().isShowing());
        // Holding AsyncTask work on a paused executor lets the test scroll while the reload's
        // background part has not yet run.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ActionCallbackHolder.getInstance().getListener().onAction(); // as ScreenCapturer announces
        list.scrollBy(0, 2000);
        // Right after the background part runs, the adapter is still empty; the 12 items reach it
        // only once the main looper idles.
        background.runAll();
        assertEquals(0, list.getAdapter().getItemCount());
        idle();
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** The rename dialog open when the screen is made again (a turn) closes. */
    @Test
    public void renameDialogClosesWhenScreenIsRecreated() throws Exception {
        addImage("a.png", 40, 30, Color.RED);
        openTab();
        shows("a");
        menu("a", R.id.image_rename);
        // Recreating the activity must not leave the rename dialog's edit field showing.
        main.recreate();
        idle();
        assertFalse(dialogShowing(R.id.edit_text));
    }
}
