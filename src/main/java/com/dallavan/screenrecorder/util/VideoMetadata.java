package com.dallavan.screenrecorder.util;

import android.media.MediaMetadataRetriever;

/**
 * Reads a video file's metadata through MediaMetadataRetriever.
 */
public class VideoMetadata {

    /**
     * Duration in milliseconds, or 0 when the file can't be read.
     */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
