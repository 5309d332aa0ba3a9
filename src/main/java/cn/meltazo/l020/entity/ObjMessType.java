/*
 * Holds the reply type that CAccept.get_51 fills in and HostSubActivity passes to on51, such as
 * "04" or "09".
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjMessType implements Serializable {

    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
