package model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a login-status check: state ("flag": 1 online, 2 signed in elsewhere, 3
 * account not found), VIP type ("vip"), and the VIP validity and expiry times in seconds as text.
 */
public class LoginResult {
    @SerializedName("flag")
    public int state;
    @SerializedName("vip")
    public int vipType;
    public String validityTime;
    public String expireTime;

    @Override
    public String toString() {
        return "LoginResult{state=" + state + ", vipType=" + vipType + ", validityTime=" + validityTime
                + ", expireTime=" + expireTime + "}";
    }
}
