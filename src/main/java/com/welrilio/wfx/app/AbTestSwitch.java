package com.welrilio.wfx.app;

import android.content.Context;
import android.text.TextUtils;

import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.GlobalConfig;

import org.json.JSONObject;

/**
 * A/B switches. The group switches follow the display-style group ({@link GlobalConfig#getGroup});
 * the others are flags of the global config the server sends, as stored in
 * "global_config_from_server"/"config_value". Unset flags are off.
 */
public class AbTestSwitch {

    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String CONFIG_KEY = "config_value";

    private static String cachedRaw;
    private static JSONObject cachedConfig;

    private static synchronized JSONObject config() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return null;
        }
        String raw = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE)
                .getString(CONFIG_KEY, "");
        if (!TextUtils.equals(raw, cachedRaw)) {
            cachedRaw = raw;
            cachedConfig = null;
            if (!TextUtils.isEmpty(raw)) {
                try {
                    cachedConfig = new JSONObject(raw);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cachedConfig;
    }

    private static boolean flag(String key, boolean def) {
        JSONObject c = config();
        return c == null ? def : c.optBoolean(key, def);
    }

    private static String text(String key) {
        JSONObject c = config();
        return c == null ? "" : c.optString(key, "");
    }

    private static int xorKey() {
        JSONObject c = config();
        return c == null ? 1 : c.optInt("ab_xor_key", 1);
    }

    /** Group letters of the current display style, e.g. "B" for "B1". */
    private static String group() {
        String group = GlobalConfig.getGroup(ContextHolder.getContext());
        if (group == null) {
            return "";
        }
        int end = group.length();
        while (end > 0 && Character.isDigit(group.charAt(end - 1))) {
            end--;
        }
        return group.substring(0, end);
    }

    // Groups
    public static boolean isGroupA() {
        return "A".equals(group());
    }

    public static boolean isGroupB() {
        return "B".equals(group());
    }

    public static boolean isGroupC() {
        return "C".equals(group());
    }

    public static boolean isGroupD() {
        return "D".equals(group());
    }

    public static boolean isGroupE() {
        return "E".equals(group());
    }

    public static boolean isGroupF() {
        return "F".equals(group());
    }

    public static boolean isGroupI() {
        return "I".equals(group());
    }

    // Assistant package version variant
    public static boolean isVersion06() {
        return "06".equals(text("ab_version"));
    }

    public static boolean isVersion061() {
        return "061".equals(text("ab_version"));
    }

    public static boolean isVersion080() {
        return "080".equals(text("ab_version"));
    }

    public static boolean isVersion0811() {
        return "0811".equals(text("ab_version"));
    }

    public static boolean isVersion20() {
        return "20".equals(text("ab_version"));
    }

    public static boolean isVersionLatest() {
        return "latest".equals(text("ab_version"));
    }

    public static boolean isVersionNone() {
        return "none".equals(text("ab_version"));
    }

    // Key of the xor-coded assets
    public static boolean usesDefaultXorKey() {
        int key = xorKey();
        return key < 2 || key > 9;
    }

    public static boolean usesXorKey2() {
        return xorKey() == 2;
    }

    public static boolean usesXorKey3() {
        return xorKey() == 3;
    }

    public static boolean usesXorKey4() {
        return xorKey() == 4;
    }

    public static boolean usesXorKey5() {
        return xorKey() == 5;
    }

    public static boolean usesXorKey6() {
        return xorKey() == 6;
    }

    public static boolean usesXorKey7() {
        return xorKey() == 7;
    }

    public static boolean usesXorKey8() {
        return xorKey() == 8;
    }

    public static boolean usesXorKey9() {
        return xorKey() == 9;
    }

    // Flags
    public static boolean isEnabled() {
        return flag("ab_enabled", false);
    }

    public static boolean isAbEnabled() {
        return flag("ab_wx_download_result", false);
    }

    public static boolean isMainApp() {
        return flag("ab_main_app", true);
    }

    public static boolean isNewStyle() {
        return flag("ab_new_style", false);
    }

    public static boolean isWechatEnabled() {
        return flag("ab_wechat", false);
    }

    public static boolean isStopAnimation() {
        return flag("ab_stop_animation", false);
    }

    public static boolean isCleanSupported() {
        return flag("ab_clean_supported", false);
    }

    public static boolean isNoSupport32() {
        return flag("ab_no_support_32", false);
    }

    public static boolean isAppNameInSdContent() {
        return flag("ab_app_name_in_sd_content", false);
    }

    public static boolean isArm64InstallEnabled() {
        return flag("ab_arm64_install", false);
    }

    public static boolean isWhiteTextEnabled() {
        return flag("ab_white_text", false);
    }

    public static boolean isBfireMode() {
        return flag("ab_bfire_mode", false);
    }

    public static boolean isQuadatixMode() {
        return flag("ab_quadatix_mode", false);
    }

    public static boolean isConditionalSkipGuide() {
        return flag("ab_conditional_skip_guide", false);
    }

    public static boolean isDirectLaunchMode() {
        return flag("ab_direct_launch", false);
    }

    public static boolean isGesturePasswordMode() {
        return flag("ab_gesture_password", false);
    }

    public static boolean isMainFirstMode() {
        return flag("ab_main_first", false);
    }

    public static boolean isMainOnlyMode() {
        return flag("ab_main_only", false);
    }

    public static boolean isQuitConfirmMode() {
        return flag("ab_quit_confirm", false);
    }

    public static boolean isQuitRetainMode() {
        return flag("ab_quit_retain", false);
    }

    public static boolean isExposureCheckEnabled() {
        return flag("ab_exposure_check", false);
    }

    public static boolean isCloseInButton() {
        return flag("ab_close_in_button", false);
    }

    public static boolean isButtonOpensVip() {
        return flag("ab_button_opens_vip", false);
    }

    public static boolean isBottomContentEnabled() {
        return flag("ab_bottom_content", false);
    }

    public static boolean isPollingStyle() {
        return flag("ab_polling_style", false);
    }

    public static boolean isPollingStyleExtended() {
        return flag("ab_polling_style_extended", false);
    }

    public static boolean isCompactShake() {
        return flag("ab_compact_shake", false);
    }
}
