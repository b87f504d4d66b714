/*
 * Entry point for the host stand-ins that can't be shadows: registers the media store stand-in
 * on authority "media". Called by the tests and the start launcher (once per test or run), under
 * Robolectric only; the app never calls it.
 */
package com.dallavan.screenrecorder.host;

import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * The shadows are registered in robolectric.properties; this adds what needs a call: a fresh
 * media store, after closing the one of the test before, and no ffmpeg command left over.
 */
public class HostStandIns {

    private static MediaStoreProvider mediaStore;

    public static void install() {
        if (mediaStore != null) {
            mediaStore.shutdown();
        }
        HostShadowFFmpeg.reset();
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }
}
