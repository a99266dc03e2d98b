package com.example.bytedancebi;

/**
 * What {@link BiManager#init} and {@link BiManager#postInfoToBi} report: channel ids, device and
 * user ids, version codes and the user's VIP flags.
 */
public class BiConfig {

    /** Main channel id; 0 counts as unset and stops init. */
    public int channelId;
    /** Sub-channel id; 0 counts as unset and stops init. */
    public int subChannelId;
    public String androidId;
    public String oaid;
    public String uqid;
    public String cqid;
    public String huaweiTrackId;
    public String abTestGroup;
    /** Never null: it is passed on as a non-null String. */
    public String serverNewDiscountGroup = "";
    public String userAbi;
    public int firstVersionCode;
    public int versionCode;
    public int vmVersionCode;
    public boolean isVip;
    public boolean isSvip;
    public boolean isAdNewUser;

    @Override
    public String toString() {
        return "BiConfig{channelId=" + channelId + ", subChannelId=" + subChannelId
                + ", versionCode=" + versionCode + ", firstVersionCode=" + firstVersionCode
                + ", vmVersionCode=" + vmVersionCode + ", abTestGroup=" + abTestGroup
                + ", isVip=" + isVip + ", isSvip=" + isSvip + ", isAdNewUser=" + isAdNewUser + "}";
    }
}
