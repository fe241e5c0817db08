/*
 * Holds one of the user's matters as a plain data object with paired getters and setters. It is
 * Serializable, so a row can be handed to another screen in an Intent or Bundle. Every field
 * except the numeric id is text, including status and addTime, and nothing here parses or checks
 * them.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * One of the user's matters in a list: a suggestion, consultation, 110 report or custody visit booking.
 */
public class BussinessInfo implements Serializable {
    private int id;
    private String title;
    private String addTime;
    private String status;
    private String number;
    private String formName;
    private String fileTypes;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getFileTypes() {
        return fileTypes;
    }

    public void setFileTypes(String fileTypes) {
        this.fileTypes = fileTypes;
    }
}
