/*
 * Holds the fields of an 01 alarm push as strings. HostSubActivity turns the type and the zone,
 * together with the accessory number, into the dialog text and passes the time along with it; id
 * can be set but not read.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjAlarmInfo implements Serializable {

    private String id;
    private String xuhao;
    private String alarmZone;
    private String alarmType;
    private String alarmTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getXuhao() {
        return xuhao;
    }

    public void setXuhao(String xuhao) {
        this.xuhao = xuhao;
    }

    public String getAlarmZone() {
        return alarmZone;
    }

    public void setAlarmZone(String alarmZone) {
        this.alarmZone = alarmZone;
    }

    public String getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(String alarmType) {
        this.alarmType = alarmType;
    }

    public String getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(String alarmTime) {
        this.alarmTime = alarmTime;
    }
}
