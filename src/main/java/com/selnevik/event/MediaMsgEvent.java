package com.selnevik.event;

/** A P2P message of the device (native types 10 and 11). */
public class MediaMsgEvent {
    private String msg;

    public MediaMsgEvent(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
