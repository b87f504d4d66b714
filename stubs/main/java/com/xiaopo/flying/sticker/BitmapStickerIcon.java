/*
 * Stand-in for the StickerView library's BitmapStickerIcon: a small working replacement written
 * from this app's calls.
 */
package com.xiaopo.flying.sticker;

import android.graphics.drawable.Drawable;

/**
 * An icon drawn at one corner of the current sticker. The gravity picks the corner: 0 left top,
 * 1 right top, 2 left bottom, 3 right bottom.
 */
public class BitmapStickerIcon {
    final Drawable drawable;
    final int gravity;
    StickerIconEvent iconEvent;

    public BitmapStickerIcon(Drawable drawable, int gravity) {
        this.drawable = drawable;
        this.gravity = gravity;
    }

    public void setIconEvent(StickerIconEvent iconEvent) {
        this.iconEvent = iconEvent;
    }
}
