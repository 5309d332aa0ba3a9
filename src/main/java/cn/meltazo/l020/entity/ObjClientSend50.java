/*
 * A parsed 50 reply; HostSubActivity saves getIp as the intranet address and sends the last
 * request again. id and online can be set but not read.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjClientSend50 implements Serializable {

    private String id;
    private String ip;
    private String online;

    public void setId(String id) {
        this.id = id;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
