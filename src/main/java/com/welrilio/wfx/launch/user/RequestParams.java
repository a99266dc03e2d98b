package com.welrilio.wfx.launch.user;

/**
 * Parts of the bind-phone request: the channel, device and extra sections that BoundPhoneActivity
 * fills before flattening them into the request JSON.
 */
public class RequestParams {
    public ChannelInfo channelInfo;
    public DeviceInfo deviceInfo;
    public ExtraInfo extraInfo;
}
