package com.dallavan.screenrecorder.text.sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerView;
import com.xiaopo.flying.sticker.l;

/**
 * Forwards sticker touches to a callback; only c triggers onStickerTap, and a and b do nothing.
 */
public class StickerActionListener implements l {
    private String label = null;
    public StickerActionCallback callback;

    @Override public void c(StickerView stickerView, MotionEvent event) {
        // The callback is optional, so a tap with none set is ignored.
        if (callback != null) {
            callback.onStickerTap();
        }
    }

    /**
     * Returns this so the listener can be built and passed in one expression.
     */
    public l setCallback(StickerActionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void a(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void b(StickerView stickerView, MotionEvent event) {

    }

    public interface StickerActionCallback {
        void onStickerTap();
    }
}
