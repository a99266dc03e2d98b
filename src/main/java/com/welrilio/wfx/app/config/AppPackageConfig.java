package com.welrilio.wfx.app.config;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fixed package lists the app consults: known apps, login-import exclusions, local defaults and
 * the apps whose in-clone jumps are handled specially.
 */
public class AppPackageConfig {

    /** Apps whose last known version is kept in prefs ("app_info"/"app_ver_<pkg>"). */
    public static final Set<String> APP_PKGS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq")));

    /** Clones for which the WeChat login app is not imported (WeChat itself and WeCom). */
    public static final String[] EXCLUDED_PKGS = new String[]{
            "com.tencent.mm",
            "com.tencent.wework"
    };

    /** Backup packages used when the server's backup list cannot be had. */
    public static final String[] defaultBackupPackages = new String[]{
            "com.tencent.mm",
            "com.tencent.mobileqq"
    };

    /** Apps whose clone may be updated from a local apk (the "update" menu item). */
    public static final List<String> updatePkgs = Collections.unmodifiableList(Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq"));

    /** The apps offered by default in the first space. */
    public static final List<String> defaultApps = Collections.unmodifiableList(Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq",
            "com.facebook.katana",
            "com.whatsapp"));

    /** Apps whose jumps to outside components are kept inside the clone. */
    public static final Set<String> innerUiPackages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.tencent.mm",
            "com.tencent.mobileqq")));

    /** Apps an inner-UI app may still jump to (shopping and payment apps). */
    public static final Set<String> otherInnerJumpPackages = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
            "com.taobao.taobao",
            "com.xunmeng.pinduoduo",
            "com.eg.android.AlipayGphone")));

    /** Apps that sign in through Taobao's gateway and so need a Taobao clone in their space. */
    public static final String[] launchPackages = new String[]{
            "com.taobao.qianniu",
            "com.taobao.idlefish",
            "com.taobao.trip"
    };

    /** Apps whose clones get the container-adjust flag; none are configured in this build. */
    public static final Set<String> ADJUST_CONTAINER_PKGS = Collections.emptySet();
}
