package com.welrilio.wfx.launch;

/**
 * Parts of an account request (register/login): the app, device and user sections that
 * UserAccountUtil fills before flattening them into the request JSON.
 */
public class RegisterRequest {
    public AppInfo appInfo;
    public DeviceInfo deviceInfo;
    public UserInfo userInfo;
}
