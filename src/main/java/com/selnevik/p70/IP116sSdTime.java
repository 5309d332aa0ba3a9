package com.selnevik.p70;

import java.io.Serializable;

/**
 * One entry of the device's SD-card recording list.
 */
public class IP116sSdTime implements Serializable {

    private int time;
    private String recdType;// "01" or "02"

    public void setTime(int time) {
        this.time = time;
    }

    public void setRecdType(String recdType) {
        this.recdType = recdType;
    }
}
