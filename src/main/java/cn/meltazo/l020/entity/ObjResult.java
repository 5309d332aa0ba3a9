package cn.meltazo.l020.entity;

import java.io.Serializable;

public class ObjResult implements Serializable {

    // "" until a parser sets it, so callers can compare it after any failed parse
    private String result = "";
    private String listlocation;
    private String dataleng;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getlistlocation() {
        return listlocation;
    }

    public void setlistlocation(String listlocation) {
        this.listlocation = listlocation;
    }

    public String getDataleng() {
        return dataleng;
    }

    public void setDataleng(String dataleng) {
        this.dataleng = dataleng;
    }
}
