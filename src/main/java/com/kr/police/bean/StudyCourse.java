/*
 * Holds one article of a course, with its study state and length, as plain Serializable fields.
 * Nothing here checks that rwaStatus is one of the four listed codes or converts any value.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * One article of the user's chosen course: its title, video (picurl), study minutes (spsc) and
 * review state (rwaStatus: 0 not done, 1 awaiting review, 2 approved, 3 rejected).
 */
public class StudyCourse implements Serializable {
    /**
     * The ids are strings, so matching must use equals on text.
     */
    private String articleId;
    private String courseId;
    private String title;
    /**
     * Holds the code as text. Compare it with "2", not the number 2. Equality of the String with
     * an Integer is always false, and the field is null when unset.
     */
    private String rwaStatus;
    /**
     * An int of minutes. An unset field reads 0, which cannot be told apart from a zero-minute
     * article.
     */
    private int spsc;
    private String picurl;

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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRwaStatus() {
        return rwaStatus;
    }

    public void setRwaStatus(String rwaStatus) {
        this.rwaStatus = rwaStatus;
    }

    public int getSpsc() {
        return spsc;
    }

    public void setSpsc(int spsc) {
        this.spsc = spsc;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }
}
