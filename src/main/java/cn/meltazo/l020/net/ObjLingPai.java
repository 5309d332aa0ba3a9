/*
 * A serializable holder for three strings, userid, lauguage and channedid, each with a plain
 * getter and setter; nothing is checked or derived, and unset fields stay null.
 */
package cn.meltazo.l020.net;

import java.io.Serializable;

public class ObjLingPai implements Serializable {

    private String userid;
    private String lauguage;// 语言
    private String channedid;

    public String getChannedid() {
        return channedid;
    }

    public void setChannedid(String channedid) {
        this.channedid = channedid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getLauguage() {
        return lauguage;
    }

    public void setLauguage(String lauguage) {
        this.lauguage = lauguage;
    }
}
