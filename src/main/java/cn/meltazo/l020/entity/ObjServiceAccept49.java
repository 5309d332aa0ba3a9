/*
 * Fields of a parsed 49 reply. Only weiID has a getter, so result, ip and online are stored but
 * cannot be read through this class.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjServiceAccept49 implements Serializable {

    private String weiID;
    private String result;
    private String ip;
    private String online;

    public String getWeiID() {
        return weiID;
    }

    public void setWeiID(String weiID) {
        this.weiID = weiID;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
