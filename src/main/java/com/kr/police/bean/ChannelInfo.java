/*
 * Carries one channel's numeric id and title as plain fields with getters and setters. Nothing
 * here checks or changes the values.
 */
package com.kr.police.bean;

import java.io.Serializable;

/**
 * A news channel: one tab of the news screen.
 */
public class ChannelInfo implements Serializable {
    /**
     * A primitive int, so a channel whose id was never set reads as 0, not null.
     */
    private int channelId;
    private String channelTitle;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }
}
