/*
 * Adapts the sticker library's icon event to one tap callback held in a public field that may be
 * null; with no callback, a release does nothing.
 */
package com.dallavan.screenrecorder.text.sticker;

import android.view.MotionEvent;

import com.xiaopo.flying.sticker.StickerIconEvent;
import com.xiaopo.flying.sticker.StickerView;

/**
 * Forwards sticker touches to a callback; only onActionUp triggers onStickerTap, and
 * onActionDown and onActionMove do nothing.
 */
public class StickerActionListener implements StickerIconEvent {
    private String label = null;
    public StickerActionCallback callback;

    @Override public void onActionUp(StickerView stickerView, MotionEvent event) {
        if (callback != null) {
            callback.onStickerTap();
        }
    }

    /**
     * Returns this as a StickerIconEvent so the listener can be created, given a callback and
     * handed to the library in one expression.
     */
    public StickerIconEvent setCallback(StickerActionCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onActionDown(StickerView stickerView, MotionEvent event) {

    }

    @Override
    public void onActionMove(StickerView stickerView, MotionEvent event) {

    }

    public interface StickerActionCallback {
        void onStickerTap();
    }
}
