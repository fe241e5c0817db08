/*
 * Mutable, serializable holder for one alarm record. Every field is private and is reached only
 * through a getter that returns it and a setter that stores the argument unchanged. Nothing is
 * validated, trimmed or derived. String fields stay null and the four int fields stay 0 until
 * their setter runs, so readers must treat null text as absent and cannot tell an unset int from a
 * stored 0. No serialVersionUID is declared, so Java derives one from the class shape, and adding,
 * removing or retyping a field changes it.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * 报警记录
 *
 */
public class CallPoliceInfo implements Serializable {
    /**
     * sblx and bacs carry the same label in their comments but are separate fields; setting one
     * leaves the other untouched.
     */
    private String sblx;//案件类型
    private String ajsj;//报警时间
    private String afcs;//地点
    private String dizhi110;//位置
    private String bacs;//案件类型
    private String badz;//案件地址
    private String bjzt;//状态 处理结果
    private String bjnr;//受理内容
    private String bjrxm;//报案人
    private String sfzhm;//报警证件号码
    private String xingbie;//性别 证件类型
    private String lxdh110;//电话
    private String dzyj;// 电子邮件
    private String qtlxfs;// 其他联系方式
    /**
     * Photos are kept in four separate slots rather than a list; each is set on its own and any of
     * them may be null.
     */
    private String zhaopian1;//照片1
    private String zhaopian2;
    private String zhaopian3;
    private String zhaopian4;
    private String luyin;// 语音地址
    private String shipin;//视频地址
    /**
     * status holds text and statusCode holds an int; neither setter updates the other, so a caller
     * changing one must keep both in step itself.
     */
    private String status;//状态
    private String time;// 时间
    private String reply;
    /**
     * Defaults to 0 when never set, the same as evaluate and statusCode.
     */
    private int dealResult;
    private int evaluate;//评价
    private int statusCode; // 状态码

    public int getDealResult() {
        return dealResult;
    }

    /**
     * Stores any int, including negative values; no range is checked here.
     */
    public void setDealResult(int dealResult) {
        this.dealResult = dealResult;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public int getEvaluate() {
        return evaluate;
    }

    /**
     * Accepts any int; what the values mean is left to the code that reads them.
     */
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

    public String getSblx() {
        return sblx;
    }

    public void setSblx(String sblx) {
        this.sblx = sblx;
    }

    public String getAjsj() {
        return ajsj;
    }

    public void setAjsj(String ajsj) {
        this.ajsj = ajsj;
    }

    public String getAfcs() {
        return afcs;
    }

    public void setAfcs(String afcs) {
        this.afcs = afcs;
    }

    public String getDizhi110() {
        return dizhi110;
    }

    public void setDizhi110(String dizhi110) {
        this.dizhi110 = dizhi110;
    }

    public String getBacs() {
        return bacs;
    }

    public void setBacs(String bacs) {
        this.bacs = bacs;
    }

    public String getBadz() {
        return badz;
    }

    public void setBadz(String badz) {
        this.badz = badz;
    }

    public String getBjzt() {
        return bjzt;
    }

    public void setBjzt(String bjzt) {
        this.bjzt = bjzt;
    }

    public String getBjnr() {
        return bjnr;
    }

    public void setBjnr(String bjnr) {
        this.bjnr = bjnr;
    }

    public String getBjrxm() {
        return bjrxm;
    }

    public void setBjrxm(String bjrxm) {
        this.bjrxm = bjrxm;
    }

    public String getSfzhm() {
        return sfzhm;
    }

    public void setSfzhm(String sfzhm) {
        this.sfzhm = sfzhm;
    }

    public String getXingbie() {
        return xingbie;
    }

    public void setXingbie(String xingbie) {
        this.xingbie = xingbie;
    }

    public String getLxdh110() {
        return lxdh110;
    }

    public void setLxdh110(String lxdh110) {
        this.lxdh110 = lxdh110;
    }

    public String getDzyj() {
        return dzyj;
    }

    public void setDzyj(String dzyj) {
        this.dzyj = dzyj;
    }

    public String getQtlxfs() {
        return qtlxfs;
    }

    public void setQtlxfs(String qtlxfs) {
        this.qtlxfs = qtlxfs;
    }

    public String getZhaopian1() {
        return zhaopian1;
    }

    /**
     * Each photo setter overwrites only its own slot, so clearing all photos means passing null to
     * each of the four setters.
     */
    public void setZhaopian1(String zhaopian1) {
        this.zhaopian1 = zhaopian1;
    }

    public String getZhaopian2() {
        return zhaopian2;
    }

    public void setZhaopian2(String zhaopian2) {
        this.zhaopian2 = zhaopian2;
    }

    public String getZhaopian3() {
        return zhaopian3;
    }

    public void setZhaopian3(String zhaopian3) {
        this.zhaopian3 = zhaopian3;
    }

    public String getZhaopian4() {
        return zhaopian4;
    }

    public void setZhaopian4(String zhaopian4) {
        this.zhaopian4 = zhaopian4;
    }

    public String getLuyin() {
        return luyin;
    }

    public void setLuyin(String luyin) {
        this.luyin = luyin;
    }

    public String getShipin() {
        return shipin;
    }

    public void setShipin(String shipin) {
        this.shipin = shipin;
    }
}
