package com.selnevik.event;

/** Player state from native, or 1000 when the motion guide is skipped. */
public class PlayerEvent {
    private int code;

    public PlayerEvent(int code) {
        this.code = code;
    }
}
