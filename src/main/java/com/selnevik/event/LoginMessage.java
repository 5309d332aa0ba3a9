package com.selnevik.event;

/** A device of the list and the MQTT server it reports to. */
public class LoginMessage {
    private String deviceId;
    private String ip;

    public LoginMessage(String deviceId, String ip) {
        this.deviceId = deviceId;
        this.ip = ip;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getIP() {
        return ip;
    }
}
