/*
 * Stand-in for what MediaPlayer learns from a file on the phone: Robolectric's shadow plays only
 * sources a test describes. Registered in robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpCookie;
import java.util.List;
import java.util.Map;

/**
 * A file given by path, file:// uri or media store uri plays for its real duration (ffprobe)
 * with its real video size once prepared. A missing file makes setDataSource throw
 * FileNotFoundException; a file that is no media fails prepare (IOException) or, prepared
 * asynchronously, reports an error, as on the phone. Other sources keep Robolectric's behaviour.
 */
@Implements(MediaPlayer.class)
public class HostShadowMediaPlayer extends ShadowMediaPlayer {

    private MediaFiles info;
    private boolean unplayable;

    @Override
    @Implementation
    protected void setDataSource(String source) throws IOException {
        info = null;
        unplayable = false;
        Uri uri = Uri.parse(source);
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            read(DataSource.toDataSource(source), uri.getScheme() == null ? source : uri.getPath());
        }
        super.setDataSource(source);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers,
                                 List<HttpCookie> cookies) throws IOException {
        info = null;
        unplayable = false;
        String file = MediaFiles.path(context, uri);
        if (file != null) {
            read(DataSource.toDataSource(context, uri, headers, cookies), file);
        }
        super.setDataSource(context, uri, headers, cookies);
    }

    private void read(DataSource source, String file) throws IOException {
        if (!new File(file).canRead()) {
            throw new FileNotFoundException(file + ": open failed: ENOENT (No such file or directory)");
        }
        info = MediaFiles.probe(file);
        unplayable = info == null;
        addMediaInfo(source, new MediaInfo(unplayable ? 0 : (int) info.duration, 0));
    }

    @Override
    @Implementation
    protected void prepare() {
        if (unplayable) {
            throwUnchecked(new IOException("Prepare failed.: status=0x1"));
        }
        super.prepare();
    }

    @Override
    @Implementation
    protected void prepareAsync() {
        if (unplayable) {
            new Handler(Looper.myLooper()).post(() -> invokeErrorListener(
                    MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED));
            return;
        }
        super.prepareAsync();
    }

    @Override
    @Implementation
    protected int getVideoWidth() {
        return info != null && isPrepared() ? info.width : super.getVideoWidth();
    }

    @Override
    @Implementation
    protected int getVideoHeight() {
        return info != null && isPrepared() ? info.height : super.getVideoHeight();
    }

    // MediaPlayer.prepare declares the IOException that this shadow's signature can't.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
