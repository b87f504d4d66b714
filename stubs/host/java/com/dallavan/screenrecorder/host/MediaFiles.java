/*
 * Stand-in for what a phone's media framework reads from a media file (duration, size, rotation,
 * tags, frames): here Debian's ffprobe and ffmpeg read the real file. Used by the host shadows and
 * the media store stand-in only, under Robolectric.
 */
package com.dallavan.screenrecorder.host;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * What ffprobe finds in a file, and a frame of it through ffmpeg. probe gives null for a file
 * that is missing or that ffprobe can't read as media.
 */
public class MediaFiles {

    public long duration;
    public int width;
    public int height;
    public int rotation;
    public long bitRate;
    public boolean hasVideo;
    public boolean hasAudio;
    public String title;
    public String artist;
    public String album;

    public static MediaFiles probe(String path) {
        if (!new File(path).canRead()) {
            return null;
        }
        String out = run("ffprobe", "-v", "error", "-of", "json", "-show_entries",
                "format=duration,bit_rate:format_tags=title,artist,album"
                        + ":stream=codec_type,width,height:stream_tags=rotate"
                        + ":stream_disposition=attached_pic:stream_side_data=rotation", path);
        if (out == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(out);
            JSONArray streams = json.optJSONArray("streams");
            if (streams == null || streams.length() == 0) {
                return null;
            }
            MediaFiles info = new MediaFiles();
            JSONObject format = json.optJSONObject("format");
            if (format != null) {
                info.duration = Math.round(format.optDouble("duration", 0) * 1000);
                info.bitRate = format.optLong("bit_rate", 0);
                JSONObject tags = format.optJSONObject("tags");
                if (tags != null) {
                    info.title = tags.optString("title", null);
                    info.artist = tags.optString("artist", null);
                    info.album = tags.optString("album", null);
                }
            }
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.getJSONObject(i);
                JSONObject disposition = stream.optJSONObject("disposition");
                // Cover art of a song is a picture stream, not video.
                if ("video".equals(stream.optString("codec_type"))
                        && (disposition == null || disposition.optInt("attached_pic") == 0)) {
                    if (!info.hasVideo) {
                        info.hasVideo = true;
                        info.width = stream.optInt("width");
                        info.height = stream.optInt("height");
                        info.rotation = rotation(stream);
                    }
                } else if ("audio".equals(stream.optString("codec_type"))) {
                    info.hasAudio = true;
                }
            }
            return info;
        } catch (Exception e) {
            return null;
        }
    }

    // Clockwise degrees, as the phone reports them: the rotate tag, else the display matrix
    // (which ffprobe gives counter-clockwise).
    private static int rotation(JSONObject stream) {
        JSONObject tags = stream.optJSONObject("tags");
        if (tags != null && tags.has("rotate")) {
            return tags.optInt("rotate");
        }
        JSONArray sideData = stream.optJSONArray("side_data_list");
        if (sideData != null) {
            for (int i = 0; i < sideData.length(); i++) {
                JSONObject data = sideData.optJSONObject(i);
                if (data != null && data.has("rotation")) {
                    return ((-data.optInt("rotation")) % 360 + 360) % 360;
                }
            }
        }
        return 0;
    }

    /**
     * The frame at timeUs (a negative time means the first frame), scaled to width x height when
     * both are positive; null when the file has no frame there.
     */
    public static Bitmap frame(String path, long timeUs, int width, int height) {
        try {
            File png = File.createTempFile("frame", ".png");
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-v", "error", "-y",
                    "-ss", String.format(Locale.US, "%.3f", Math.max(timeUs, 0) / 1000000.0),
                    "-i", path, "-frames:v", "1"));
            if (width > 0 && height > 0) {
                command.addAll(Arrays.asList("-vf", "scale=" + width + ":" + height));
            }
            command.addAll(Arrays.asList("-f", "image2", "-c:v", "png", png.getPath()));
            Bitmap bitmap = null;
            if (run(command.toArray(new String[0])) != null && png.length() > 0) {
                // Read here: decodeFile closes its stream through a path that needs java.io
                // opened to Robolectric in NATIVE graphics.
                byte[] bytes = Files.readAllBytes(png.toPath());
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            png.delete();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    /** The file behind a file:// uri, a plain path or a media store uri; null for others. */
    public static String path(Context context, Uri uri) {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (MediaStore.AUTHORITY.equals(uri.getAuthority())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            }
        }
        return null;
    }

    /** The file behind an open descriptor, as /proc names it; null for one that is no file. */
    public static String path(FileDescriptor fd) {
        try {
            String file = Files.readSymbolicLink(Paths.get("/proc/self/fd/"
                    + ReflectionHelpers.<Integer>getField(fd, "fd"))).toString();
            return file.startsWith("/") ? file : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** The mime type a phone gives a file of this name; null when it knows none. */
    public static String mimeType(String path) {
        String name = path.toLowerCase(Locale.US);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        switch (extension) {
            case "mp4":
                return "video/mp4";
            case "3gp":
                return "video/3gpp";
            case "webm":
                return "video/webm";
            case "mkv":
                return "video/x-matroska";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "gif":
                return "image/gif";
            case "webp":
                return "image/webp";
            case "mp3":
                return "audio/mpeg";
            case "m4a":
                return "audio/mp4";
            case "aac":
                return "audio/aac";
            case "wav":
                return "audio/x-wav";
            case "ogg":
                return "audio/ogg";
            default:
                return null;
        }
    }

    /** Runs a command; its standard output, or null when it can't start or exits with an error. */
    public static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command)
                    .redirectInput(new File("/dev/null"))
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = process.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return process.waitFor() == 0 ? out.toString("UTF-8") : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
