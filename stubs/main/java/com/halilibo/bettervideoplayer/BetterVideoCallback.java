/*
 * Stand-in for the BetterVideoPlayer library's BetterVideoCallback: a small working replacement
 * written from this app's calls.
 */
package com.halilibo.bettervideoplayer;

/**
 * Told what a BetterVideoPlayer's playback does.
 */
public interface BetterVideoCallback {
    void onStarted(BetterVideoPlayer player);

    void onPaused(BetterVideoPlayer player);

    void onPreparing(BetterVideoPlayer player);

    void onPrepared(BetterVideoPlayer player);

    void onBuffering(int percent);

    void onError(BetterVideoPlayer player, Exception e);

    void onCompletion(BetterVideoPlayer player);

    void onToggleControls(BetterVideoPlayer player, boolean isShowing);
}
