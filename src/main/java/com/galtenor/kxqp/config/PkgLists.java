package com.galtenor.kxqp.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Packages the launch and install code treats specially.
 */
public class PkgLists {

    /** Apps that must not share a space with some other packages (set as incompatible before start). */
    public static final String[] UNIQUE_PKGS = {
            "com.dts.freefireth",
            "com.netease.sky.vivo",
            "com.netease.sky.nearme.gamecenter",
    };

    /** Apps that sign in through a Taobao account. */
    public static final String[] TAOBAO_LOGIN_PKGS = {
            "com.tmall.wireless",
            "com.taobao.idlefish",
            "com.taobao.trip",
            "com.taobao.live",
    };

    /** Apps started without the login hook (their activity parameters are always kept off). */
    public static final List<String> NO_LOGIN_HOOK_PKGS = Collections.unmodifiableList(Arrays.asList(
            "com.tencent.mobileqq",
            "com.taobao.taobao",
            "com.eg.android.AlipayGphone"
    ));

    /** Apps whose APKs in the platform dir are checked for damage before an install. */
    public static final List<String> CHECKED_APK_PKGS = Collections.unmodifiableList(Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq"
    ));

    private PkgLists() {
    }
}
