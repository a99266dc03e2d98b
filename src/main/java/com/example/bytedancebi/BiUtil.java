package com.example.bytedancebi;

/**
 * User fields of the analytics reports that the account code sets.
 */
public class BiUtil {

    private BiUtil() {
    }

    /** The VIP time the user has left, in seconds, as an event and a user field. */
    public static void setVipTime(long remainingSeconds) {
        BiManager.setEventCommonField("da_user_vip_time", remainingSeconds);
        BiManager.setUserCommonField("da_user_vip_time", remainingSeconds);
    }
}
