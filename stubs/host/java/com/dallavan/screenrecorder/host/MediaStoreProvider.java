/*
 * Stand-in for the phone's media store (the provider behind content://media), which Robolectric
 * lacks: registered on authority "media" by HostStandIns.install, under Robolectric only.
 */
package com.dallavan.screenrecorder.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One SQLite table of files, as on the phone, answering content://media/VOLUME/video/media,
 * .../images/media, .../audio/media and .../file, each with an optional row id. Selections,
 * their arguments and sort orders are used as given. An insert fills in what the phone's scanner
 * reads from the file when the values don't say it; an insert without a path gets one in the
 * collection's standard folder, which openFile then writes.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " _data TEXT, _display_name TEXT, title TEXT, _size INTEGER,"
                        + " mime_type TEXT, media_type INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, duration INTEGER, width INTEGER, height INTEGER,"
                        + " resolution TEXT, orientation INTEGER, artist TEXT, album TEXT,"
                        + " album_id INTEGER, is_music INTEGER, is_pending INTEGER DEFAULT 0,"
                        + " relative_path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    @Override
    public void shutdown() {
        db.close();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        List<String> args = new ArrayList<>();
        Cursor cursor = db.query(TABLE, projection, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // A collection uri gives null here, while the phone's media store answers it with a
        // directory type such as vnd.android.cursor.dir/video.
        if (uri.equals(collection(uri))) {
            return null;
        }
        try (Cursor cursor = query(uri, new String[]{FileColumns.MIME_TYPE}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int mediaType = mediaType(uri);
        if (mediaType == FileColumns.MEDIA_TYPE_NONE && row.containsKey(FileColumns.MEDIA_TYPE)) {
            mediaType = row.getAsInteger(FileColumns.MEDIA_TYPE);
        }
        String data = row.getAsString(FileColumns.DATA);
        if (data == null) {
            data = newPath(mediaType, row);
            row.put(FileColumns.DATA, data);
        }
        ContentValues scanned = scanned(new File(data), row.getAsString(FileColumns.MIME_TYPE));
        for (String key : row.keySet()) {
            scanned.remove(key);
        }
        row.putAll(scanned);
        if (mediaType == FileColumns.MEDIA_TYPE_NONE) {
            mediaType = mediaType(row.getAsString(FileColumns.MIME_TYPE));
        }
        row.put(FileColumns.MEDIA_TYPE, mediaType);
        long id = db.insert(TABLE, null, row);
        if (id < 0) {
            return null;
        }
        Uri inserted = ContentUris.withAppendedId(collection(uri), id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    /**
     * Only the row changes here: no file on disk is renamed, moved or rescanned, whatever columns
     * the values set.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = db.update(TABLE, values, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * Rows are removed, but the files at their _data paths stay on disk, where deleting an item
     * from the phone's media store deletes its file too.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        int count = db.delete(TABLE, where(uri, selection, selectionArgs, args),
                args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        try (Cursor cursor = query(uri, new String[]{FileColumns.DATA}, null, null, null)) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(0);
            }
        }
        if (data == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        return ParcelFileDescriptor.open(new File(data), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * What the phone's scanner does for MediaScannerConnection.scanFile: adds an existing file to
     * the media store, or refreshes the row that already has its path. Gives the row's uri, or
     * null for a missing file.
     */
    public static Uri scan(Context context, String path, String mimeType) {
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        if (mimeType == null) {
            mimeType = MediaFiles.mimeType(path);
        }
        Uri collection = collection(mediaType(mimeType));
        try (Cursor cursor = resolver.query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL),
                new String[]{FileColumns._ID}, FileColumns.DATA + "=?", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Uri uri = ContentUris.withAppendedId(collection, cursor.getLong(0));
                ContentValues values = scanned(file, mimeType);
                values.remove(FileColumns.DATE_ADDED);
                resolver.update(uri, values, null, null);
                return uri;
            }
        }
        ContentValues values = new ContentValues();
        values.put(FileColumns.DATA, path);
        values.put(FileColumns.MIME_TYPE, mimeType);
        return resolver.insert(collection, values);
    }

    // The columns the phone's scanner reads from the file itself.
    private static ContentValues scanned(File file, String mimeType) {
        ContentValues values = new ContentValues();
        String name = file.getName();
        values.put(FileColumns.DISPLAY_NAME, name);
        values.put(FileColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        values.put(FileColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        if (mimeType == null) {
            mimeType = MediaFiles.mimeType(file.getPath());
        }
        if (mimeType != null) {
            values.put(FileColumns.MIME_TYPE, mimeType);
        }
        if (!file.exists()) {
            return values;
        }
        values.put(FileColumns.SIZE, file.length());
        values.put(FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
        int mediaType = mediaType(mimeType);
        MediaFiles info = mediaType == FileColumns.MEDIA_TYPE_NONE ? null : MediaFiles.probe(file.getPath());
        if (info == null) {
            return values;
        }
        if (info.title != null) {
            values.put(FileColumns.TITLE, info.title);
        }
        if (info.hasVideo) {
            values.put(MediaStore.MediaColumns.WIDTH, info.width);
            values.put(MediaStore.MediaColumns.HEIGHT, info.height);
            values.put(MediaStore.MediaColumns.RESOLUTION, info.width + "x" + info.height);
            values.put(MediaStore.MediaColumns.ORIENTATION, info.rotation);
        }
        if (mediaType == FileColumns.MEDIA_TYPE_VIDEO || mediaType == FileColumns.MEDIA_TYPE_AUDIO) {
            values.put(MediaStore.MediaColumns.DURATION, info.duration);
            values.put(MediaStore.MediaColumns.ARTIST, info.artist != null ? info.artist : MediaStore.UNKNOWN_STRING);
            values.put(MediaStore.MediaColumns.ALBUM, info.album != null ? info.album : MediaStore.UNKNOWN_STRING);
        }
        if (mediaType == FileColumns.MEDIA_TYPE_AUDIO) {
            // Every audio file is marked as music here, where the phone's scanner leaves files in
            // folders such as Ringtones, Alarms or Notifications unmarked.
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, 1);
        }
        return values;
    }

    // A new file's path: the relative path or the collection's standard folder, then the display
    // name, made unique as the phone does.
    private static String newPath(int mediaType, ContentValues row) {
        String folder = row.getAsString(FileColumns.RELATIVE_PATH);
        if (folder == null) {
            folder = mediaType == FileColumns.MEDIA_TYPE_IMAGE ? Environment.DIRECTORY_PICTURES
                    : mediaType == FileColumns.MEDIA_TYPE_VIDEO ? Environment.DIRECTORY_MOVIES
                    : mediaType == FileColumns.MEDIA_TYPE_AUDIO ? Environment.DIRECTORY_MUSIC
                    : Environment.DIRECTORY_DOWNLOADS;
        }
        String name = row.getAsString(FileColumns.DISPLAY_NAME);
        String mimeType = row.getAsString(FileColumns.MIME_TYPE);
        String extension = mimeType == null ? ""
                : "." + mimeType.substring(mimeType.indexOf('/') + 1).replace("jpeg", "jpg");
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        if (name.contains(".")) {
            extension = name.substring(name.lastIndexOf('.'));
            name = name.substring(0, name.lastIndexOf('.'));
        }
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + " (" + i + ")" + extension);
        }
        return file.getPath();
    }

    // The uri's own conditions (media type, row id) joined to the caller's, as parameters.
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        List<String> conditions = new ArrayList<>();
        if (selection != null && !selection.isEmpty()) {
            conditions.add("(" + selection + ")");
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        int mediaType = mediaType(uri);
        if (mediaType != FileColumns.MEDIA_TYPE_NONE) {
            conditions.add(FileColumns.MEDIA_TYPE + "=?");
            args.add(String.valueOf(mediaType));
        }
        if (!uri.equals(collection(uri))) {
            conditions.add(FileColumns._ID + "=?");
            args.add(String.valueOf(ContentUris.parseId(uri)));
        }
        return conditions.isEmpty() ? null : String.join(" AND ", conditions);
    }

    // content://media/VOLUME/video/media, .../images/media, .../audio/media or .../file.
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "";
        switch (kind) {
            case "video":
                return FileColumns.MEDIA_TYPE_VIDEO;
            case "images":
                return FileColumns.MEDIA_TYPE_IMAGE;
            case "audio":
                return FileColumns.MEDIA_TYPE_AUDIO;
            case "file":
                return FileColumns.MEDIA_TYPE_NONE;
            // Any other collection throws, among them .../downloads and .../audio/albums, which
            // the phone's media store serves.
            default:
                throw new UnsupportedOperationException("Unknown uri " + uri);
        }
    }

    private static int mediaType(String mimeType) {
        if (mimeType == null) {
            return FileColumns.MEDIA_TYPE_NONE;
        }
        if (mimeType.startsWith("video/")) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        }
        if (mimeType.startsWith("image/")) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        }
        if (mimeType.startsWith("audio/")) {
            return FileColumns.MEDIA_TYPE_AUDIO;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }

    // The uri without its row id.
    private static Uri collection(Uri uri) {
        List<String> segments = uri.getPathSegments();
        int length = segments.get(1).equals("file") ? 2 : 3;
        Uri.Builder builder = uri.buildUpon().path(null);
        for (String segment : segments.subList(0, Math.min(length, segments.size()))) {
            builder.appendPath(segment);
        }
        return builder.build();
    }

    private static Uri collection(int mediaType) {
        String volume = MediaStore.VOLUME_EXTERNAL;
        switch (mediaType) {
            case FileColumns.MEDIA_TYPE_VIDEO:
                return MediaStore.Video.Media.getContentUri(volume);
            case FileColumns.MEDIA_TYPE_IMAGE:
                return MediaStore.Images.Media.getContentUri(volume);
            case FileColumns.MEDIA_TYPE_AUDIO:
                return MediaStore.Audio.Media.getContentUri(volume);
            default:
                return MediaStore.Files.getContentUri(volume);
        }
    }
}
