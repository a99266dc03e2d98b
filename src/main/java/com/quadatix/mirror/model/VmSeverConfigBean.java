/*
 * Holds a server reply with a result code, a message, a list of per-package flag settings and a
 * list of package names. A separate flag setting is read from the "360StubApp" key. Any list or
 * object missing from the JSON stays null, so callers check before use.
 */
package com.quadatix.mirror.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VmSeverConfigBean {
    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private List<VMFlagBean> data;
    @SerializedName("forceUsePkgSetting")
    private List<String> forceUsePkgSetting;
    @SerializedName("360StubApp")
    private VMFlagBean stubapp;

    public int getCode() {
        return code;
    }

    public List<VMFlagBean> getData() {
        return data;
    }

    public List<String> getForceUsePkgSetting() {
        return forceUsePkgSetting;
    }

    public VMFlagBean getStubapp() {
        return stubapp;
    }

    @Override
    public String toString() {
        // The message has no getter and is only seen through this string.
        return "VmSeverConfigBean{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", forceUsePkgSetting=" + forceUsePkgSetting +
                ", stubapp=" + stubapp +
                '}';
    }
}
