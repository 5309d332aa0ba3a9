/*
 * Serializable holder of four strings with plain getters and setters, each null until set. It has
 * the same three fields as ObjWuxianJinghao plus yinliangType, and ObjZhujiData keeps one of
 * these.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjZhujiNeizhiJinghaoData implements Serializable {

    private String gongnengState;
    private String yinliangType;
    private String shifouXiangling;
    private String xianglingTime;

    public String getGongnengState() {
        return gongnengState;
    }

    public void setGongnengState(String gongnengState) {
        this.gongnengState = gongnengState;
    }

    public String getYinliangType() {
        return yinliangType;
    }

    public void setYinliangType(String yinliangType) {
        this.yinliangType = yinliangType;
    }

    public String getShifouXiangling() {
        return shifouXiangling;
    }

    public void setShifouXiangling(String shifouXiangling) {
        this.shifouXiangling = shifouXiangling;
    }

    public String getXianglingTime() {
        return xianglingTime;
    }

    public void setXianglingTime(String xianglingTime) {
        this.xianglingTime = xianglingTime;
    }
}
