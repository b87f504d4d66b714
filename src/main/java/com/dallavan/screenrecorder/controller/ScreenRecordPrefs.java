/*
 * Keeps the recorder's settings in one private SharedPreferences file, using static get/set pairs
 * and no instance state. Each getter opens the file named by PREFS_NAME and returns the stored
 * value, or a fixed default while the key is unset. Each setter writes one key with apply(), which
 * updates the in-memory copy at once and writes to disk in the background, so a read straight
 * after a write already sees the new value. Several settings are kept in three forms: a list
 * index, a display label and the numeric value. These are written by separate calls, and nothing
 * here keeps them consistent, so callers must update all three together.
 */
package com.dallavan.screenrecorder.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.screen.DrecorderU_pic.R;

public class ScreenRecordPrefs {
    /**
     * Every accessor opens the file by this name, so changing the string leaves earlier saved
     * values behind in the old file.
     */
    private static final String PREFS_NAME = "screen_record";

    /**
     * The key strings below are what is stored on the device, so renaming any string makes
     * existing installs fall back to the default for that setting.
     */
    private static final String KEY_START_RECORD = "start_record";
    private static final String KEY_SHOW_TOUCHER = "show_toucher";
    private static final String KEY_STOP_BY_USER = "stop_by_user";
    private static final String KEY_SCREEN_STOP = "screen_stop";
    private static final String KEY_TIME_LIMIT = "time_limit";
    private static final String KEY_NOTIFICATION_STOP = "notification_stop";
    private static final String KEY_SHOW_TIME_RECORD = "show_time_record";
    private static final String KEY_STOP_ON_SHAKE = "stop_on_shake";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_OUTPUT_DIRECTORY = "output_directory";
    private static final String KEY_BIT_RATE = "bit_rate";
    /**
     * The frame rate itself; the chosen list index is kept under KEY_FPS_FALLBACK.
     */
    private static final String KEY_FPS = "frame_rate";
    private static final String KEY_ORIENTATION = "orientation";

    /**
     * Holds the limit as a number of seconds, kept apart from the boolean switch under
     * KEY_TIME_LIMIT.
     */
    private static final String KEY_SET_TIME_LIMIT = "settimelimit";

    /**
     * Stored as text rather than as a float.
     */
    private static final String KEY_TIME_LAPSE = "time_lapse";

    /**
     * The index keys hold positions in selection lists, while the text keys further down hold the
     * labels shown for those choices.
     */
    private static final String KEY_INDEX_RES = "index_res";
    private static final String KEY_INDEX_QUALITY = "index_quality";
    private static final String KEY_ORIENT = "orient";
    /**
     * The frame-rate list index; its key string is kept as written so saved choices stay.
     */
    private static final String KEY_FPS_FALLBACK = "fps";
    private static final String KEY_TEXT_RESOLUTION = "text_resolution";
    private static final String KEY_TEXT_QUALITY = "text_quality";
    private static final String KEY_TEXT_FPS = "text_fps";
    private static final String KEY_TEXT_ORIENT = "text_orient";
    /**
     * Stored as a float, the only float key in this file.
     */
    private static final String KEY_ASPECT_RATIO = "aspect_ratio";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_URI = "uri";
    private static final String KEY_IS_CONVERT_GIFT = "isconvertgift";
    private static final String KEY_COUNT = "count";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_SORT_TYPE = "sortType";
    private static final String KEY_SORT_IMAGE = "sortImage";

    private static final String KEY_OPEN_AGAIN = "open_again";
    private static final String KEY_DIRECT_BACK = "directback";
    private static final String KEY_COUNT_SHOW_AD = "count_show_ad";

    /**
     * Read as an int, with 1 returned while the key is unset.
     */
    private static final String KEY_RECORDING_ENGINE = "recording_engine";

