/*
 * Calls app classes directly, through the same calls their users make, and checks what each
 * produces. It covers permission checks, the shutter sound, the danger toast, the launcher bitmap,
 * a swipe-locked view pager, the soft keyboard, loading dialogs and the image share-and-delete
 * fragment. Screens are hosted on a bare AppCompatActivity built by activity(). Robolectric
 * shadows stand in for system permissions, the sound pool, toasts, the input method manager and
 * dialogs.
 */
package com.dallavan.screenrecorder.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.dallavan.screenrecorder.AppTestBase;
import com.dallavan.screenrecorder.base.ProgressDialogFragment;
import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.fragment.ShareImageFragment;
import com.dallavan.screenrecorder.keyboard.KeyboardUtil;
import com.dallavan.screenrecorder.util.ToastUtils;
import com.screen.DrecorderU_pic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The classes the app does not start itself, called directly as their users would. */
public class UnstartedClassesTest extends AppTestBase {

    /**
     * A plain, fully set-up host activity, so views, fragments and dialogs have a window and a
     * fragment manager.
     */
    private AppCompatActivity activity() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void permissionCheckerSoundToastBitmap() {
        // hasPermissions must need every listed permission. With only RECORD_AUDIO granted it
        // returns false, and it turns true once CAMERA is granted as well.
        String[] permissions = {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertFalse(PermissionChecker.hasPermissions(app, permissions));
        shadowOf(app).grantPermissions(permissions);
        assertTrue(PermissionChecker.hasPermissions(app, permissions));

        SoundPlayer player = SoundPlayer.getInstance(app);
        player.play();
        // soundPool is read directly from the same package; play() must have played the
        // camera_click raw resource.
        assertTrue(shadowOf(player.soundPool).wasResourcePlayed(R.raw.camera_click));

        ToastUtils.showDangerToast(app, "Failed");
        // The danger toast uses a custom view, so the message is read from its text_message view
        // rather than the toast's plain text.
        assertEquals("Failed", textOf(ShadowToast.getLatestToast().getView(), R.id.text_message));

        Bitmap launcher = AppConstants.loadLauncherBitmap(app);
        assertTrue(launcher.getWidth() > 0 && launcher.getHeight() > 0);
    }

    @Test
    public void pagerRefusesSwipesUntilEnabledAndKeyboardShowsAndHides() {
        AppCompatActivity activity = activity();
        // A null attribute set is enough, since the pager is only given an adapter and touch
        // events.
        CustomViewPager pager = new CustomViewPager(activity, null);
        // Two pages make setCurrentItem(1) valid. The other adapter methods do the least that
        // ViewPager accepts.
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 2;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                return container;
            }

            public boolean isViewFromObject(View view, Object object) {
                return false;
            }
        });
        activity.setContentView(pager);
        // A single down event at (100, 100) stands for the start of a swipe.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // While paging is disabled, the pager neither intercepts nor consumes the touch, so
        // children get it and no swipe starts.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        // Moving by code still works while touch paging is off.
        pager.setCurrentItem(1, false);
        assertEquals(1, pager.getCurrentItem());
        pager.setPagingEnabled(true);
        // Once enabled, the same down event is consumed, as a normal ViewPager would.
        assertTrue(pager.onTouchEvent(down));

        EditText input = new EditText(activity);
        activity.setContentView(input);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        KeyboardUtil.showSoftInput(activity, input);
        // KeyboardUtil's static softInputVisible flag must stay in step with what the input method
        // manager reports, and the field must take focus.
        assertTrue(input.isFocused() && KeyboardUtil.softInputVisible && shadowOf(imm).isSoftInputVisible());
        KeyboardUtil.hideSoftInput(activity, input);
        assertFalse(KeyboardUtil.softInputVisible || shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void loadingDialogsShowTheirMessageAndStayUp() {
        AppCompatActivity activity = activity();
        // Two LoadingDialog classes in different packages share the same factory and layout, and
        // both are checked the same way.
        for (ProgressDialog dialog : new ProgressDialog[]{
                LoadingDialog.createWithMessage(activity, "Wait"),
                com.dallavan.screenrecorder.dialogloading.LoadingDialog.createWithMessage(activity, "Wait")}) {
            dialog.show();
            assertEquals("Wait", textOf(dialog.getWindow().getDecorView(), R.id.text_message));
            // Back is ignored, so the dialog stays up until the code that opened it dismisses it.
            dialog.onBackPressed();
            assertTrue(dialog.isShowing());
        }

        ProgressDialogFragment fragment = ProgressDialogFragment.newInstance();
        fragment.show(activity.getSupportFragmentManager(), ProgressDialogFragment.TAG);
        // Running pending transactions makes the dialog exist before getDialog is read.
        activity.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = fragment.getDialog();
        assertEquals(app.getString(R.string.please), textOf(dialog.getWindow().getDecorView(), R.id.crop_tv));
        // Both the down and up back-key events are sent, so a key listener that acts on either one
        // is exercised.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isShowing());
    }

    /**
     * Puts ShareImageFragment into the content view. commitNow makes its views findable as soon as
     * this returns.
     */
    private AppCompatActivity share(File file) {
        AppCompatActivity activity = activity();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, ShareImageFragment.newInstance(file.getPath())).commitNow();
        return activity;
    }

    /**
     * Taps delete, then confirms the dialog whose message is delete_image_message. The host must
     * be finishing afterwards.
     */
    private void confirmDelete(AppCompatActivity activity) {
        activity.findViewById(R.id.delete_privew).performClick();
        confirmLatestDialog(R.string.delete_image_message);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareImageFragmentSharesAndDeletes() throws Exception {
        File image = addImage("shot.png", 64, 48, Color.BLUE);
        AppCompatActivity activity = share(image);
        activity.findViewById(R.id.share_priew).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI is served by the app's provider authority instead of exposing the file
        // path.
        assertEquals("com.screen.DrecorderU_pic.provider", uri.getAuthority());
        try (ParcelFileDescriptor shared = app.getContentResolver().openFileDescriptor(uri, "r")) {
            // The provider's reported size must equal the file's length, which shows it serves the
            // same file.
            assertEquals(image.length(), shared.getStatSize());
        }

        confirmDelete(activity);
        assertFalse(image.exists());
        // With the file deleted, no row remains in the external images store.
        try (Cursor rows = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rows.getCount());
        }
        // A file that is gone already: the screen still builds and closes on delete.
        confirmDelete(share(image));
    }
}
