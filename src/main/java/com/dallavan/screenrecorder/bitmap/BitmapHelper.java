package com.dallavan.screenrecorder.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Prepares a captured bitmap for display off the main thread, then reports to the callback on the
 * main thread.
 */
public class BitmapHelper {
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context is not needed for this work; callers pass the application context.
     */
    public BitmapHelper(Context context) {
    }

    /**
     * prepareToDraw builds the bitmap's drawing caches first; notifyDone also reports
     * onProcessingDone after onBitmapProcessed.
     */
    public void process(final Bitmap bitmap, final Callback callback, final boolean prepareToDraw, final boolean notifyDone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean hasBitmap = bitmap != null && !bitmap.isRecycled();
                if (hasBitmap && prepareToDraw) {
                    bitmap.prepareToDraw();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onBitmapProcessed(hasBitmap);
                        if (notifyDone) {
                            callback.onProcessingDone();
                        }
                    }
                });
            }
        }).start();
    }

    public interface Callback {
        void onBitmapProcessed(boolean hasBitmap);

        void onProcessingDone();
    }
}
