package com.kr.police.bean;

/**
 * A course the user can choose to study: its id and its name (xxyy).
 */
public class StudyLesson {
    private String id;
    private String xxyy;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getXxyy() {
        return xxyy;
    }

    public void setXxyy(String xxyy) {
        this.xxyy = xxyy;
    }
}
