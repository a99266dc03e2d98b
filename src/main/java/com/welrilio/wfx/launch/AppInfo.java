/*
 * Plain data holder for an app's display name and icon name, plus channel ids and a package name;
 * Gson accepts the full or the short JSON key for the two names, and the class is Serializable.
 */
package com.welrilio.wfx.launch;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 保存应用名称和图标名称
 *
 */
public class AppInfo implements Serializable{
    //app的名称
    @SerializedName(value = "appName", alternate = "name")
    public String appName;
    //icon的名称
    @SerializedName(value = "iconName", alternate = "icon")
    public String iconName;
    //账号请求中的渠道号、子渠道号和包名
    public int channelId;
    public int subChannelId;
    public String packageName;


    @Override
    public String toString() {
        // Only the two names appear in the text; the channel ids and package name are left out.
        return "appName : " + appName + " iconName : " + iconName;
    }
}
