/*
 * Holds ssid and pass with getters only; none of its own methods sets them.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjLogin implements Serializable {

    private String ssid;
    private String pass;

    public String getSsid() {
        return ssid;
    }

    public String getPass() {
        return pass;
    }
}
