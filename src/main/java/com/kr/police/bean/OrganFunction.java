package com.kr.police.bean;

import java.io.Serializable;

/**
 * An organisation (a channel of the interaction area): its id and name.
 */
public class OrganFunction implements Serializable {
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
