package com.selnevik.event;

/** P2P state from native (21 or 22). */
public class P2PstatusEvent {
    private int status;

    public P2PstatusEvent(int status) {
        this.status = status;
    }
}
