package com.selnevik.p70;

import java.io.Serializable;

/**
 * One network of the device's Wi-Fi scan.
 */
public class IP116sSSIDInfoSeri implements Serializable {

    private String wifiSsid;
    private int wifiSingnal;// rssi, 0 when the device sent none
    private String wifiAuthMode;// e.g. "NONE", "WPA2"

    public String getWifiSsid() {
        return wifiSsid;
    }

    public void setWifiSsid(String wifiSsid) {
        this.wifiSsid = wifiSsid;
    }

    public int getWifiSingnal() {
        return wifiSingnal;
    }

    public void setWifiSingnal(int wifiSingnal) {
        this.wifiSingnal = wifiSingnal;
    }

    public String getWifiAuthMode() {
        return wifiAuthMode;
    }

    public void setWifiAuthMode(String wifiAuthMode) {
        this.wifiAuthMode = wifiAuthMode;
    }
}
