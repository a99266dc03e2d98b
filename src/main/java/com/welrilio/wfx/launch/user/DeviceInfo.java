package com.welrilio.wfx.launch.user;

/**
 * Device section of the bind-phone request (see RequestParams).
 */
public class DeviceInfo {
    public String androidId;
    public String androidVersion;
    public String sdkVersion;
    public String model;
    public String screen;
    public String netType;
    public String memInfo;
}
