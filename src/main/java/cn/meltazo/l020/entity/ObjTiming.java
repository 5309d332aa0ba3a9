/*
 * One timed arm/disarm entry, with every field a string as AutoArmDisarm reads and writes it. It
 * has an on flag ("1" means on), two times each paired with an action code, and a weekday mask.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjTiming implements Serializable {

    private String gongnengState;
    /**
     * Four digits, hours then minutes, for example "2130"; AutoArmDisarm cuts it at positions 2
     * and 4, and time2 uses the same form.
     */
    private String time1;
    /**
     * A decimal code that AutoArmDisarm parses with Integer.parseInt and uses as a spinner
     * position; baojingAction2 works the same way.
     */
    private String baojingAction1;
    private String time2;
    private String baojingAction2;
    /**
     * Seven '1'/'0' characters, Monday first.
     */
    private String week;

    public String getGongnengState() {
        return gongnengState;
    }

    public void setGongnengState(String gongnengState) {
        this.gongnengState = gongnengState;
    }

    public String getTime1() {
        return time1;
    }

    public void setTime1(String time1) {
        this.time1 = time1;
    }

    public String getBaojingAction1() {
        return baojingAction1;
    }

    public void setBaojingAction1(String baojingAction1) {
        this.baojingAction1 = baojingAction1;
    }

    public String getTime2() {
        return time2;
    }

    public void setTime2(String time2) {
        this.time2 = time2;
    }

    public String getBaojingAction2() {
        return baojingAction2;
    }

    public void setBaojingAction2(String baojingAction2) {
        this.baojingAction2 = baojingAction2;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
