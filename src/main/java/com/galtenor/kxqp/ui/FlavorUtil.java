package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.welrilio.wfx.launch.ContextHolder;

/**
 * The build flavor, read once from the app's "Flavor" meta-data (like the channel ids): "main"
 * for the main package, "light" for a light title and status bar, "light_title" for a channel
 * build that only lightens the title, "hw" for the Huawei build. Without the meta-data the build
 * is none of these.
 */
public class FlavorUtil {

    public static final String FLAVOR_MAIN = "main";
    public static final String FLAVOR_LIGHT = "light";
    public static final String FLAVOR_LIGHT_TITLE = "light_title";
    public static final String FLAVOR_HW = "hw";

    private static String flavor;

    private FlavorUtil() {
    }

    /** The flavor named by the "Flavor" meta-data, or "" when there is none. */
    private static synchronized String getFlavor() {
        if (flavor == null) {
            Context context = ContextHolder.getContext();
            if (context == null) {
                return "";
            }
            String value = null;
            try {
                ApplicationInfo ai = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = ai.metaData;
                value = data != null ? data.getString("Flavor") : null;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            flavor = value != null ? value : "";
        }
        return flavor;
    }

    public static boolean isMainPackage() {
        return FLAVOR_MAIN.equals(getFlavor());
    }

    public static boolean isLightTitleFlavor() {
        return FLAVOR_LIGHT.equals(getFlavor());
    }

    public static boolean isLightStatusBarFlavor() {
        return FLAVOR_LIGHT.equals(getFlavor());
    }

    public static boolean isLightTitleChannel() {
        return FLAVOR_LIGHT_TITLE.equals(getFlavor());
    }

    public static boolean isHw() {
        return FLAVOR_HW.equals(getFlavor());
    }
}
