package com.selnevik.event;

/** An MQTT client disconnected (native code 2). */
public class OnDisconnectCallbackDIB {
    private String id;
    private String call;

    public OnDisconnectCallbackDIB(String id, String call) {
        this.id = id;
        this.call = call;
    }
}
