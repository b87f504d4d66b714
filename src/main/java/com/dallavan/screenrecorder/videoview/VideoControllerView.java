/*
 * Builds a centred icon in code and makes the whole frame tappable. A tap only asks the Listener
 * to act; the icon changes only when the host calls onVideoStarted or onVideoPaused, so it follows
 * what the video actually did. hideTask, posted on start, hides the icon and tells the Listener.
 */
package com.dallavan.screenrecorder.videoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Play/pause overlay laid over a MyVideoView_Old. A tap asks the Listener to start or stop
 * playback; the host reports what the video did through onVideoStarted/onVideoPaused. While the
 * video plays the icon hides itself after a short delay.
 */
public class VideoControllerView extends FrameLayout {

    private static final int HIDE_DELAY = 2000;

    private ImageView playButton;

    private MyVideoView_Old videoView;

    private Listener listener;

    private final Runnable hideTask = this::hideController;

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new ImageView(context);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(view -> onTap());
    }

    public void setViewVideoView(MyVideoView_Old videoView) {
        this.videoView = videoView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Decides from the video's own isPlaying, not from the icon; setViewVideoView and setListener
     * must both have run before the first tap.
     */
    private void onTap() {
        if (videoView.isPlaying()) {
            listener.stopPlayback();
        } else {
            listener.startPlayback();
        }
    }

    public void onVideoStarted() {
        playButton.setImageResource(android.R.drawable.ic_media_pause);
        playButton.setVisibility(VISIBLE);
        // Restarting the timer makes each start count its 2 s afresh, so an older post can't hide
        // the icon early.
        removeCallbacks(hideTask);
        postDelayed(hideTask, HIDE_DELAY);
    }

    public void onVideoPaused() {
        // Cancelling keeps the play icon in view for as long as the video stays paused.
        removeCallbacks(hideTask);
        playButton.setImageResource(android.R.drawable.ic_media_play);
        playButton.setVisibility(VISIBLE);
    }

    private void hideController() {
        playButton.setVisibility(INVISIBLE);
        listener.onControllerHide();
    }

    public interface Listener {
        void startPlayback();

        void stopPlayback();

        void onControllerHide();
    }
}
