/*
 * Parses one per-package VM setting from JSON, decoding its flag bits lazily from a base-2 string
 * the first time they are read. Equality and hashing use the raw string, package and sandbox, so
 * two beans are equal whether or not either has been parsed yet.
 */
package com.quadatix.mirror.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.quadatix.mirror.util.FlagFormatter;

import java.util.Objects;

public class VMFlagBean {
    @SerializedName("pkg")
    private String pkg;
    @SerializedName("atr")
    private String binaryFlagStr;
    @Expose
    private long flag;
    /**
     * Stays -1 unless the JSON or code sets it.
     */
    @SerializedName("sandbox")
    private int sandbox = -1;

    public String getPkg() {
        return pkg;
    }

    public int getSandbox() {
        return sandbox;
    }

    public long getFlag() {
        parseBinaryFlag();
        return flag;
    }

    /**
     * Runs on every read while flag is still 0, so a string that parses to 0 is parsed again each
     * time.
     */
    private void parseBinaryFlag() {
        if (flag == 0 && !TextUtils.isEmpty(binaryFlagStr)) {
            try {
                // For example "101" gives 5; more than 63 significant bits throws, leaving flag at
                // 0.
                flag = Long.parseLong(binaryFlagStr, 2);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String toString() {
        // Makes sure the formatted flag below is the parsed value, not the initial 0.
        getFlag();
        return "VMFlagBean{" +
                "pkg='" + pkg + '\'' +
                ", binaryFlagStr='" + binaryFlagStr + '\'' +
                ", flag=" + FlagFormatter.format(flag) +
                ", sandbox=" + sandbox +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VMFlagBean vmFlagBean = (VMFlagBean) o;
        // The flag field is left out, since it is derived from binaryFlagStr.
        return  sandbox == vmFlagBean.sandbox &&
                Objects.equals(pkg, vmFlagBean.pkg) &&
                Objects.equals(binaryFlagStr, vmFlagBean.binaryFlagStr);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pkg, binaryFlagStr,sandbox);
    }
}
