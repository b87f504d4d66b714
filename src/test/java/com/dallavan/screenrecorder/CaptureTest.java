/*
 * Drives a screenshot from start to finish: the floating menu's capture tap, the consent answer,
 * the capture command delivered to RecordService, the saved PNG, and the preview that shares and
 * deletes it. Both tests call the helpers in the same order: tapMenu, advance, answerConsent,
 * deliver, then idle. The second test stops the shared static projection between delivery and
 * idle, to check that the menu button still comes back and nothing is written.
 */
package com.dallavan.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import com.dallavan.screenrecorder.activity.PreviewCaptureImageActivity;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.service.RecordService;
import com.dallavan.screenrecorder.text.callback.ActionCallbackHolder;
import com.dallavan.screenrecorder.text.callback.ReloadCallbackHolder;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A screenshot from the floating menu, previewed, shared, deleted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest extends AppTestBase {

    @Test
    public void savesTheScreenAndPreviewsIt() throws Exception {
        // Index 0 counts the after-save callback and index 1 the after-delete callback; an array
        // lets the lambdas change them.
        int[] reloads = {0, 0};
        ActionCallbackHolder.getInstance().setListener(() -> reloads[0]++);
        ReloadCallbackHolder.getInstance().setListener(() -> reloads[1]++);
        // What is on the screen: a red window.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // A red decor view makes the capture checkable, since the middle pixel of the saved PNG
        // must come out Color.RED.
        screen.getWindow().getDecorView().setBackgroundColor(Color.RED);
        RecordService service = startRecordService();

        tapMenu(R.id.btn_action_capture);
        advance(300);
        // A capture carries "cmd" false. Because the default passed here is true, a missing extra
        // would also fail.
        assertFalse(answerConsent(Activity.RESULT_OK).getBooleanExtra("cmd", true));
        assertEquals(AppConstants.NotificationActions.ACTION_CAPTURE, deliver(service).getAction());
        // While the capture command runs, the menu button is hidden so it stays out of the shot.
        assertEquals(View.INVISIBLE, overlayView(R.id.btn_menu).getVisibility());
        idle();

        // Exactly one file is expected in the screenshot folder, named Screenshot_ followed by
        // groups of 4, 4 and 6 digits.
        File[] files = storage(AppConstants.SCREENSHOT_DIR_PATH).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("Screenshot_\\d{4}_\\d{4}_\\d{6}\\.png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(Color.RED, png.getPixel(png.getWidth() / 2, png.getHeight() / 2));
        // The saved file must have exactly one media store row, and the save must fire the action
        // callback once.
        assertEquals(1, storeRows(files[0].getPath()));
        assertEquals(1, reloads[0]);
        // After the frame is saved, the service gets ACTION_VISIBLE_VIEW and shows the button
        // again.
        assertEquals(AppConstants.NotificationActions.ACTION_VISIBLE_VIEW, deliver(service).getAction());
        assertEquals(View.VISIBLE, overlayView(R.id.btn_menu).getVisibility());

        // The intent is kept so the preview can be opened a second time after the file is deleted.
        Intent previewIntent = shadowOf(app).getNextStartedActivity();
        PreviewCaptureImageActivity preview = preview(previewIntent);
        preview.findViewById(R.id.share_activity).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content URI under the app's package name plus ".provider", not a
        // plain file path.
        assertEquals(app.getPackageName() + ".provider", uri.getAuthority());

        preview.findViewById(R.id.delete_activity).performClick();
        // Cancel in the confirm dialog must leave the file. Only the second delete, once
        // confirmed, removes the file and its row, fires the reload callback once and finishes the
        // preview.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel_action).performClick();
        assertTrue(files[0].exists());
        preview.findViewById(R.id.delete_activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertFalse(files[0].exists());
        assertEquals(0, storeRows(files[0].getPath()));
        assertEquals(1, reloads[1]);
        assertTrue(preview.isFinishing());

        // When it is opened again from the same intent after the file is gone, the close button
        // still finishes the activity.
        PreviewCaptureImageActivity again = preview(previewIntent);
        again.findViewById(R.id.close_activity).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void projectionStoppedBeforeTheFrameStillGivesTheButtonBack() {
        RecordService service = startRecordService();
        tapMenu(R.id.btn_action_capture);
        advance(300);
        answerConsent(Activity.RESULT_OK);
        deliver(service);
        // Stopping the static projection after the command is delivered but before the looper runs
        // means no frame arrives.
        RecordService.projection.stop();
        idle();
        // Even with no frame, the service still gets ACTION_VISIBLE_VIEW, so the button reappears
        // and the folder stays empty.
        assertEquals(AppConstants.NotificationActions.ACTION_VISIBLE_VIEW, deliver(service).getAction());
        assertEquals(View.VISIBLE, overlayView(R.id.btn_menu).getVisibility());
        assertEquals(0, storage(AppConstants.SCREENSHOT_DIR_PATH).list().length);
    }

    /**
     * Builds a preview for the intent, then waits until its image view turns visible before
     * handing it back.
     */
    private PreviewCaptureImageActivity preview(Intent intent) throws InterruptedException {
        PreviewCaptureImageActivity preview = Robolectric.buildActivity(PreviewCaptureImageActivity.class, intent)
                .setup().get();
        waitFor(() -> preview.findViewById(R.id.preview_image).getVisibility() == View.VISIBLE);
        return preview;
    }
}
