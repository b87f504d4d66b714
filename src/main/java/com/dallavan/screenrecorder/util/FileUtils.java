package com.dallavan.screenrecorder.util;

import android.os.Environment;

import com.dallavan.screenrecorder.common.AppConstants;

import java.io.File;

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
}
