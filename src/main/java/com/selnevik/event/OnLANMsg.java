package com.selnevik.event;

/** A device message that came over the LAN, routed like an MQTT message. */
public class OnLANMsg {
    private String topic;
    private String msg;

    public OnLANMsg(String topic, String msg) {
        this.topic = topic;
        this.msg = msg;
    }

    public String getTopic() {
        return topic;
    }

    public String getMsg() {
        return msg;
    }
}
