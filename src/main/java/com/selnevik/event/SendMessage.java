/*
 * Pair of target device id and message body, both set once in the constructor and read only
 * through the getters.
 */
package com.selnevik.event;

/** A message PushMsgService publishes to a device. */
public class SendMessage {
    private String deviceId;
    private String body;

    public SendMessage(String deviceId, String body) {
        this.deviceId = deviceId;
        this.body = body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBody() {
        return body;
    }
}
