package com.dallavan.screenrecorder.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument form logs under the app's tag.
 */
public class Logger {
    private static final String TAG = "ScreenRecorder";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, msg);
    }
}
