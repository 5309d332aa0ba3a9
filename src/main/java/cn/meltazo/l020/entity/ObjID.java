/*
 * Holds one id string, which is null until setId is called.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjID implements Serializable {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
