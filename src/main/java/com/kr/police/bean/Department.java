/*
 * Holds one office's contact and map data as plain string fields. Nothing here checks or converts
 * the values, and the map point stays unparsed text. Being Serializable, a whole Department can be
 * put into an Intent or Bundle extra.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * An office where business is handled: name, address, phone, summary, and its point on the map as
 * "longitude,latitude".
 */
public class Department implements Serializable {
    private String title;
    private String address;
    private String phoneNumber;
    private String zhaiyao;
    /**
     * Nothing here splits this string. A caller splits it at the comma: "120.1,30.2" gives
     * longitude 120.1 and latitude 30.2.
     */
    private String dt_point;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public void setZhaiyao(String zhaiyao) {
        this.zhaiyao = zhaiyao;
    }

    public String getDt_point() {
        return dt_point;
    }

    public void setDt_point(String dt_point) {
        this.dt_point = dt_point;
    }
}
