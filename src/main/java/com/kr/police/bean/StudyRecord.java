/*
 * Serializable record of one study session. Identifiers, text fields, two int study-time counts
 * and two long times sit in private fields behind plain getters and setters. Nothing is computed,
 * so the caller must set each count and time itself and keep them consistent. Unset strings are
 * null, and unset ints and longs are 0.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * describe :学习记录
 */
public class StudyRecord implements Serializable{
    /**
     * The int id and the string recordLsh are separate fields; neither setter derives or checks
     * the other.
     */
    private int id;
    private String recordLsh;
    private String wxUserId; //用户code
    private String courseId; //学习内容id
    private String title;
    private String status; //状态
    private String articleId;
    /**
     * Both counts are ints set independently; the class does not compute syXxsj from sjXxsj or
     * from the start and stop times.
     */
    private int sjXxsj;//实际学习时间
    private int syXxsj;//剩余学习时间
    /**
     * These times are held as long rather than int. The class does not fix their unit, and a stop
     * time of 0 means it was never set.
     */
    private long xxStartSj;//开始学习时间
    private long xxStopSj;//结束学习时间
    private String xxAddress; //学习地址
    /**
     * jd and wd are strings, so any numeric use needs parsing by the reader.
     */
    private String jd;
    private String wd;
    private String xxStartImg;// 打开学习签到界面背景图

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getJd() {
        return jd;
    }

    public void setJd(String jd) {
        this.jd = jd;
    }

    public String getRecordLsh() {
        return recordLsh;
    }

    public void setRecordLsh(String recordLsh) {
        this.recordLsh = recordLsh;
    }

    public int getSjXxsj() {
        return sjXxsj;
    }

    public void setSjXxsj(int sjXxsj) {
        this.sjXxsj = sjXxsj;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSyXxsj() {
        return syXxsj;
    }

    public void setSyXxsj(int syXxsj) {
        this.syXxsj = syXxsj;
    }

    public String getWd() {
        return wd;
    }

    public void setWd(String wd) {
        this.wd = wd;
    }

    public String getWxUserId() {
        return wxUserId;
    }

    public void setWxUserId(String wxUserId) {
        this.wxUserId = wxUserId;
    }

    public String getXxAddress() {
        return xxAddress;
    }

    public void setXxAddress(String xxAddress) {
        this.xxAddress = xxAddress;
    }

    public String getXxStartImg() {
        return xxStartImg;
    }

    public void setXxStartImg(String xxStartImg) {
        this.xxStartImg = xxStartImg;
    }

    public long getXxStartSj() {
        return xxStartSj;
    }

    public void setXxStartSj(long xxStartSj) {
        this.xxStartSj = xxStartSj;
    }

    public long getXxStopSj() {
        return xxStopSj;
    }

    public void setXxStopSj(long xxStopSj) {
        this.xxStopSj = xxStopSj;
    }
}
