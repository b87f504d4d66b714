package com.dallavan.screenrecorder.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.net.URLConnection;

/**
 * Adds a newly written file to the media store, so the videos and screenshots lists, which query
 * it by folder, show it at once. The device's scanner fills in duration and size.
 */
public class MediaScanUtil {

    public static void scanVideo(ContentResolver contentResolver, Context context, String path) {
        addVideoToGallery(contentResolver, context, path);
    }

    public static void addVideoToGallery(ContentResolver contentResolver, Context context, String path) {
        insert(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, "video/mp4");
    }

    public static void addImageToGallery(ContentResolver contentResolver, Context context, String path) {
        insert(contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, URLConnection.guessContentTypeFromName(path));
    }

    private static void insert(ContentResolver contentResolver, Uri uri, String path, String mimeType) {
        File file = new File(path);
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // The title is the name without its extension, as the scanner sets it.
        values.put(MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        contentResolver.insert(uri, values);
    }
}
