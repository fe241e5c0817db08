/*
 * Holds three independent strings as set, with no logic. Being Serializable, a whole object can be
 * put into an Intent or Bundle extra.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * A questionnaire's content and the feedback on its results.
 */
public class FeedBack implements Serializable {
    private String title;
    private String content;
    /**
     * Kept apart from content, so a questionnaire's text and the response to it are read and set
     * separately.
     */
    private String feedback;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }
}
