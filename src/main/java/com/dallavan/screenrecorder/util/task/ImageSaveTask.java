package com.dallavan.screenrecorder.util.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import com.dallavan.screenrecorder.common.AppConstants;
import com.dallavan.screenrecorder.util.Logger;
import com.dallavan.screenrecorder.util.MediaScanUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Saves the edited image as a PNG under bsRecorder/Screenshots off the main thread, adds it to the
 * media store and reports its path to the Callback on the main thread (null when it could not be
 * written). The screenshots list reloads when the image viewer that hosts the editor returns.
 */
public class ImageSaveTask extends AsyncTask<Void, Void, String> {
    private static final String TAG = "ImageSaveTask";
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
        File folder = new File(Environment.getExternalStorageDirectory() + AppConstants.SCREENSHOT_DIR_PATH);
        folder.mkdirs();
        if (fileName == null) {
            fileName = "Edit_image" + new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date()) + ".png";
        }
        File file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Logger.log(TAG, "Can't write " + file + ": " + e.getMessage());
            return null;
        }
        return file.getAbsolutePath();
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
