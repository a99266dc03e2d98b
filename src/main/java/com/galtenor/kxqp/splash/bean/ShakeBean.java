package com.galtenor.kxqp.splash.bean;

import java.util.List;

/**
 * One "shake to open" rule of the ad config: the ad positions and ad ids it applies to, its kind
 * (1 = show/hide switch, other = shake strength range) and its timing in milliseconds.
 */
public class ShakeBean {

    private List<Integer> pos;
    /** Ad ids the rule applies to; empty or absent means every ad of the platform. */
    private List<String> ids;
    private int shakeType;
    private int showShake;
    /** Shake strength range: at least three values (x, y, z thresholds). */
    private int[] sk;
    private long delayTime;
    private long len;

    public List<Integer> getPos() {
        return pos;
    }

    public boolean checkShakeId(String adId) {
        return ids == null || ids.isEmpty() || ids.contains(adId);
    }

    public int getShakeType() {
        return shakeType;
    }

    public int getShowShake() {
        return showShake;
    }

    public int[] getSk() {
        return sk;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getLen() {
        return len;
    }

    @Override
    public String toString() {
        return "ShakeBean{pos=" + pos + ", ids=" + ids + ", shakeType=" + shakeType
                + ", showShake=" + showShake + ", delayTime=" + delayTime + ", len=" + len + "}";
    }
}
