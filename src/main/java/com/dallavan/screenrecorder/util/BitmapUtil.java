package com.dallavan.screenrecorder.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers for the image editor.
 */
public class BitmapUtil {

    /**
     * A copy scaled, with its aspect ratio kept, to the largest size that fits in width x height.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                Math.round(bitmap.getHeight() * scale), true);
    }
}
