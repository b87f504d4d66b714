/*
 * Tests the image editor that ShowImageActivity opens in containerFrag. It covers turning,
 * flipping and cropping the bitmap, adding and editing a text sticker, the style panels, and
 * saving a new Edit_image PNG that the screenshot query lists. openEditor must run first, because
 * it writes the two-tone source, builds the viewer and sets the viewer and editor fields that
 * every other helper reads. The editor's bitmap and currentSticker and the StickerView's stickers
 * list are read by reflection on those field names. TextInputActivity results are carried back by
 * hand with receiveResult, and idle follows each tap so posted work finishes before the asserts.
 */
package com.dallavan.screenrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallavan.screenrecorder.activity.ShowImageActivity;
import com.dallavan.screenrecorder.activity.TextInputActivity;
import com.dallavan.screenrecorder.base.BackgroundFragment;
import com.dallavan.screenrecorder.base.IconListFragment;
import com.dallavan.screenrecorder.base.ImageEditFragment;
import com.dallavan.screenrecorder.base.OpacityFragment;
import com.dallavan.screenrecorder.base.TextAdjustFragment;
import com.dallavan.screenrecorder.base.TextEditorFragment;
import com.dallavan.screenrecorder.colorpicker.ColorPickerFragment;
import com.dallavan.screenrecorder.fragment.ScreenshotFragment;
import com.dallavan.screenrecorder.model.VideoItem;
import com.dallavan.screenrecorder.ui.base.FontPickerFragment;
import com.google.android.material.tabs.TabLayout;
import com.screen.DrecorderU_pic.R;
import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.TextSticker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The image editor over ShowImageActivity, its text sticker and its save. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditTest extends AppTestBase {
    /**
     * Set by openEditor and read by every helper; it is null until openEditor runs.
     */
    private ShowImageActivity viewer;
    private ImageEditFragment editor;

    /** A 200 x 100 image, green on the left half and red on the right, opened in the editor. */
    private File openEditor() throws Exception {
        // addImage gives a red 200 x 100 file. The copy makes it mutable, its left 100 x 100 is
        // painted green, and it is written back over the same file as PNG, which is lossless, so
        // the pixels stay exact.
        File image = addImage("src.png", 200, 100, Color.RED);
        Bitmap twoTone = BitmapFactory.decodeFile(image.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        twoTone.eraseColor(Color.RED);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 100; y++) twoTone.setPixel(x, y, Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(image)) {
            twoTone.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        viewer = Robolectric.buildActivity(ShowImageActivity.class,
                new Intent().putExtra("image_video", image.getPath())).setup().get();
        viewer.findViewById(R.id.edit_button).performClick();
        idle();
        editor = (ImageEditFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        return image;
    }

    private Bitmap bitmap() {
        // Reads the editor's working bitmap by field name, so checks see the image after each turn
        // or crop, before any save.
        return ReflectionHelpers.getField(editor, "bitmap");
    }

    private TextSticker sticker() {
        return ReflectionHelpers.getField(editor, "currentSticker");
    }

    private int stickerCount() {
        // Counts the entries in the StickerView's private list, which shows whether an input added
        // a sticker or changed one.
        StickerView view = editor.getView().findViewById(R.id.sticker_view);
        return ReflectionHelpers.<List<?>>getField(view, "stickers").size();
    }

    private static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Answers the TextInputActivity the editor just started, typing text (null: cancel). */
    private TextInputActivity answerInput(String text) {
        // The editor's request is taken from the viewer's started activities and replayed into a
        // built TextInputActivity. Its result code and intent are then handed back with
        // receiveResult, since Robolectric does not deliver results between built activities on
        // its own.
        Intent ask = shadowOf(viewer).getNextStartedActivity();
        TextInputActivity input = Robolectric.buildActivity(TextInputActivity.class, ask).setup().get();
        if (text != null) ((EditText) input.findViewById(R.id.edt_text_input)).setText(text);
        // Non-null text taps done; null taps cancel.
        tap(input.getWindow().getDecorView(), text != null ? R.id.btn_text_input_done : R.id.btn_text_input_cancel);
        shadowOf(viewer).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        idle();
        return input;
    }

    private void addText(String text) {
        tap(editor.getView(), R.id.btn_add_text);
        answerInput(text);
    }

    private <T extends Fragment> View page(Class<T> type) {
        // Returns the view of the first fragment of that type, searched in the viewer and one
        // level down, or null if there is none.
        for (Fragment f : fragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        return null;
    }

    /** The viewer's fragments and, one level down, theirs. */
    private List<Fragment> fragments() {
        List<Fragment> all = new ArrayList<>(viewer.getSupportFragmentManager().getFragments());
        // Only direct children of top-level fragments are added, so a fragment nested two levels
        // down is not found.
        for (Fragment f : viewer.getSupportFragmentManager().getFragments()) all.addAll(f.getChildFragmentManager().getFragments());
        return all;
    }

    /** Taps a list row, or the view clickId inside it. */
    private static void item(View page, int listId, int position, int clickId) {
        RecyclerView list = page.findViewById(listId);
        // Scrolling and idling first lays the row out, because findViewHolderForAdapterPosition
        // gives null for a position that has no view holder yet.
        list.scrollToPosition(position);
        idle();
        // A clickId of 0 clicks the whole row instead of a view inside it.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (clickId == 0 ? row : row.findViewById(clickId)).performClick();
        idle();
    }

    private static void touch(View view, float x, float y) {
        // A down and an up at the same time and point make a tap at that spot.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Sets a seek bar to the given fraction of its track, as a finger would. */
    private static void slide(View page, int barId, float fraction) {
        View bar = page.findViewById(barId);
        // For example, a fraction of 0.9 on a bar 100 px wide touches x = 90, halfway down the
        // bar.
        touch(bar, bar.getWidth() * fraction, bar.getHeight() / 2f);
    }

    private float[] matrix() {
        float[] values = new float[9];
        // The values follow Matrix order: [0] is scale x, [1] skew x, [2] translate x and [5]
        // translate y.
        sticker().getMatrix().getValues(values);
        return values;
    }

    /** Taps save and gives the new PNG, once the editor has closed. */
    private Bitmap save(File image) throws Exception {
        tap(editor.getView(), R.id.btn_edit_save);
        // Save finishes the viewer, and the test waits for that before looking for the file.
        waitFor(() -> viewer.isFinishing());
        assertTrue(viewer.isFinishing());
        // Exactly one Edit_image*.png must sit beside the source, and queryScreenshots with sort 0
        // must list its path.
        File[] saved = image.getParentFile().listFiles((dir, name) -> name.startsWith("Edit_image") && name.endsWith(".png"));
        assertEquals(1, saved.length);
        boolean listed = false;
        for (VideoItem item : ScreenshotFragment.queryScreenshots(app, 0)) listed |= item.getFilePath().equals(saved[0].getPath());
        assertTrue(listed);
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    @Test
    public void editsTextAndSavesNewScreenshot() throws Exception {
        File image = openEditor();
        // Trace: the left half is green, so pixel (0,0) starts green. The left flip mirrors it,
        // making (0,0) red. Turning right makes the 200 x 100 image 100 x 200 wide and high, with
        // the red half on top.
        assertEquals(Color.GREEN, bitmap().getPixel(0, 0));
        tap(editor.getView(), R.id.btn_flip_left);
        assertEquals(Color.RED, bitmap().getPixel(0, 0));
        tap(editor.getView(), R.id.btn_rotate_right);
        assertEquals(100, bitmap().getWidth());
        assertEquals(200, bitmap().getHeight());
        addText("Hello");
        assertEquals("Hello", sticker().getText());

        Bitmap out = save(image);
        // The snapshot is the turned image and its text, upright (red on top), with no bands.
        assertEquals(Color.RED, out.getPixel(out.getWidth() / 2, 2));
        // Pure red fails red < 100 and pure green fails blue > 128, so only pixels of the drawn
        // text are counted. More than 20 shows the sticker was rendered into the file.
        int textPixels = 0;
        for (int x = 0; x < out.getWidth(); x++)
            for (int y = 0; y < out.getHeight(); y++) {
                // Every pixel must be fully opaque, so no transparent band borders the image.
                assertEquals(255, Color.alpha(out.getPixel(x, y)));
                if (Color.blue(out.getPixel(x, y)) > 128 && Color.red(out.getPixel(x, y)) < 100) textPixels++;
            }
        assertTrue("text drawn: " + textPixels, textPixels > 20);
    }

    @Test
    public void textInputAddsEditsOrLeavesSticker() throws Exception {
        openEditor();
        addText("Hi");
        TextSticker first = sticker();
        assertEquals(1, stickerCount());
        // The edit icon on the sticker's bottom-left corner reopens the input with its text.
        float[] corner = {0, first.getHeight()};
        // (0, height) is the sticker's bottom-left corner in its own coordinates; mapPoints turns
        // it into StickerView coordinates through the sticker's matrix.
        first.getMatrix().mapPoints(corner);
        touch(editor.getView().findViewById(R.id.sticker_view), corner[0], corner[1]);
        TextInputActivity input = answerInput("Hey");
        // The input opened with the current text "Hi", and answering "Hey" changes that same
        // sticker rather than adding a new one.
        assertEquals("Hi", input.getIntent().getStringExtra("EXTRA_CURRENT_TEXT_STICKER"));
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertEquals("Hey", first.getText());
        assertEquals(1, stickerCount());
        // Cancel and an empty text add nothing.
        tap(editor.getView(), R.id.btn_add_text);
        // Cancel returns no result intent, and an empty text also leaves the count at 1 and the
        // current sticker unchanged.
        assertNull(shadowOf(answerInput(null)).getResultIntent());
        addText("");
        assertEquals(1, stickerCount());
        assertSame(first, sticker());
    }

    @Test
    public void turnThenCropKeepsTheInnerEightTenthsAtTheImageSize() throws Exception {
        File image = openEditor();
        // Turned left, the 200 x 100 image becomes 100 x 200.
        tap(editor.getView(), R.id.btn_rotate_left);
        // Opening and cancelling the crop screen leaves the turned image at its own size.
        for (int i = 0; i < 2; i++) {
            // Two rounds of opening and cancelling the crop screen check that cancelling never
            // resizes the bitmap.
            tap(editor.getView(), R.id.btn_crop);
            tap(viewer.getSupportFragmentManager().findFragmentById(R.id.containerFrag).getView(), R.id.btn_crop_cancel);
        }
        assertEquals(100, bitmap().getWidth());
        assertEquals(200, bitmap().getHeight());
        tap(editor.getView(), R.id.btn_crop);
        Fragment crop = viewer.getSupportFragmentManager().findFragmentById(R.id.containerFrag);
        // Done with the default frame keeps the inner eight tenths, so 100 x 200 becomes 80 x 160.
        // The wait ends once the width is no longer 100.
        tap(crop.getView(), R.id.btn_crop_done);
        waitFor(() -> bitmap().getWidth() != 100);
        // After the crop, the same editor instance is back in containerFrag, so its bitmap and
        // sticker state carry over.
        assertSame(editor, viewer.getSupportFragmentManager().findFragmentById(R.id.containerFrag));
        Bitmap out = save(image);
        assertEquals(80, out.getWidth());
        assertEquals(160, out.getHeight());
        // Turned left, the green half is at the bottom.
        assertEquals(Color.RED, out.getPixel(0, 0));
        // 159 is the last row of the 160-pixel height, and (0,0) is the top-left corner.
        assertEquals(Color.GREEN, out.getPixel(0, 159));
    }

    @Test
    public void stylePanelsChangeTheSticker() throws Exception {
        openEditor();
        addText("Style");
        // The style pages below are found across the viewer's fragments; tabs 1 to 3 switch
        // between them.
        TabLayout tabs = page(TextEditorFragment.class).findViewById(R.id.tablayout_text_editor);
        // Font row 5 sets a bold typeface on the sticker's text paint.
        item(page(FontPickerFragment.class), R.id.recyclerview, 5, 0);
        assertEquals(Typeface.BOLD, sticker().getTextPaint().getTypeface().getStyle());

        tabs.getTabAt(1).select();
        idle();
        View background = page(BackgroundFragment.class);
        // Background row 1 paints the text through a BitmapShader. Scrolling the color strip by 60
        // px then clears the shader and leaves a plain textColor, which is asserted not to be
        // Color.BLUE.
        item(background, R.id.rv_list_background, 1, R.id.iv_background_editor);
        assertTrue(sticker().getTextPaint().getShader() instanceof BitmapShader);
        ((RecyclerView) background.findViewById(R.id.rv_picker)).scrollBy(60, 0);
        idle();
        assertNull(sticker().getTextPaint().getShader());
        assertNotEquals(Color.BLUE, (int) ReflectionHelpers.getField(sticker(), "textColor"));

        tabs.getTabAt(2).select();
        idle();
        View adjust = page(TextAdjustFragment.class);
        // The width is taken before sliding, so the check shows the sticker grows along with its
        // text size.
        int width = sticker().getWidth();
        slide(adjust, R.id.sb_size_text, 0.9f);
        assertTrue(sticker().getTextSize() > 40);
        assertTrue(sticker().getWidth() > width);
        // A slide at 0.1 of the padding bar still gives a positive extra line spacing.
        slide(adjust, R.id.sb_padding_text, 0.1f);
        assertTrue(sticker().getLineSpacingExtra() > 0);
        // Right alignment maps to ALIGN_OPPOSITE and left alignment maps to ALIGN_NORMAL in the
        // sticker's alignment field.
        tap(adjust, R.id.ic_right_alignment);
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, ReflectionHelpers.getField(sticker(), "alignment"));
        tap(adjust, R.id.ic_left_alignment);
        assertEquals(Layout.Alignment.ALIGN_NORMAL, ReflectionHelpers.getField(sticker(), "alignment"));

        tabs.getTabAt(3).select();
        idle();
        View icons = page(IconListFragment.class);
        // The starting matrix is the base that every move check is measured against.
        float[] start = matrix();
        item(icons, R.id.recyclerview, 1, 0);
        // Icon 1 leaves a skew entry above 0.08, and icon 2 sets it back to 0.
        assertTrue(matrix()[1] > 0.08f);
        item(icons, R.id.recyclerview, 2, 0);
        assertEquals(0, matrix()[1], 0.001f);
        // Up, down, left, right: 5 px each; zoom in then out: 1.1 then 0.99.
        float[][] expected = {{0, -5, 1}, {0, 0, 1}, {-5, 0, 1}, {0, 0, 1}, {0, 0, 1.1f}, {0, 0, 0.99f}};
        // Each row holds dx, dy and scale relative to the start. Moves add up, so down undoes up
        // and right undoes left; 0.99 is 1.1 × 0.9. Only the first four rows compare translation,
        // while the zoom rows compare scale.
        for (int i = 0; i < 6; i++) {
            item(icons, R.id.recyclerview, 3 + i, 0);
            if (i < 4) {
                assertEquals(start[2] + expected[i][0], matrix()[2], 0.01f);
                assertEquals(start[5] + expected[i][1], matrix()[5], 0.01f);
            }
            assertEquals(expected[i][2], matrix()[0], 0.001f);
        }
        // Row 0 brings up the opacity page. Half the bar must give an alpha between 100 and 200
        // out of 255.
        item(icons, R.id.recyclerview, 0, 0);
        slide(page(OpacityFragment.class), R.id.seekbar, 0.5f);
        assertTrue(sticker().getAlpha() > 100 && sticker().getAlpha() < 200);
    }

    @Test
    public void reopenedTextPanelKeepsOneSetOfPages() throws Exception {
        openEditor();
        addText("One");
        // Back closes the text panel; the next text opens a new one.
        viewer.onBackPressed();
        idle();
        addText("Two");
        // If reopening the text panel added its pages again, two FontPickerFragments would be
        // counted.
        int fontPages = 0;
        for (Fragment f : fragments()) if (f instanceof FontPickerFragment) fontPages++;
        assertEquals(1, fontPages);
    }

    @Test
    public void colorStripWithoutArgumentsReportsScrolls() throws Exception {
        openEditor();
        int[] told = {0};
        // setOnColorChangedListener returns the fragment, so it can be chained. The picker is
        // added with no arguments, and a 60 px scroll must still reach the listener.
        ColorPickerFragment picker = new ColorPickerFragment().setOnColorChangedListener(color -> told[0]++);
        // commitNow attaches the fragment at once, so getView is not null afterwards.
        viewer.getSupportFragmentManager().beginTransaction().add(R.id.containerFrag, picker).commitNow();
        idle();
        ((RecyclerView) picker.getView().findViewById(R.id.rv_picker)).scrollBy(60, 0);
        idle();
        assertTrue(told[0] > 0);
    }
}
