package com.welrilio.wfx.launch.user;

/**
 * Channel section of the bind-phone request (see RequestParams): channel, sub-channel and package.
 */
public class ChannelInfo {
    public int channelId;
    public int subChannelId;
    public String packageName;
}
