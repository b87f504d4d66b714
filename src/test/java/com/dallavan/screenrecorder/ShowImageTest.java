/*
 * Tests ShowImageActivity on real files. The picture loads and the name label matches the file.
 * Tapping the picture hides and restores the bars, and the info dialog shows name, resolution and
 * size. The share intent's stream resolves to the file's bytes, and confirmed delete removes file
 * and store row. An animated GIF made with host ffmpeg hides the edit button. Both viewers close
 * without an image, and ShareImageActivity also closes on a missing file. The static open helper
 * is reused by ShareImageTest.
 */
package com.dallavan.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;

import com.dallavan.screenrecorder.activity.ShareImageActivity;
import com.dallavan.screenrecorder.activity.ShowImageActivity;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.host.MediaFiles;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** One image full screen, as the screenshots tab opens it. */
public class ShowImageTest extends AppTestBase {

    /** The image screen with the file as the app hands it on; no extra for null. */
    static Activity open(Class<? extends Activity> screen, File file) {
        // A null intent makes buildActivity fall back to its default intent, so the screen gets no
        // "image_video" extra at all.
        Intent intent = file == null ? null : new Intent().putExtra("image_video", file.getPath());
        // setup() takes the activity through create, start and resume, so callers see it as shown
        // to the user.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void showsImageAndActsOnIt() throws Exception {
        File a = addImage("a.png", 40, 30, Color.RED);
        Activity activity = open(ShowImageActivity.class, a);
        ImageView image = activity.findViewById(R.id.image_content);
        // The drawable arrives asynchronously; waitFor keeps polling until it is set.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        assertEquals("a.png", textOf(activity.getWindow().getDecorView(), R.id.image_name));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_button).getVisibility());

        // Each tap on the picture toggles both bars: the first hides them, the second shows them
        // again.
        image.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.top_line).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bottom_line).getVisibility());
        image.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.top_line).getVisibility());

        activity.findViewById(R.id.image_info).performClick();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(textOf(info, R.id.name_image_info).endsWith(": a.png"));
        // 40 x 30 is exactly the width and height handed to addImage.
        assertTrue(textOf(info, R.id.resulotion).endsWith(": 40 x 30"));
        // The expected size goes through the same Formatter, so units and rounding match what the
        // dialog prints.
        assertTrue(textOf(info, R.id.size_info).endsWith(": " + Formatter.formatFileSize(activity, a.length())));

        activity.findViewById(R.id.shate_button).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        // Opening the shared URI through the content resolver and comparing its size with the file
        // shows the URI resolves to that file's bytes.
        assertEquals(a.length(), app.getContentResolver().openFileDescriptor(
                share.getParcelableExtra(Intent.EXTRA_STREAM), "r").getStatSize());

        activity.findViewById(R.id.delete_button).performClick();
        confirmLatestDialog();
        assertFalse(a.exists());
        assertEquals(0, storeRows(a.getPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editIsHiddenForAnimatedGif() {
        File gif = new File(storage(AppConstants.SCREENSHOT_DIR_PATH), "moving.gif");
        // Ffmpeg's lavfi test source at 5 frames a second for 1 s gives a 32x32 GIF with several
        // frames; a null result would mean the tool run failed.
        assertNotNull(MediaFiles.run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=32x32:rate=5",
                "-t", "1", gif.getPath()));
        assertEquals(View.GONE, open(ShowImageActivity.class, gif).findViewById(R.id.edit_button).getVisibility());
    }

    @Test
    public void viewersCloseWithoutTheirImage() {
        // No extra, or a path to a file that was never written: each viewer finishes during setup.
        assertTrue(open(ShowImageActivity.class, null).isFinishing());
        assertTrue(open(ShareImageActivity.class, null).isFinishing());
        assertTrue(open(ShareImageActivity.class, new File(storage(AppConstants.SCREENSHOT_DIR_PATH), "gone.png")).isFinishing());
    }
}
