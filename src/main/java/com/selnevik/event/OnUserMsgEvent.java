package com.selnevik.event;

/** A message on the user topic, e.g. "acc_login" (another login of this account). */
public class OnUserMsgEvent {
    private String message;

    public OnUserMsgEvent(String message) {
        this.message = message;
    }
}
