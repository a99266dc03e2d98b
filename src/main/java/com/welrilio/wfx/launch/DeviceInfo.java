package com.welrilio.wfx.launch;

/**
 * Device section of an account request (see RegisterRequest).
 */
public class DeviceInfo {
    public String aid;
    public String androidVersion;
    public String sdkVersion;
    public String model;
    public String screen;
    public String netType;
    public String memInfo;
}
