package com.selnevik.p70.bean;

import java.io.Serializable;

/**
 * One recorded video of the album: its .png thumbnail path (the .mp4 sits beside it) and the
 * date and time shown for it.
 */
public class AlbumRecord implements Serializable, Comparable<AlbumRecord> {

    private String filePath;
    private String fileName;// yyyyMMdd?HHmmss.png
    private String day;
    private String time;
    private boolean flag;// selected in edit mode

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    /**
     * Newest first. The file name holds the date and time as digits, so it sorts as they do; the
     * shown day does not (it may be d/m/y).
     */
    @Override
    public int compareTo(AlbumRecord another) {
        return another.fileName.compareTo(fileName);
    }
}
