package com.selnevik.event;

/** A device message for the current IP116 device. */
public class ResponseMessageIP116Event {
    private String uid;
    private String msg;

    public ResponseMessageIP116Event(String uid, String msg) {
        this.uid = uid;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
