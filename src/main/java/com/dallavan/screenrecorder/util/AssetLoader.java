package com.dallavan.screenrecorder.util;

import com.dallavan.screenrecorder.ScreenCaptureApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Lists the app's asset files; the text background patterns are the files under assets/bg. It is
 * called without a Context, so it reads the assets through the Application.
 */
public class AssetLoader {
    private static final String TAG = "AssetLoader";
    private static final String BACKGROUND_DIR = "bg";

    /**
     * The file names under assets/bg; empty when they can't be read.
     */
    public static ArrayList<String> loadBackgroundPatterns() {
        ArrayList<String> patterns = new ArrayList<>();
        try {
            patterns.addAll(Arrays.asList(ScreenCaptureApplication.getInstance().getAssets().list(BACKGROUND_DIR)));
        } catch (IOException e) {
            Logger.log(TAG, "Can't list assets/" + BACKGROUND_DIR + ": " + e.getMessage());
        }
        return patterns;
    }
}
