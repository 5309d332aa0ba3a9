package com.selnevik.event;

/** An MQTT message (native code 0): call is the topic, jsonstr the payload. */
public class OnMessageCallbackDIB {
    private String id;
    private String clientId;
    private String topic;
    private String msg;

    public OnMessageCallbackDIB(String id, String clientId, String call, String jsonstr) {
        this.id = id;
        this.clientId = clientId;
        this.topic = call;
        this.msg = jsonstr;
    }

    public String getTopic() {
        return topic;
    }

    public String getMsg() {
        return msg;
    }
}
