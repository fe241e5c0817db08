/*
 * Serializable container that groups one OrganFunction list with two ArticleInfo lists, each
 * ArticleInfo list paired with its own int id. Setters keep the list reference they are given and
 * getters hand back that same reference, so edits made through either side show in both. Unset
 * lists are null and unset ids are 0. Serializing this object also serializes the list elements,
 * so those elements must be serializable themselves for it to succeed.
 */
package com.kr.police.bean;

import java.io.Serializable;
import java.util.List;

public class Interaction implements Serializable {

    private List<OrganFunction> organizationFunctionList;
    private int wantedAssistId;
    private List<ArticleInfo> wantedAssistInfoList;
    private int lostFoundId;
    private List<ArticleInfo> lostFoundInfoList;

    public List<OrganFunction> getOrganizationFunctionList() {
        return organizationFunctionList;
    }

    public void setOrganizationFunctionList(List<OrganFunction> organizationFunctionList) {
        this.organizationFunctionList = organizationFunctionList;
    }

    public int getWantedAssistId() {
        return wantedAssistId;
    }

    public void setWantedAssistId(int wantedAssistId) {
        this.wantedAssistId = wantedAssistId;
    }

    public List<ArticleInfo> getWantedAssistInfoList() {
        return wantedAssistInfoList;
    }

    public void setWantedAssistInfoList(List<ArticleInfo> wantedAssistInfoList) {
        this.wantedAssistInfoList = wantedAssistInfoList;
    }

    public int getLostFoundId() {
        return lostFoundId;
    }

    public void setLostFoundId(int lostFoundId) {
        this.lostFoundId = lostFoundId;
    }

    public List<ArticleInfo> getLostFoundInfoList() {
        return lostFoundInfoList;
    }

    public void setLostFoundInfoList(List<ArticleInfo> lostFoundInfoList) {
        this.lostFoundInfoList = lostFoundInfoList;
    }
}
