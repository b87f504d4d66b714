/*
 * Holds the recorder's shared constants: intent action strings, notification channel ids, request
 * codes, storage paths, and the prefixes and extensions for edited output files. Its one method
 * decodes a drawable resource into a bitmap and returns null instead of throwing when decoding
 * fails.
 */
package com.dallavan.screenrecorder.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.screen.DrecorderU_pic.R;

public class AppConstants {
    public static final String APP_NAME = "screenrecorder";
    /**
     * The value is split over two literals, but the concatenation is still a compile-time
     * constant, so it can be used in switch labels.
     */
    public static final String ACTION_SHOW_VIDEOS_LIST = "com.dallavan.customnotification" +
            ".SHOWVIDEOSLIST";
    public static final String SHARE_CHANNEL_ID = "share_notification_channel_id1";
    public static final String EDIT_CHANNEL_ID = "edit_notification_dallavan";
    /**
     * The three request codes are distinct, so a result callback can tell which request a returned
     * code belongs to.
     */
    public static final int REQUEST_CODE_FOREGROUND = 5002;
    public static final int REQUEST_CODE_CAPTURE = 1004;
    public static final int REQUEST_CODE_SECONDARY = 1005;
    /**
     * Both directory paths start with a slash, so a base directory path can be joined to them
     * without adding a separator.
     */
    public static final String VIDEO_DIR_PATH = "/bsRecorder/ScreenRecorder";
    public static final String SCREENSHOT_DIR_PATH = "/bsRecorder/Screenshots";
    public static final String EDIT_VIDEO_DIR = "edit_video";
    public static final String IMAGE_VIDEO_DIR = "image_video";

    public static final long DELAY_MILLIS = 300;

    /**
     * Fields in these nested interfaces are implicitly public, static and final, so callers read
     * them as AppConstants.RequestCodes.REQUEST_CODE and so on.
     */
    public interface RequestCodes {
        int REQUEST_CODE = 101;
    }

    public interface NotificationActions {
        String ACTION_MAIN = "com.dallavan.customnotification.action.main";
        String ACTION_INIT = "com.dallavan.customnotification.action.init";
        String ACTION_PREV = "com.dallavan.customnotification.action.prev";
        String ACTION_PLAY = "com.dallavan.customnotification.action.play";
        String ACTION_NEXT = "com.dallavan.customnotification.action.next";
        String ACTION_START_FOREGROUND = "com.dallavan.customnotification.action" +
                ".startforeground";
        String ACTION_STOP_FOREGROUND = "com.dallavan.customnotification.action" +
                ".stopforeground";
        String ACTION_START_RECORD = "com.dallavan.customnotification.action" +
                ".startrecord";
        String ACTION_START_RECORDING = "com.dallavan.customnotification.action" +
                ".startrecording";
        String ACTION_STOP_RECORD = "com.dallavan.customnotification.action" +
                ".stoprecord";
        String ACTION_PAUSE = "com.dallavan.customnotification" +
                ".action.pause";
        String ACTION_RESUME = "com.dallavan.customnotification" +
                ".action.resume";
        String ACTION_CAPTURE = "com.dallavan.customnotification" +
                ".action.capture";
        String ACTION_PERMISSION_CAPTURE = "com.dallavan.customnotification" +
                ".action.PERMISSION_CAPTUER";
        String ACTION_VISIBLE_VIEW = "com.dallavan.customnotification" +
                ".action.VISIBLE_VIEW";
    }
    /**
     * Decodes the drawable with default options. Catching Error as well as Exception also covers
     * an OutOfMemoryError from a large bitmap. In that case, or when BitmapFactory cannot decode
     * the resource, the caller gets null and must check for it.
     */
    public static Bitmap loadLauncherBitmap(Context context) {
        Bitmap b = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            b = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_background, options);
        } catch (Error | Exception e) {

        }
        return b;
    }
    // name of prefix file cut video
    public static final String CUT_VIDEO_PREFIX = "Cut_video";
    public static final String GIF_IMAGE_PREFIX = "Gif_image";
    public static final String MERGE_VIDEO_PREFIX = "Merge_video";
    /**
     * Each extension includes its leading dot, so appending one directly to a base name gives a
     * complete file name.
     */
    public static final String VIDEO_EXTENSION = ".mp4";
    public static final String GIF_EXTENSION = ".gif";
}
