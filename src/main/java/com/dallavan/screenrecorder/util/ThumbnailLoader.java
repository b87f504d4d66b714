package com.dallavan.screenrecorder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file for the editor: downsampled while it stays at least maxHeight tall, then
 * scaled down to maxHeight, with its aspect ratio kept.
 */
public class ThumbnailLoader {
    /**
     * The context is not needed to decode a file; the caller passes the application context.
     */
    public ThumbnailLoader(Context context) {
    }

    public Bitmap loadBitmap(String path, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap.getHeight() > maxHeight) {
            return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * maxHeight / bitmap.getHeight(), maxHeight, true);
        }
        return bitmap;
    }
}
