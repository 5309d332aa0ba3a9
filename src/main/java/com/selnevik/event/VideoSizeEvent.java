package com.selnevik.event;

/** The decoded video size and the cut size. */
public class VideoSizeEvent {
    private int width;
    private int height;
    private int w;
    private int h;

    public VideoSizeEvent(int width, int height, int w, int h) {
        this.width = width;
        this.height = height;
        this.w = w;
        this.h = h;
    }
}
