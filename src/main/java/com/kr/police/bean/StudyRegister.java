/*
 * Serializable holder for one study registration. The fields have no access modifier, so classes
 * in com.kr.police.bean can read and write them directly, bypassing the getters and setters. Those
 * accessors only return and store values. Unset fields are null.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * 学习登记信息
 *
 */
public class StudyRegister implements Serializable {
    String wxUserId;//微信登录人ID
    String wxUserName;
    String mobi;//电话
    /**
     * sfzmhm is stored as given; no format check runs.
     */
    String sfzmhm;
    /**
     * driversSchool and driversSchoolName are set separately; nothing here looks one up from the
     * other.
     */
    String driversSchool;//驾校
    String driversSchoolName;//驾校名称
    String img1;//人脸url

    public String getWxUserId() {
        return wxUserId;
    }

    public void setWxUserId(String wxUserId) {
        this.wxUserId = wxUserId;
    }

    public String getWxUserName() {
        return wxUserName;
    }

    public void setWxUserName(String wxUserName) {
        this.wxUserName = wxUserName;
    }

    public String getMobi() {
        return mobi;
    }

    public void setMobi(String mobi) {
        this.mobi = mobi;
    }

    public String getSfzmhm() {
        return sfzmhm;
    }

    public void setSfzmhm(String sfzmhm) {
        this.sfzmhm = sfzmhm;
    }

    public String getDriversSchool() {
        return driversSchool;
    }

    public void setDriversSchool(String driversSchool) {
        this.driversSchool = driversSchool;
    }

    public String getDriversSchoolName() {
        return driversSchoolName;
    }

    public void setDriversSchoolName(String driversSchoolName) {
        this.driversSchoolName = driversSchoolName;
    }

    public String getImg1() {
        return img1;
    }

    public void setImg1(String img1) {
        this.img1 = img1;
    }
}
