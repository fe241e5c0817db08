package com.kr.police.bean;

/**
 * An organisation of the interaction area: a channel, with its id and name.
 */
public class OrganFunction extends ChannelInfo {
}
