/*
 * Carries the client id, call string and status of one connect callback, fixed at construction,
 * with no getters exposing them.
 */
package com.selnevik.event;

/** An MQTT client connected (native code 1). */
public class OnConnectCallbackDIB {
    private String id;
    private String call;
    private int status;

    public OnConnectCallbackDIB(String id, String call, int status) {
        this.id = id;
        this.call = call;
        this.status = status;
    }
}
