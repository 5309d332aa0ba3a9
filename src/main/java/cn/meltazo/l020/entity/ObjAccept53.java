/*
 * Holds an id and a mode from a reply; only the mode can be read back, since id has a setter and
 * no getter.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjAccept53 implements Serializable {

    private String id;
    private String mode;

    public void setId(String id) {
        this.id = id;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
}
