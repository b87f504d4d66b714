package com.dallavan.screenrecorder.data;

/**
 * One audio track from the media store: id, title, file path and duration in milliseconds, plus
 * whether it is the row currently chosen in the song list.
 */
public class MusicData {
    public boolean selected;
    private String id;
    private String title;
    private String path;
    private long duration;

    public MusicData(String id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }
}
