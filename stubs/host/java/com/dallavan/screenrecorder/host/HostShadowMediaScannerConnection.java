/*
 * Stand-in for the phone's media scanner behind MediaScannerConnection.scanFile: Robolectric's
 * shadow only records the paths and never calls the listener. Registered in
 * robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/**
 * Later, on the main looper, adds each existing file to the media store stand-in (or refreshes
 * the row that has its path) and calls the listener with the path and the row's uri, null for a
 * missing file. The paths stay readable through getSavedPaths.
 */
@Implements(MediaScannerConnection.class)
public class HostShadowMediaScannerConnection extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        if (paths == null) {
            return;
        }
        // The phone's scanner works apart from the caller and answers later.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (int i = 0; i < paths.length; i++) {
                String mimeType = mimeTypes != null && i < mimeTypes.length ? mimeTypes[i] : null;
                Uri uri = MediaStoreProvider.scan(context, paths[i], mimeType);
                if (callback != null) {
                    callback.onScanCompleted(paths[i], uri);
                }
            }
        });
    }
}
