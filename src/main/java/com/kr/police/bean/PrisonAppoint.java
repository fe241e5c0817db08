/*
 * Serializable holder for one online visit appointment. Its fields cover the person to be visited,
 * the person booking, the notice recipient, up to three ID images, a text status with an int
 * status code, an evaluation and a remark. Each field is reached through a plain getter and setter
 * that store the value unchanged. Nothing is validated or derived, so null strings and 0 ints mean
 * unset.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * 在线预约会见信息
 *
 */
public class PrisonAppoint  implements Serializable{
 //被预约人姓名
    private String zyryxm;
    private String zyryzjhm;//被预约人证件号码
    private String hjfs;//会见方式
    private String status;//状态
    /**
     * The appointment time is kept as a string, so its format is whatever the caller supplies; no
     * parsing happens here.
     */
    private String yyhjsj;//预约会见时间
    private String zcrsjh;//接收通知手机号
    private String zcrxm;//接收通知人姓名
    private String yyrxm;//预约人姓名
    private String yyrzjlx;//预约人证件类型
    private String yyrzjhm;//预约人证件号码
    private String xhgx;//预约人与罪犯关系
    /**
     * These are three fixed image slots rather than a list; each is set on its own and any of them
     * may be null.
     */
    private String yyrzjtp1;//预约人证件图片1
    private String yyrzjtp2;
    private String yyrzjtp3;
    /**
     * time is a separate string from yyhjsj; neither setter touches the other.
     */
    private String time;// 时间
    private int evaluate;//评价
    /**
     * statusCode and status are set independently, so a caller changing one must update the other
     * to keep them consistent.
     */
    private int statusCode;//状态编码
    private String bz;//备注

    /**
     * Returns 0 until set, so an unset evaluation cannot be told apart from a stored 0.
     */
    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZyryxm() {
        return zyryxm;
    }

    public void setZyryxm(String zyryxm) {
        this.zyryxm = zyryxm;
    }

    public String getZyryzjhm() {
        return zyryzjhm;
    }

    public void setZyryzjhm(String zyryzjhm) {
        this.zyryzjhm = zyryzjhm;
    }

    public String getHjfs() {
        return hjfs;
    }

    public void setHjfs(String hjfs) {
        this.hjfs = hjfs;
    }

    public String getYyhjsj() {
        return yyhjsj;
    }

    public void setYyhjsj(String yyhjsj) {
        this.yyhjsj = yyhjsj;
    }

    public String getZcrsjh() {
        return zcrsjh;
    }

    public void setZcrsjh(String zcrsjh) {
        this.zcrsjh = zcrsjh;
    }

    public String getZcrxm() {
        return zcrxm;
    }

    public void setZcrxm(String zcrxm) {
        this.zcrxm = zcrxm;
    }

    public String getYyrxm() {
        return yyrxm;
    }

    public void setYyrxm(String yyrxm) {
        this.yyrxm = yyrxm;
    }

    public String getYyrzjlx() {
        return yyrzjlx;
    }

    public void setYyrzjlx(String yyrzjlx) {
        this.yyrzjlx = yyrzjlx;
    }

    public String getYyrzjhm() {
        return yyrzjhm;
    }

    public void setYyrzjhm(String yyrzjhm) {
        this.yyrzjhm = yyrzjhm;
    }

    public String getXhgx() {
        return xhgx;
    }

    public void setXhgx(String xhgx) {
        this.xhgx = xhgx;
    }

    public String getYyrzjtp1() {
        return yyrzjtp1;
    }

    public void setYyrzjtp1(String yyrzjtp1) {
        this.yyrzjtp1 = yyrzjtp1;
    }

    public String getYyrzjtp2() {
        return yyrzjtp2;
    }

    public void setYyrzjtp2(String yyrzjtp2) {
        this.yyrzjtp2 = yyrzjtp2;
    }

    public String getYyrzjtp3() {
        return yyrzjtp3;
    }

    public void setYyrzjtp3(String yyrzjtp3) {
        this.yyrzjtp3 = yyrzjtp3;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
