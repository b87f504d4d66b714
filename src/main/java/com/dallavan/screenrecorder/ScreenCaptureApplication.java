package com.dallavan.screenrecorder;

import android.app.Application;
import android.graphics.Bitmap;

import java.io.File;

/**
 * The app's Application; holds the last screenshot ScreenCapturer took, bitmap and saved file, for
 * PreviewCaptureImageActivity.
 */
public class ScreenCaptureApplication extends Application {
    private static ScreenCaptureApplication instance;
    private Bitmap capturedBitmap;
    private File capturedFile;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The running Application, for helpers called without a Context (AssetLoader).
     */
    public static ScreenCaptureApplication getInstance() {
        return instance;
    }

    public void setCaptured(Bitmap bitmap, File file) {
        this.capturedBitmap = bitmap;
        this.capturedFile = file;
    }

    public Bitmap getCapturedBitmap() {
        return capturedBitmap;
    }

    public File getCapturedFile() {
        return capturedFile;
    }
}
