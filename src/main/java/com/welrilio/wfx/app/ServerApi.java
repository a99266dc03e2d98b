package com.welrilio.wfx.app;

import android.content.Context;

import com.galtenor.kxqp.model.MainPkgInfoBean;

/**
 * The server requests of the 32/64-bit handling: the ABI config, the assistant package and the
 * main package of the other ABI. Blocking; call off the main thread. VersionManagerExtend does the
 * requests and stores what they return.
 */
public class ServerApi {

    /** Pulls the main package of the given ABI (32 or 64); null when the request failed. */
    public static MainPkgInfoBean fetchMainPkgInfo(Context context, int abi) {
        return VersionManagerExtend.pullMainPkgInfo(context, abi);
    }

    /** Pulls the ABI config (with the 32-bit package list when need32Pkg); true when stored. */
    public static boolean requestAbiConfig(Context context, boolean need32Pkg) {
        return VersionManagerExtend.pullAbiConfig(context, need32Pkg);
    }

    /** Pulls the ABI config; true when stored. */
    public static boolean fetchAbiConfig(Context context) {
        return VersionManagerExtend.pullAbiConfigDefault(context);
    }

    /** Pulls the assistant package info; true when stored. */
    public static boolean fetchAssistantInfo(Context context) {
        return VersionManagerExtend.pullAssistantInfo(context);
    }
}
