/*
 * Holds one message's text and send time as plain Serializable strings. Nothing here parses or
 * formats them.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * A message to the signed-in user (我的消息).
 */
public class Msg implements Serializable {
    private String content;
    /**
     * Kept as the raw string, so it is shown or sorted only in whatever form it was set.
     */
    private String post_time;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }
}
