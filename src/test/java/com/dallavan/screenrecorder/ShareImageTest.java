/*
 * Drives ShareImageActivity through Robolectric on a PNG that AppTestBase writes. The test waits
 * for the decoded picture, checks the share chooser, and confirms the delete. It then reopens the
 * screen on the deleted path and expects it to close at once. Last, it presses every image button
 * in a second screen's toolbar. ShowImageTest.open hands the file over under the same extra the
 * app uses.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dallavan.screenrecorder.activity.ShareImageActivity;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** A new image shown for sharing or deleting. */
public class ShareImageTest extends AppTestBase {

    @Test
    public void showsSharesDeletesAndCloses() throws Exception {
        File a = addImage("a.png", 40, 30, Color.RED);
        Activity activity = ShowImageTest.open(ShareImageActivity.class, a);
        ImageView image = activity.findViewById(R.id.image_save);
        // The picture is set after loading, not during setup, so waitFor polls for a drawable
        // before the null check can mean anything.
        waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());

        activity.findViewById(R.id.share_priew).performClick();
        // The started activity is the chooser; the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("a.png"));

        activity.findViewById(R.id.delete_privew).performClick();
        // Delete asks first, and only confirming the dialog with this message removes both the
        // file and its media store row.
        confirmLatestDialog(R.string.delete_image_message);
        assertFalse(a.exists());
        assertEquals(0, storeRows(a.getPath()));
        assertTrue(activity.isFinishing());
        // The image gone, the screen closes with a toast.
        assertTrue(ShowImageTest.open(ShareImageActivity.class, a).isFinishing());
        assertEquals(app.getString(R.string.image_not_found), ShadowToast.getTextOfLatestToast());

        File b = addImage("b.png", 40, 30, Color.BLUE);
        Activity second = ShowImageTest.open(ShareImageActivity.class, b);
        // getTouchables collects the toolbar's clickable views and only ImageButtons are clicked,
        // so every button there is pressed once.
        for (View view : second.findViewById(R.id.tool_bar).getTouchables()) {
            if (view instanceof ImageButton) {
                view.performClick();
            }
        }
        assertTrue(second.isFinishing());
        // The file survives those clicks, so none of the toolbar buttons deletes.
        assertTrue(b.exists());
    }
}
