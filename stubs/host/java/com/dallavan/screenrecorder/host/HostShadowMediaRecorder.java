/*
 * Stand-in for the phone's encoder behind MediaRecorder: Robolectric's shadow keeps the settings
 * but writes no file. Registered in robolectric.properties, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * On stop, Debian's ffmpeg writes the MP4 the phone would at the output path: H.264 at the set
 * size, frame rate and bit rate, as long as the recording ran (start to stop on the clock
 * Robolectric keeps), showing the last frame that reached the recorder's surface (a plain black
 * picture when none did), with a silent AAC track when an audio source was set. The settings stay
 * readable through ShadowMediaRecorder.
 */
@Implements(MediaRecorder.class)
public class HostShadowMediaRecorder extends ShadowMediaRecorder {

    private boolean audio;
    private long startTime;

    @Override
    @Implementation
    protected void setAudioSource(int audioSource) {
        audio = true;
        super.setAudioSource(audioSource);
    }

    @Override
    @Implementation
    protected void start() {
        startTime = SystemClock.elapsedRealtime();
        super.start();
    }

    @Override
    @Implementation
    protected void stop() {
        if (getState() == STATE_RECORDING && getOutputPath() != null) {
            write(SystemClock.elapsedRealtime() - startTime);
        }
        super.stop();
    }

    @Override
    @Implementation
    protected void reset() {
        audio = false;
        super.reset();
    }

    private void write(long duration) {
        int width = getVideoWidth() > 0 ? getVideoWidth() : 176;
        int height = getVideoHeight() > 0 ? getVideoHeight() : 144;
        int frameRate = getVideoFrameRate() > 0 ? getVideoFrameRate() : 30;
        // A recording too short for one frame still holds one.
        String seconds = String.format(Locale.US, "%.3f", Math.max(duration, 1000 / frameRate) / 1000.0);
        Surface surface = ReflectionHelpers.getField(this, "recordingSurface");
        Bitmap frame = surface != null ? HostShadowMediaProjection.lastFrame(surface) : null;
        File raw = null;
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y"));
        try {
            if (frame != null) {
                raw = File.createTempFile("frame", ".raw");
                int[] pixels = new int[frame.getWidth() * frame.getHeight()];
                frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
                ByteBuffer bytes = ByteBuffer.allocate(pixels.length * 4).order(ByteOrder.LITTLE_ENDIAN);
                bytes.asIntBuffer().put(pixels);
                try (FileOutputStream out = new FileOutputStream(raw)) {
                    out.write(bytes.array());
                }
                command.addAll(Arrays.asList("-stream_loop", "-1", "-f", "rawvideo", "-pix_fmt", "bgra",
                        "-s", frame.getWidth() + "x" + frame.getHeight(), "-framerate", "" + frameRate,
                        "-i", raw.getPath()));
            } else {
                command.addAll(Arrays.asList("-f", "lavfi", "-i",
                        "color=c=black:s=" + width + "x" + height + ":r=" + frameRate));
            }
            if (audio) {
                // The phone's AAC defaults: 8 kHz mono at 12.2 kbit/s.
                int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 8000;
                int channels = getAudioChannels() > 0 ? getAudioChannels() : 1;
                int bitRate = getAudioEncodingBitRate() > 0 ? getAudioEncodingBitRate() : 12200;
                command.addAll(Arrays.asList("-f", "lavfi", "-i",
                        "anullsrc=r=" + rate + ":cl=" + (channels == 1 ? "mono" : "stereo"),
                        "-c:a", "aac", "-b:a", "" + bitRate));
            }
            command.addAll(Arrays.asList("-t", seconds, "-vf", "scale=" + width + ":" + height,
                    "-r", "" + frameRate, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p"));
            if (getVideoEncodingBitRate() > 0) {
                command.addAll(Arrays.asList("-b:v", "" + getVideoEncodingBitRate()));
            }
            command.addAll(Arrays.asList("-f", "mp4", getOutputPath()));
            if (MediaFiles.run(command.toArray(new String[0])) == null) {
                throw new RuntimeException("stop failed.");
            }
        } catch (IOException e) {
            throw new RuntimeException("stop failed.", e);
        } finally {
            if (raw != null) {
                raw.delete();
            }
        }
    }
}
