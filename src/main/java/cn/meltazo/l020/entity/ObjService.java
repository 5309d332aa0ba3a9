/*
 * An ip and port pair; port is an int and reads 0 until set, while ip reads null.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjService implements Serializable {

    private String ip;
    private int port;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
