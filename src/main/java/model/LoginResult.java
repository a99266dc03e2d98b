package model;

/**
 * The server's answer to a login-status check: state (1 online, 2 signed in elsewhere, 3 account not
 * found), VIP type, and the VIP validity and expiry times in seconds as text.
 */
public class LoginResult {
    public int state;
    public int vipType;
    public String validityTime;
    public String expireTime;

    @Override
    public String toString() {
        return "LoginResult{state=" + state + ", vipType=" + vipType + ", validityTime=" + validityTime
                + ", expireTime=" + expireTime + "}";
    }
}