    /**
     * Returns true until setOpenAgain(false) has been called.
     */
    public static boolean getOpenAgain(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_OPEN_AGAIN, true);
    }

    public static void setOpenAgain(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_OPEN_AGAIN, status).apply();
    }

    /**
     * Uses getInt, so a value stored under this key as another type would make the call throw
     * ClassCastException.
     */
    public static int getRecordingEngine(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(KEY_RECORDING_ENGINE, 1);
    }

    public static void setStartRecord(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_START_RECORD, status).apply();
    }

    /**
     * Defaults to true while the key is unset, like getOpenAgain.
     */
    public static boolean getDirectBack(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_DIRECT_BACK, true);
    }

    public static void setDirectBack(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_DIRECT_BACK, status).apply();
    }

    /**
     * Defaults to false, so a fresh install reads as not recording.
     */
    public static boolean getStartRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_START_RECORD, false);
    }

    public static void setShowToucher(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_SHOW_TOUCHER, status).apply();
    }

    public static boolean getShowToucher(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SHOW_TOUCHER, false);
    }

    /**
     * Each setter rewrites only its own key and leaves every other stored value as it is.
     */
    public static void setStopByUser(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_STOP_BY_USER, status).apply();
    }

    public static boolean getStopByUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_STOP_BY_USER, false);
    }

    public static void setScreenStop(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_SCREEN_STOP, status).apply();
    }

    public static boolean getScreenStop(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SCREEN_STOP, false);
    }

    /**
     * Turns the limit on or off; the number of seconds is set through setTimeLimitSeconds.
     */
    public static void setTimeLimit(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_TIME_LIMIT, status).apply();
    }

    /**
     * A true result only switches the limit on; the length comes from getTimeLimitSeconds.
     */
    public static boolean getTimeLimit(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_TIME_LIMIT, false);
    }

    public static void setNotificationStop(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_NOTIFICATION_STOP, status).apply();
    }

    public static boolean getNotificationStop(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_NOTIFICATION_STOP, false);
    }

    public static void setShowTimeRecord(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_SHOW_TIME_RECORD, status).apply();
    }

    public static boolean getShowTimeRecord(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SHOW_TIME_RECORD, false);
    }

    /**
     * The boolean getters in this group all default to false until written.
     */
    public static void setStopOnShake(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_STOP_ON_SHAKE, status).apply();
    }

    public static boolean getStopOnShake(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_STOP_ON_SHAKE, false);
    }

    /**
     * Stores the height as text, the type getResolution reads under KEY_RESOLUTION.
     */
    public static void setResolution(Context context, int height) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Concatenating with an empty string turns the int into decimal text, for example 720
        // becomes "720", because the key is read back with getString.
        prefs.edit().putString(KEY_RESOLUTION, height + "").apply();
    }

    /**
     * Returns "undefined" while the key has never been written.
     */
    public static String
    getResolution(Context context) {
        // A caller that parses the result with Integer.parseInt gets a NumberFormatException on
        // the "undefined" default, so it must check for that value first.
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getString(KEY_RESOLUTION, "undefined");
    }

    public static void setOutputDirectory(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_OUTPUT_DIRECTORY, name).apply();
    }

    public static String getOutputDirectory(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default "defaultOutDir" is returned as plain text; this method does not turn it into
        // a path.
        return prefs.getString(KEY_OUTPUT_DIRECTORY, "defaultOutDir");
    }

    public static void setFps(Context context, int fps) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores the frame rate itself, for example 30; the list position goes through
        // setFpsFallback.
        prefs.edit().putInt(KEY_FPS, fps).apply();
    }

    public static int getFps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default of 30 matches the "30" that getTextFps returns by default.
        return prefs.getInt(KEY_FPS, 30);
    }

    public static void setBitRate(Context context, int bitRate) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Expects bits per second, for example 8000000 for 8 Mbps.
        prefs.edit().putInt(KEY_BIT_RATE, bitRate).apply();
    }

    public static int getBitRate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Default bit rate is 8000000 bits per second, 8 Mbps: the default quality entry (index 1).
        return prefs.getInt(KEY_BIT_RATE, 8000000);
    }

    public static void setOrientation(Context context, int orientation) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores the numeric orientation value, separate from the list index kept by setOrient.
        prefs.edit().putInt(KEY_ORIENTATION, orientation).apply();
    }

    public static int getOrientation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0 while unset.
        return prefs.getInt(KEY_ORIENTATION, 0);
    }

    public static void setTimeLimitSeconds(Context context, int seconds) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores seconds, for example 300 for five minutes.
        prefs.edit().putInt(KEY_SET_TIME_LIMIT, seconds).apply();
    }

    public static int getTimeLimitSeconds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default of 600 seconds is ten minutes.
        return prefs.getInt(KEY_SET_TIME_LIMIT, 600);
    }

    public static void setSortType(Context context, int sortType) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores the sort choice as an int; getSortType returns 3 while the key is unset.
        prefs.edit().putInt(KEY_SORT_TYPE, sortType).apply();
    }

    public static int getSortType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(KEY_SORT_TYPE, 3);
    }

    public static void setSortImage(Context context, int sort) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Kept under its own key, so this sort choice is independent of setSortType.
        prefs.edit().putInt(KEY_SORT_IMAGE, sort).apply();
    }

    public static int getSortImage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getInt(KEY_SORT_IMAGE, 3);
    }

    public static void setTimeLapse(Context context, String speed) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The speed is kept as text, so a caller that needs a number must parse it, for example
        // "1.0" becomes 1.0.
        prefs.edit().putString(KEY_TIME_LAPSE, speed).apply();
    }

    public static String getTimeLapse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default "1.0" is the text form of normal speed.
        return prefs.getString(KEY_TIME_LAPSE, "1.0");
    }

    public static void setIndexRes(Context context, int indexRes) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores a list position, not the resolution itself; setResolution keeps that value.
        prefs.edit().putInt(KEY_INDEX_RES, indexRes).apply();
    }

    public static int getIndexRes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to the first list position, 0.
        return prefs.getInt(KEY_INDEX_RES, 0);
    }

    public static void setIndexQuality(Context context, int indexQuality) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_INDEX_QUALITY, indexQuality).apply();
    }

    public static int getIndexQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default index of 1 is the same default quality entry the bit-rate default refers to.
        return prefs.getInt(KEY_INDEX_QUALITY, 1);
    }

    public static void setFpsFallback(Context context, int indexFps) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The value is written under the string "fps" even though KEY_FPS holds "frame_rate", so
        // the two never overwrite each other.
        prefs.edit().putInt(KEY_FPS_FALLBACK, indexFps).apply();
    }

    /**
     * Reads the list index that setFpsFallback stored, apart from the frame rate of getFps.
     */
    public static int getFpsFallback(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // A default of 3 is a list index, unrelated to the default frame rate of 30 in getFps.
        return prefs.getInt(KEY_FPS_FALLBACK, 3);
    }

    public static void setOrient(Context context, int indexOrient) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putInt(KEY_ORIENT, indexOrient).apply();
    }

    public static int getOrient(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns index 1 while unset, while getOrientation returns 0; the two keys are
        // independent.
        return prefs.getInt(KEY_ORIENT, 1);
    }

    public static void setTextResolution(Context context, String textResolution) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores a label for display; the selected value itself is kept by the index and value
        // keys.
        prefs.edit().putString(KEY_TEXT_RESOLUTION, textResolution).apply();
    }

    public static String getTextResolution(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns the label "720p" until a label has been stored.
        return prefs.getString(KEY_TEXT_RESOLUTION, "720p");
    }

    public static void setTextQuality(Context context, String textQuality) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TEXT_QUALITY, textQuality).apply();
    }

    public static String getTextQuality(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default label is returned exactly as written here.
        return prefs.getString(KEY_TEXT_QUALITY, "8 Mpbs");
    }

    public static void setTextFps(Context context, String textFps) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TEXT_FPS, textFps).apply();
    }

    public static String getTextFps(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The default label "30" matches the default frame rate of getFps.
        return prefs.getString(KEY_TEXT_FPS, "30");
    }

    public static void setTextOrient(Context context, String textOrient) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putString(KEY_TEXT_ORIENT, textOrient).apply();
    }

    public static String getTextOrient(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Reads the default label from the string resources on each call, so it follows the
        // current locale; a label that has been stored does not change with the locale.
        String auto = context.getString(R.string.auto);
        return prefs.getString(KEY_TEXT_ORIENT, auto + "");
    }

    public static float getAspectRatio(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 0f until setAspectRatio has run, so callers cannot tell an unset ratio from a
        // stored 0.
        return prefs.getFloat(KEY_ASPECT_RATIO, 0f);
    }

    /**
     * The Boolean is unboxed for putBoolean, so passing null throws NullPointerException and
     * nothing is written.
     */
    public static void setSound(Context context, Boolean sound) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(KEY_SOUND, sound).apply();
    }

    public static Boolean getSound(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // The primitive result is boxed into a Boolean, defaulting to true.
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public static void setAspectRatio(Context context, float aspectRatio) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        prefs.edit().putFloat(KEY_ASPECT_RATIO, aspectRatio).apply();
    }

    public static void setIsConvertGift(Context context, boolean isConvert) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Defaults to true on read until this setter has stored false.
        prefs.edit().putBoolean(KEY_IS_CONVERT_GIFT, isConvert).apply();
    }

    public static boolean getIsConvertGift(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_IS_CONVERT_GIFT, true);
    }

    public static void setCount(Context context, boolean count) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stores a boolean flag under KEY_COUNT; getCount returns true until it is written.
        prefs.edit().putBoolean(KEY_COUNT, count).apply();
    }

    public static boolean getCount(Context context) {
        SharedPreferences pfs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        return pfs.getBoolean(KEY_COUNT, true);
    }

    public static void setHeight(Context context, int height) {
        SharedPreferences pfs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Stored as an int under KEY_HEIGHT, separate from the text kept under KEY_RESOLUTION.
        pfs.edit().putInt(KEY_HEIGHT, height).apply();
    }

    public static int getHeight(Context context) {
        SharedPreferences pfs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        // Returns 1 while unset.
        return pfs.getInt(KEY_HEIGHT, 1);
    }

    public static void setCountShowAd(Context context, int count) {
        // Goes through getPrefs, which opens the same file as the inline calls, so all accessors
        // share one store.
        getPrefs(context).edit().putInt(KEY_COUNT_SHOW_AD, count).apply();
    }
    public static int getCountShowAd(Context context) {
        // Starts at 0 on a fresh install, since the key is unset.
        return getPrefs(context).getInt(KEY_COUNT_SHOW_AD, 0);
    }


    /**
     * Opens the same private file that every other accessor opens directly.
     */
    private static SharedPreferences getPrefs(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
