/*
 * Serializable value bean for one device of the user's list, filled through setters and read
 * through getters. Its fields carry no checks, so any int or string a caller sets is kept as
 * given.
 */
package com.selnevik.database;

import java.io.Serializable;

/** One device of the user's list, as the device-list reply gives it. */
public class Account implements Serializable {

    private String gid;
    private String nickName;
    private String model;
    /**
     * Starts at -1, which by the codes below counts as connecting until a status is set.
     */
    private int online = -1;// 1 online, 0 offline, other: connecting
    private int auth;// 0 own device, 1 shared, 2 shared until authEnd
    private String authEnd;// yyyy-MM-dd, last day of a date-limited share
    private boolean p2pConnect;
    private int mqttStatus;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public String getAuthEnd() {
        return authEnd;
    }

    public void setAuthEnd(String authEnd) {
        this.authEnd = authEnd;
    }

    public boolean isP2PConnect() {
        return p2pConnect;
    }

    public void setP2PConnect(boolean p2pConnect) {
        this.p2pConnect = p2pConnect;
    }

    public void setMqttStatus(int mqttStatus) {
        this.mqttStatus = mqttStatus;
    }
}
