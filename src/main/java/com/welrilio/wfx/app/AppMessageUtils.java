package com.welrilio.wfx.app;

import android.app.ActivityManager;
import android.content.Context;

import com.galtenor.kxqp.util.ChannelIdUtil;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own facts that account requests carry: channel ids, OTA version, memory and the
 * common request parameters.
 */
public class AppMessageUtils {
    private static volatile AppMessageUtils instance;

    private AppMessageUtils() {
    }

    public static AppMessageUtils getInstance() {
        if (instance == null) {
            synchronized (AppMessageUtils.class) {
                if (instance == null) {
                    instance = new AppMessageUtils();
                }
            }
        }
        return instance;
    }

    private Context context() {
        return ContextHolder.getContext();
    }

    /** Version code of the installed app (the OTA version of the other requests). */
    public int getOtaVersion() {
        return DualaidApkInfo.getCurrentApkVersion(context());
    }

    public int getChannelId() {
        return DualaidApkInfo.getMainChannelId(context());
    }

    public int getSubChannelId() {
        return DualaidApkInfo.getSubChannelId(context());
    }

    /** Available and total memory in MB, as "avail/total". */
    public String getMemoryInfo() {
        try {
            ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(mi);
            return (mi.availMem >> 20) + "/" + (mi.totalMem >> 20);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Adds the parameters every request carries (versions, rid) to the given object and returns it. */
    public JSONObject addCommonParams(Context context, JSONObject object) throws JSONException {
        if (object == null) {
            object = new JSONObject();
        }
        object.put("compVer", DualaidApkInfo.getCurrentUseCompVersion(context));
        object.put("mainVer", DualaidApkInfo.getApkMainVersion(context));
        object.put("otaVer", DualaidApkInfo.getCurrentApkVersion(context));
        object.put("rid", ChannelIdUtil.getInstance().getRid(context));
        return object;
    }
}
