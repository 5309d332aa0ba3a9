/*
 * Holds only an id, which can be set but not read back.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjServiceAccept55 implements Serializable {

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
