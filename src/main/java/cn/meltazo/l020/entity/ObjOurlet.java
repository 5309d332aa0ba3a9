/*
 * One accessory. Its number also keys the name saved through CGF, its type code is shown through
 * CGF.getFittingType, and it has a zone. AccessoriesActivity reads and sends lists of these.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjOurlet implements Serializable {

    private String xuhao;
    private String type;
    private String zone;

    public String getXuhao() {
        return xuhao;
    }

    public void setXuhao(String xuhao) {
        this.xuhao = xuhao;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
