package com.dallavan.screenrecorder.util.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dallavan.screenrecorder.util.FileUtils;
import com.dallavan.screenrecorder.util.MediaScanUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the edited image as a PNG under bsRecorder/Screenshots off the main thread, adds it to the
 * media store and reports its path to the Callback on the main thread (null when it could not be
 * written). The screenshots list reloads when the image viewer that hosts the editor returns.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, String> {
    private Activity activity;
    private Bitmap bitmap;
    private String fileName;
    private Callback callback;

    /**
     * A null fileName gives "Edit_image" followed by the current time.
     */
    public ImageSaveTask(Activity activity, Bitmap bitmap, String fileName, Callback callback) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.fileName = fileName;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (fileName == null) {
            fileName = "Edit_image" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".png";
        }
        File file = FileUtils.saveScreenshot(bitmap, fileName);
        return file != null ? file.getAbsolutePath() : null;
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null) {
            MediaScanUtil.addImageToGallery(activity.getContentResolver(), activity, path);
        }
        callback.onSaveCompleted(path);
    }

    public interface Callback {
        void onSaveCompleted(String path);
    }
}
