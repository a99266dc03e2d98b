package com.welrilio.wfx.launch;

/**
 * User section of an account request (see RegisterRequest): account name, password and phone.
 */
public class UserInfo {
    public String userName;
    public String password;
    public String phoneNumber;
}
