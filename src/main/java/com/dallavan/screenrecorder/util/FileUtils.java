package com.dallavan.screenrecorder.util;

import android.graphics.Bitmap;
import android.os.Environment;

import com.dallavan.screenrecorder.common.AppConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for the app's folders on external storage.
 */
public class FileUtils {

    /**
     * Creates the recordings and screenshots folders when they are missing.
     */
    public static void createFolders() {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(root + AppConstants.VIDEO_DIR_PATH).mkdirs();
        new File(root + AppConstants.SCREENSHOT_DIR_PATH).mkdirs();
    }

    /**
     * Writes the bitmap as a PNG with this name in the screenshots folder; null when it can't be
     * written.
     */
    public static File saveScreenshot(Bitmap bitmap, String name) {
        File folder = new File(Environment.getExternalStorageDirectory() + AppConstants.SCREENSHOT_DIR_PATH);
        folder.mkdirs();
        File file = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
