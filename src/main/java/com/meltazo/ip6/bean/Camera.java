package com.meltazo.ip6.bean;

import java.io.Serializable;

/**
 * An IP6 camera: its TUTK UID and view password, and the open IOTC session and AV channel
 * (negative = none).
 */
public class Camera implements Serializable {

    private String deviceId;
    private String devicePassword;
    private int sessionId = -1;
    private int avChannel = -1;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePassword() {
        return devicePassword;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getAvChannel() {
        return avChannel;
    }

    public void setAvChannel(int avChannel) {
        this.avChannel = avChannel;
    }
}
