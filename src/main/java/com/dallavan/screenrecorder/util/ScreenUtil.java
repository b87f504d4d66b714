package com.dallavan.screenrecorder.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for screen sizes, recording settings, durations, file names and the media store.
 */
public class ScreenUtil {

    /**
     * Duration of a media file in milliseconds, or 0 when it can't be read.
     */
    public static long getDuration(String path) {
        return VideoMetadata.getDuration(path);
    }

    private static final Pattern PROGRESS_TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)");

    /**
     * Whole seconds processed so far, read from an ffmpeg progress line ("... time=00:01:05.20 ..."),
     * at most durationSec. A line without a time gives back previousSeconds.
     */
    public static long getProgressTime(String message, long durationSec, int previousSeconds) {
        Matcher matcher = PROGRESS_TIME.matcher(message);
        if (!matcher.find()) {
            return previousSeconds;
        }
        long seconds = Long.parseLong(matcher.group(1)) * 3600 + Long.parseLong(matcher.group(2)) * 60
                + Long.parseLong(matcher.group(3));
        return Math.min(seconds, durationSec);
    }

    /**
     * A duration in ms as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * True when the name holds a character a file name can't have.
     */
    public static boolean isInvalidName(String name) {
        return name.matches(".*[\\\\/:*?\"<>|].*");
    }

    public static void vibrateOnClick(Context context) {
        ToastUtils.vibrate(context);
    }

    /**
     * Deletes the media-store row whose _data is this path.
     */
    public static void removeFromMediaStore(ContentResolver resolver, String path) {
        resolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path});
    }

    /**
     * The app's FileProvider uri for the file.
     */
    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
    }

    /**
     * Width and height of the activity's display in pixels: [0] is the width, [1] the height.
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return new int[]{displayMetrics.widthPixels, displayMetrics.heightPixels};
    }

    /**
     * Short side in px of each entry of R.array.resolution_support: 720p, 480p, 360p, 1080p.
     * R.array.resolution is the same list without 1080p, so one stored index means one size in both.
     */
    private static final int[] SHORT_SIDES = {720, 480, 360, 1080};

    /**
     * Bit rate of each entry of R.array._quality: 16, 8, 5, 4, 2 and 1 Mbps.
     */
    private static final int[] BIT_RATES = {16000000, 8000000, 5000000, 4000000, 2000000, 1000000};

    /**
     * Frame rate of each entry of R.array._fps.
     */
    private static final int[] FRAME_RATES = {15, 20, 25, 30, 60};

    /**
     * True when the screen's short side reaches 1080 px, so 1080p is offered
     * (R.array.resolution_support). The WindowManager may be null; the context's is used then.
     */
    public static boolean isResolutionSupported(WindowManager windowManager, Context context) {
        Point size = getRealSize(windowManager, context);
        return Math.min(size.x, size.y) >= 1080;
    }

    /**
     * True for a screen longer than 16:9 (e.g. 18:9, 20:9), long side over short side.
     */
    public static boolean isLongScreen(WindowManager windowManager, Context context) {
        Point size = getRealSize(windowManager, context);
        return (float) Math.max(size.x, size.y) / Math.min(size.x, size.y) > 1.8f;
    }

    private static Point getRealSize(WindowManager windowManager, Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static int getShortSide(int resIndex) {
        return SHORT_SIDES[resIndex];
    }

    /**
     * The long side that keeps the real screen's ratio for the chosen short side, rounded to an even
     * number as the encoder needs: 720p on 1080 x 1920 gives 1280.
     */
    public static int getLongSide(int realX, int realY, int resIndex) {
        int longSide = Math.round((float) getShortSide(resIndex) * Math.max(realX, realY) / Math.min(realX, realY));
        return longSide / 2 * 2;
    }

    /**
     * Long screens take the same short sides; their long side follows their own ratio.
     */
    public static int getLongScreenShortSide(int resIndex) {
        return getShortSide(resIndex);
    }

    public static int getLongScreenLongSide(int realX, int realY, int resIndex) {
        return getLongSide(realX, realY, resIndex);
    }

    public static int getBitrateForQuality(int qualityIndex) {
        return BIT_RATES[qualityIndex];
    }

    public static int getFrameRate(int fpsIndex) {
        return FRAME_RATES[fpsIndex];
    }
}
