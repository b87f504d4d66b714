/*
 * Plays one preloaded click sample through a SoundPool shared by all callers. getInstance creates
 * the single instance on first use, and the constructor picks the SoundPool API by Android
 * version, then starts loading the sample. play starts it and keeps the stream id so stop can halt
 * it, and release frees the pool. Loading is asynchronous, so an early play() may be silent.
 */
package com.dallavan.screenrecorder.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import com.screen.DrecorderU_pic.R;

public class SoundPlayer {
    SoundPool soundPool = null;
    /**
     * Holds the sample id from load(), used to play.
     */
    int soundId = -1;
    /**
     * Holds the stream id from the last play(), used to stop.
     */
    int playingId;
    private static SoundPlayer sInstance;

    @SuppressLint("NewApi")
    private SoundPlayer(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(1)
                    .setAudioAttributes(audioAttributes)
                    .build();
        } else {
            // The older constructor allows up to five streams at once on the music stream.
            soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        }
        soundId = soundPool.load(context, R.raw.camera_click, 1);
    }

    /**
     * The context is used only when the first instance is built; later calls ignore their
     * argument.
     */
    public static SoundPlayer getInstance(Context context){
        if (sInstance == null){
            sInstance = new SoundPlayer(context);
        }
        return sInstance;
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }
    public void stop() {
        if (soundPool != null) {
            // stop() expects the stream id returned by play().
            soundPool.stop(playingId);
        }
    }

    public void stopAndRelease() {
        stop();
        release();
    }
    public void play() {
        // Plays at half volume on both channels, priority 1, with no loop and normal rate; the
        // stream id is kept so stop() can halt it.
        playingId = soundPool.play(soundId, 0.5f, 0.5f, 1, 0, 1);
    }
}
