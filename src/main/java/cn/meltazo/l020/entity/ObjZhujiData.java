/*
 * Serializable holder for one ObjZhujiNeizhiJinghaoData, two time strings and a list of ObjTiming
 * entries. The class only stores values; whatever fills them decides their format.
 */
package cn.meltazo.l020.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjZhujiData implements Serializable {

    // out/entry times stay null until a 51 type-0 reply fills them
    private ObjZhujiNeizhiJinghaoData zhujiNeizhijinhaoData;
    private String outTime;
    private String entryTime;
    /**
     * Starts as an empty list, so getListTiming gives a usable list until setListTiming stores
     * something else.
     */
    private List<ObjTiming> listTiming = new ArrayList<ObjTiming>();

    public ObjZhujiNeizhiJinghaoData getZhujiNeizhijinhaoData() {
        return zhujiNeizhijinhaoData;
    }

    public void setZhujiNeizhijinhaoData(ObjZhujiNeizhiJinghaoData zhujiNeizhijinhaoData) {
        this.zhujiNeizhijinhaoData = zhujiNeizhijinhaoData;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }

    public String getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(String entryTime) {
        this.entryTime = entryTime;
    }

    public List<ObjTiming> getListTiming() {
        return listTiming;
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setListTiming(List<ObjTiming> listTiming) {
        this.listTiming = listTiming;
    }
}
