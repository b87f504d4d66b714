package com.dallavan.screenrecorder.model;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

/**
 * Video entry from a media query: getSize returns fileSize and getDuration returns the size field.
 * The last constructor argument is the date added in milliseconds, as the videos query passes it.
 */
public class VideoFileInfo implements Comparable {

    private boolean selected = false;
    private String name;
    private String filePath;
    private String resolution;
    private File file;
    private long size;
    private long duration;
    private long fileSize;
    private String dateAdded;
    private Date date;
    private Bitmap thumbnail;
    public boolean checked = false;

    @Override
    public int compareTo(Object o) {
        // Sorts by the date added, which the constructor reads from its last argument.
        return compareDate((VideoFileInfo) o);
    }

    public VideoFileInfo(String name,  long size, String filePath, String resolution, long fileSize, String dateAdded ) {
        this.name = name;
        this.size = size;
        this.filePath = filePath;
        this.resolution = resolution;
        this.fileSize = fileSize;
        this.dateAdded = dateAdded;
        this.date = new Date(Long.parseLong(dateAdded));
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return fileSize;
    }

    public String getResolution() {
        return resolution;
    }

    public long getDuration() {
        return size;
    }

    public File getFile() {
        return file;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public Date getDate() {
        return this.date;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int compareDate(VideoFileInfo videoItem) {
        return this.getDate().compareTo(videoItem.getDate());

    }

}
