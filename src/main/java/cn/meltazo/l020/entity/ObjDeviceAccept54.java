/*
 * Holds a parsed 54 device reply. id, success type and result can only be written; the mode and an
 * alarm record can be read back. The alarm record has a state, an accessory number, a zone, a
 * type, a flag and a time.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjDeviceAccept54 implements Serializable {

    private String id;
    private String successType;
    private String mode;
    private String result;
    /**
     * The baojing fields below carry the same number, zone, type and time that ObjAlarmInfo holds,
     * plus this state and a flag.
     */
    private String baojingjiechuState;
    private String baojingXuhao;
    private String baojingZone;
    private String baojingType;
    private String baojingFlag;
    private String baojingTime;

    public void setId(String id) {
        this.id = id;
    }

    public void setSuccessType(String successType) {
        this.successType = successType;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getBaojingjiechuState() {
        return baojingjiechuState;
    }

    public void setBaojingjiechuState(String baojingjiechuState) {
        this.baojingjiechuState = baojingjiechuState;
    }

    public String getBaojingXuhao() {
        return baojingXuhao;
    }

    public void setBaojingXuhao(String baojingXuhao) {
        this.baojingXuhao = baojingXuhao;
    }

    public String getBaojingZone() {
        return baojingZone;
    }

    public void setBaojingZone(String baojingZone) {
        this.baojingZone = baojingZone;
    }

    public String getBaojingType() {
        return baojingType;
    }

    public void setBaojingType(String baojingType) {
        this.baojingType = baojingType;
    }

    public String getBaojingFlag() {
        return baojingFlag;
    }

    public void setBaojingFlag(String baojingFlag) {
        this.baojingFlag = baojingFlag;
    }

    public String getBaojingTime() {
        return baojingTime;
    }

    public void setBaojingTime(String baojingTime) {
        this.baojingTime = baojingTime;
    }
}
