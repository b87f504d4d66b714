/*
 * Start and pause notify a MediaListener as well as the player. While the video plays, a task
 * reposts itself to report the position every 200 ms; it ends once isPlaying turns false, and
 * pause cancels it at once.
 */
package com.dallavan.screenrecorder.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that reports play, pause and, while playing, the position in milliseconds to its
 * MediaListener. setHandleListener(false) silences those reports, e.g. around a start/pause done
 * from code.
 */
public class MyVideoView_Old extends VideoView {

    private static final int PROGRESS_INTERVAL = 200;

    private MediaListener mediaListener;

    private boolean handleListener = true;

    /**
     * Reposts itself only while the video plays, so playback that ends without pause stops the
     * chain at the next tick; a false handleListener skips the report but keeps the chain running.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (handleListener && mediaListener != null) {
                    mediaListener.onProgress(getCurrentPosition());
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MyVideoView_Old(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void setHandleListener(boolean handleListener) {
        this.handleListener = handleListener;
    }

    @Override
    public void start() {
        super.start();
        if (handleListener && mediaListener != null) {
            mediaListener.onPlay();
        }
        // Clears any pending tick first, so repeated start calls keep one chain instead of
        // stacking several.
        removeCallbacks(progressTask);
        postDelayed(progressTask, PROGRESS_INTERVAL);
    }

    @Override
    public void pause() {
        super.pause();
        removeCallbacks(progressTask);
        if (handleListener && mediaListener != null) {
            mediaListener.onPause();
        }
    }

    public interface MediaListener {
        void onPlay();

        void onPause();

        void onProgress(long progress);
    }
}
