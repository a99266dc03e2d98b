package com.galtenor.kxqp.ui;

import android.content.Context;
import android.text.TextUtils;

import com.galtenor.dualaid.common.SpM;
import com.galtenor.kxqp.sdk.JrttNewSdkLoader;
import com.welrilio.wfx.launch.ContextHolder;

/**
 * Whether the news/ad feed is on: the feed ads (the stream) when their SDK can be used, the news
 * when channels of it were configured ("jrttStream"/"jrttNewsAndChannels").
 */
public class ConfigUtil {

    private ConfigUtil() {
    }

    public static boolean isStreamEnabled() {
        return JrttNewSdkLoader.getInstance().isJrttNewAdCanUse();
    }

    public static boolean isNewsEnabled() {
        Context context = ContextHolder.getContext();
        return context != null
                && !TextUtils.isEmpty(SpM.getString(context, "jrttStream", "jrttNewsAndChannels", ""));
    }
}
