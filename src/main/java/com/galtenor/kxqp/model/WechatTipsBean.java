package com.galtenor.kxqp.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's notice shown before a WeChat clone starts: title, text ('#' for line breaks) and
 * an on/off switch (1 = show).
 */
public class WechatTipsBean {

    private String title;
    private String desc;
    @SerializedName("switch")
    private int switchX;

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public int getSwitch() {
        return switchX;
    }

    @Override
    public String toString() {
        return "WechatTipsBean{title='" + title + "', desc='" + desc + "', switch=" + switchX + '}';
    }
}
