/*
 * Stand-in for the StickerView library's StickerIconEvent: a small working replacement written
 * from this app's calls.
 */
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

/**
 * What a sticker icon does with the touch that starts on it.
 */
public interface StickerIconEvent {
    void onActionDown(StickerView stickerView, MotionEvent event);

    void onActionMove(StickerView stickerView, MotionEvent event);

    void onActionUp(StickerView stickerView, MotionEvent event);
}
