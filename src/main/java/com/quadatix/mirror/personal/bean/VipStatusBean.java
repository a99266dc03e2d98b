package com.quadatix.mirror.personal.bean;

/**
 * The user's VIP status as the switch-device request returns it (read with Gson): status 1 is
 * signed in with the validity time (seconds) and level, 2 is signed out elsewhere.
 */
public class VipStatusBean {

    private int status;
    private String validityTime;
    private int vipLevel;

    public int getStatus() {
        return status;
    }

    public String getValidityTime() {
        return validityTime;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    @Override
    public String toString() {
        return "VipStatusBean{status=" + status + ", validityTime='" + validityTime + "', vipLevel=" + vipLevel + '}';
    }
}
