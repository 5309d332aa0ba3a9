/*
 * One history record, stored as strings: a history type, an accessory number and an alarm type,
 * with the moment split into year, hour and week parts. showStute is the only int field, so it
 * reads 0 on a new object, while the string fields read null until set.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjHistory implements Serializable {

    private String historyType;
    private String fitNum;
    private String fitAlarmType;
    private String alarmYear;
    private String alarmHour;
    private String alarmWeek;
    private int showStute;

    public String getHistoryType() {
        return historyType;
    }

    public void setHistoryType(String historyType) {
        this.historyType = historyType;
    }

    public String getFitNum() {
        return fitNum;
    }

    public void setFitNum(String fitNum) {
        this.fitNum = fitNum;
    }

    public String getFitAlarmType() {
        return fitAlarmType;
    }

    public void setFitAlarmType(String fitAlarmType) {
        this.fitAlarmType = fitAlarmType;
    }

    public String getAlarmYear() {
        return alarmYear;
    }

    public void setAlarmYear(String alarmYear) {
        this.alarmYear = alarmYear;
    }

    public String getAlarmHour() {
        return alarmHour;
    }

    public void setAlarmHour(String alarmHour) {
        this.alarmHour = alarmHour;
    }

    public String getAlarmWeek() {
        return alarmWeek;
    }

    public void setAlarmWeek(String alarmWeek) {
        this.alarmWeek = alarmWeek;
    }

    public int getShowStute() {
        return showStute;
    }

    public void setShowStute(int showStute) {
        this.showStute = showStute;
    }
}
