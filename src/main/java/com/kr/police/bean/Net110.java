/*
 * Serializable payload for sending a case report. It holds the same fourteen text fields as
 * CallPoliceInfo, but it describes media by file name plus path and keeps photos as one list
 * instead of numbered slots. Every member is a plain getter or setter with no checks, so a caller
 * fills each field separately before the object is passed on. Unset strings and the list are null,
 * and serviceCode is 0.
 */
package com.kr.police.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 上传110需要的信息
 *
 */
public class Net110 implements Serializable{
   /**
    * The fields from sblx to qtlxfs match CallPoliceInfo by name and type, so copying between the
    * two classes is a field-by-field get and set.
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
    private String audioName;// 音频文件名称   包括扩展名
    private String videoName;//视频名称  包括拓展名
    /**
     * The setter keeps the caller's list reference, so later changes to that list show here; null
     * means no list was set, which differs from an empty list.
     */
    private List<String> photos;//照片
    /**
     * audioPath and audioName are independent fields; nothing here derives one from the other, so
     * both must be set when audio is sent. The same holds for videoPath and videoName.
     */
    private String audioPath;//音频路径
    private String videoPath;//视频路径
    /**
     * Stays 0 until set; the setter accepts any int.
     */
    private int serviceCode; // 状态码

    public String getAudioName() {
        return audioName;
    }

    public void setAudioName(String audioName) {
        this.audioName = audioName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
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

}
