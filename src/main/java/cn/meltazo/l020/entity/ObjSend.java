/*
 * Holds device id, current time, MAC address, user id and Wi-Fi password as strings. The first
 * three can be read back; the user id and the password can only be set.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjSend implements Serializable {

    private String shebeiid;
    /**
     * Kept as whatever string the caller supplies; nothing here parses it.
     */
    private String currentTime;
    private String macAddress;
    private String userid;
    private String wifiPass;

    public String getShebeiid() {
        return shebeiid;
    }

    public void setShebeiid(String shebeiid) {
        this.shebeiid = shebeiid;
    }

    public String getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(String currentTime) {
        this.currentTime = currentTime;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setWifiPass(String wifiPass) {
        this.wifiPass = wifiPass;
    }
}
