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
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            return 0;
        }
    }
}
