package com.selnevik.event;

/** An alarm of a device while the app is in the background: PushMsgService notifies it. */
public class OnNotificationPushMsgEvent {
    private String deviceId;
    private String time;
    private String name;

    public OnNotificationPushMsgEvent(String deviceId, String time, String name) {
        this.deviceId = deviceId;
        this.time = time;
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTime() {
        return time;
    }

    public String getName() {
        return name;
    }
}
