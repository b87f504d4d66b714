/*
 * Stand-in for the FFmpegAndroid library's FFmpeg class (com.writingminds:FFmpegAndroid): on a
 * phone it runs the ffmpeg binary bundled in the library, which can't run here. Registered in
 * robolectric.properties (with the library's package instrumented), under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * loadBinary succeeds when Debian's ffmpeg is on the PATH and fails otherwise, reporting on the
 * main looper as the library does (onSuccess or onFailure, then onFinish). execute hands the
 * very same arguments to it, one command at a time: onStart at once, then on the main looper each
 * stderr line as onProgress, onSuccess or onFailure with the output, and onFinish, as the library
 * reports them. The command counts as running until those last callbacks are delivered;
 * killRunningProcesses destroys the process, after which it reports nothing more.
 */
@Implements(value = FFmpeg.class, isInAndroidSdk = false)
public class HostShadowFFmpeg {

    private static volatile Process process;

    @RealObject
    private FFmpeg realFFmpeg;

    // The library's constructor reads the debug flag with "flags &= FLAG_DEBUGGABLE", which wipes
    // the app's ApplicationInfo flags; Robolectric then starts none of the app's activities.
    @Implementation
    protected void __constructor__(Context context) {
        ReflectionHelpers.setField(realFFmpeg, "context", context.getApplicationContext());
    }

    @Implementation
    protected void loadBinary(FFmpegLoadBinaryResponseHandler handler) {
        boolean loaded = onPath();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loaded) {
                handler.onSuccess();
            } else {
                handler.onFailure();
            }
            handler.onFinish();
        });
    }

    private static boolean onPath() {
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            if (new File(dir, "ffmpeg").canExecute()) {
                return true;
            }
        }
        return false;
    }

    @Implementation
    protected void execute(String[] cmd, FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        execute(null, cmd, handler);
    }

    @Implementation
    protected void execute(Map<String, String> environment, String[] cmd, FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (process != null) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are"
                    + " only allowed to run single command at a time");
        }
        if (cmd.length == 0) {
            throw new IllegalArgumentException("shell command cannot be empty");
        }
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        ProcessBuilder builder = new ProcessBuilder(command).redirectInput(new File("/dev/null"));
        if (environment != null) {
            builder.environment().putAll(environment);
        }
        Handler main = new Handler(Looper.getMainLooper());
        handler.onStart();
        Process started;
        try {
            started = builder.start();
        } catch (IOException e) {
            main.post(() -> {
                handler.onFailure("");
                handler.onFinish();
            });
            return;
        }
        process = started;
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            boolean success = false;
            try (BufferedReader err = new BufferedReader(new InputStreamReader(started.getErrorStream()))) {
                String line;
                while ((line = err.readLine()) != null) {
                    output.append(line).append('\n');
                    String progress = line;
                    main.post(() -> {
                        if (process == started) {
                            handler.onProgress(progress);
                        }
                    });
                }
                success = started.waitFor() == 0;
                if (success) {
                    try (BufferedReader out = new BufferedReader(new InputStreamReader(started.getInputStream()))) {
                        while ((line = out.readLine()) != null) {
                            output.append(line).append('\n');
                        }
                    }
                }
            } catch (IOException | InterruptedException e) {
                success = false;
            }
            boolean succeeded = success;
            main.post(() -> {
                if (process != started) {
                    return;
                }
                process = null;
                if (succeeded) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            });
        }, "ffmpeg").start();
    }

    @Implementation
    protected boolean isFFmpegCommandRunning() {
        return process != null;
    }

    @Implementation
    protected boolean killRunningProcesses() {
        Process running = process;
        if (running == null) {
            return false;
        }
        process = null;
        running.destroy();
        return true;
    }

    /** Ends a command left running and drops the library's instance (HostStandIns.install). */
    public static void reset() {
        Process running = process;
        process = null;
        if (running != null) {
            running.destroy();
        }
        ReflectionHelpers.setStaticField(FFmpeg.class, "instance", null);
    }
}
