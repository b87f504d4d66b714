/*
 * Holds one video's name, path, file, resolution, size and date, plus a checked flag for list
 * selection. Instances sort by date in ascending order, so both sides of a comparison need a date.
 * Only the first and third constructors set one; the second leaves it null. compareTo casts its
 * argument, so a sort that mixes in other types throws ClassCastException.
 */
package com.dallavan.screenrecorder.model;

import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;

public class VideoItem implements Comparable {

    private boolean selected = false;
    private String name;
    private String filePath;
    private String resolution;
    private File file;
    private long size;
    private long duration;
    private Date date;
    private Bitmap thumbnail;
    /**
     * Public and also changed through setChecked; it is separate from selected, which only the
     * third constructor sets.
     */
    public boolean checked = false;

    @Override
    public int compareTo(Object o) {
        return compareDate((VideoItem) o);
    }

    public VideoItem(String name, File file, String resolution, long size, String filePath, Date date ) {
        this.name = name;
        this.file = file;
        this.date = date;
        this.resolution = resolution;
        this.size = size;
        this.filePath = filePath;
    }

    public VideoItem(String name, String resolution, long size, String filePath) {
        this.name = name;
        this.resolution = resolution;
        this.size = size;
        this.filePath = filePath;
    }

    /**
     * Sets only the selection flag and the date, leaving name, path and size empty, yet such an
     * item can still be compared by date.
     */
    public VideoItem(boolean selected, Date date) {
        this.selected = selected;
        this.date = date;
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
        return size;
    }

    public String getResolution() {
        return resolution;
    }

    public long getDuration() {
        return duration;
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

    public int compareDate(VideoItem videoItem) {
        return this.getDate().compareTo(videoItem.getDate());

    }
    /**
     * Drops the File reference but keeps the path string, so getFile returns null afterwards.
     */
    public void clearFile() {
        this.file = null;
    }
}
