package com.kr.police.bean;

/**
 * One of the user's visa or permit applications in the list: its type ("Visa", "Stay",
 * "Residence" or "Free") and the day it was made, in seconds since 1970.
 */
public class ForeignerApplyListBean {
    private int id;
    private String applyType;
    private long applyDate;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public long getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(long applyDate) {
        this.applyDate = applyDate;
    }
}
