/*
 * Holds one questionnaire entry for a list. The fields are plain and Serializable, so an entry can
 * be passed whole in an Intent or Bundle extra.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * A questionnaire in a list.
 */
public class QuestionListBean implements Serializable {
    private int id;
    private String title;
    /**
     * A display string. Nothing here parses it into start and end dates.
     */
    private String timeRange;
    /**
     * A String, unlike MyAdvice's int status code, so comparisons must use equals with the exact
     * text.
     */
    private String status;
    /**
     * An address stored whole, as given.
     */
    private String url;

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

    public String getTimeRange() {
        return timeRange;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
