package com.kr.police.bean;

/**
 * An event handed on through EventBus, such as a search keyword (message "doSearch").
 */
public class MessageEvent {
    private String message;
    private String content;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
