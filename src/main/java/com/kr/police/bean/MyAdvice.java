/*
 * Holds a suggestion or consultation with its reply and numeric state, as plain Serializable
 * fields. Nothing here derives the state from the reply or checks either value.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * A suggestion or consultation in full; statusCode 128 means it has been answered.
 */
public class MyAdvice implements Serializable {
    private String title;
    private String content;
    /**
     * Only 128 has a meaning given here. An unset field reads 0.
     */
    private int statusCode;
    /**
     * Independent of statusCode. Nothing here ties them, so a caller must use statusCode to decide
     * whether a reply exists.
     */
    private String reply;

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

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }
}
