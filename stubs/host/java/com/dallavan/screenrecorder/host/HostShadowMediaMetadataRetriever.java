/*
 * Stand-in for what MediaMetadataRetriever reads from a file on the phone: Robolectric's shadow
 * knows only what a test tells it. Registered in robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;

/**
 * A file given by path, file:// uri, media store uri or open descriptor is read with ffprobe:
 * duration, video width, height and rotation, audio/video presence, mime type and tags, and
 * getFrameAtTime takes the frame with ffmpeg. A missing file throws IllegalArgumentException and
 * one that is no media RuntimeException, as on the phone. Other sources keep Robolectric's
 * behaviour.
 */
@Implements(MediaMetadataRetriever.class)
public class HostShadowMediaMetadataRetriever extends ShadowMediaMetadataRetriever {

    private String path;

    @Override
    @Implementation
    protected void setDataSource(String source) {
        path = null;
        Uri uri = Uri.parse(source);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            read(DataSource.toDataSource(source), uri.getScheme() == null ? source : uri.getPath());
        }
        super.setDataSource(source);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        path = null;
        String file = MediaFiles.path(context, uri);
        if (file != null) {
            read(DataSource.toDataSource(context, uri), file);
        }
        super.setDataSource(context, uri);
    }

    /** Also the form setDataSource(FileDescriptor) calls, which Glide's video decoder uses. */
    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        path = null;
        String file = MediaFiles.path(fd);
        if (file != null) {
            read(DataSource.toDataSource(fd, offset, length), file);
        }
        super.setDataSource(fd, offset, length);
    }

    private void read(DataSource source, String file) {
        if (!new File(file).canRead()) {
            throw new IllegalArgumentException(file + " does not exist");
        }
        MediaFiles info = MediaFiles.probe(file);
        if (info == null) {
            throw new RuntimeException("setDataSource failed: status = 0x80000000");
        }
        path = file;
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + info.duration);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, info.hasAudio ? "yes" : null);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, info.hasVideo ? "yes" : null);
        if (info.hasVideo) {
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + info.width);
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + info.height);
            addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "" + info.rotation);
        }
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_MIMETYPE, MediaFiles.mimeType(file));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, info.bitRate > 0 ? "" + info.bitRate : null);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, info.title);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, info.artist);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, info.album);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        return path != null ? MediaFiles.frame(path, timeUs, 0, 0) : super.getFrameAtTime(timeUs, option);
    }

    @Override
    @Implementation
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(-1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }
}
