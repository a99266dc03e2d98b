package com.galtenor.kxqp;

import android.content.Context;

import com.galtenor.kxqp.util.PermissionAndPrivacy;
import com.welrilio.wfx.app.AppConfigManager;
import com.welrilio.wfx.launch.VersionChecker;

/**
 * Facts about this build that the launcher and the engine ask for: the platform type, privacy
 * consent, the resource root, and the version check started at launch. The engine is told this
 * class's name (DAI.setBuildClass).
 */
public class GameUtilBuild {

    /** The platform this build is; the launcher resets its guide when the stored type differs. */
    private static final int PLATFORM_TYPE = 1;

    public static int getPlatformType() {
        return PLATFORM_TYPE;
    }

    /** Whether the user has agreed to the privacy terms. */
    public static boolean isUserAgree(Context context) {
        return PermissionAndPrivacy.isUserAgreed(context);
    }

    /** Records the user's agreement to the privacy terms. */
    public static void agreePrivacy(Context context) {
        PermissionAndPrivacy.setUserAgreed(context, true);
    }

    /** Starts the check for a new app version. */
    public static void startServiceForCheckNewVersion(Context context) {
        VersionChecker.getInstance(context).checkVersionOnStart(context);
    }

    /** The root directory that holds "game_res", ending with '/'. */
    public static String getAppRootDir(Context context) {
        AppConfigManager manager = AppConfigManager.getInstance();
        manager.init(context);
        return manager.getBasePath();
    }
}
