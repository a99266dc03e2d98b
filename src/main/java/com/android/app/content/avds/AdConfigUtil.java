package com.android.app.content.avds;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.bean.AdPubConfig;
import com.galtenor.kxqp.model.AdToNoAdBean;
import com.galtenor.kxqp.model.ToNoAdBtnBean;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.galtenor.kxqp.splash.bean.ShakeBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.launch.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Reads the ad settings the app keeps in the "adConfig" preferences: the publish config, the
 * "remove ads" button per splash position and its A/B group, the per-package ad blacklist and the
 * "shake to open" rules; also counts clone launches there.
 * <pre>
 * ad_pub_config      {"adType": 1, "localMode": 0}
 * no_ad_btn_config   {"&lt;splash position&gt;": ToNoAdBtnBean, ...}
 * sever_btn_ab_config AdToNoAdBean (saved by the global config pull)
 * ad_black_list      [{"pkg": "...", "pos": 2, "type": 1001}, ...]
 * shake_config       {"&lt;adPlat&gt;": [ShakeBean, ...], ...}
 * launch_count       int
 * </pre>
 */
public class AdConfigUtil {

    private static final String TAG = "AdConfigUtil";
    private static final String FILE = "adConfig";
    private static final String KEY_PUB_CONFIG = "ad_pub_config";
    private static final String KEY_NO_AD_BTN = "no_ad_btn_config";
    private static final String KEY_NO_AD_AB = "sever_btn_ab_config";
    private static final String KEY_BLACK_LIST = "ad_black_list";
    private static final String KEY_SHAKE = "shake_config";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    /** How long a user counts as new for the shake rules. */
    private static final long NEW_USER_MILLIS = 24L * 60 * 60 * 1000;

    private static final Gson GSON = new Gson();

    private static String read(Context context, String key) {
        if (context == null) {
            return "";
        }
        return SpHelper.getString(context, FILE, key, "");
    }

    private static <T> T fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.w(TAG, "fromJson: " + json, e);
            return null;
        }
    }

    /** The ad publish config; null when none is stored. */
    public static AdPubConfig getAdPubConfig(Context context) {
        return fromJson(read(context, KEY_PUB_CONFIG), AdPubConfig.class);
    }

    /** The "remove ads" button for a splash position; null when that position has none. */
    public static ToNoAdBtnBean getNoAdBtnBean(int splashPos) {
        String json = read(ContextHolder.getContext(), KEY_NO_AD_BTN);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject byPos = new JSONObject(json);
            JSONObject bean = byPos.optJSONObject(String.valueOf(splashPos));
            return bean == null ? null : GSON.fromJson(bean.toString(), ToNoAdBtnBean.class);
        } catch (Exception e) {
            Log.w(TAG, "getNoAdBtnBean: " + json, e);
            return null;
        }
    }

    /** The server's A/B group of the "remove ads" button; null when none is stored. */
    public static AdToNoAdBean getAdToNoAdBean(Context context) {
        return fromJson(read(context, KEY_NO_AD_AB), AdToNoAdBean.class);
    }

    /** Counts one more clone launch. */
    public static void recordLaunchCount(Context context) {
        int count = SpHelper.getInt(context, FILE, KEY_LAUNCH_COUNT, 0);
        SpHelper.putInt(context, FILE, KEY_LAUNCH_COUNT, count + 1);
    }

    /** Whether ads of type (e.g. 1001 splash, 1002 interstitial) at position are off for pkg. */
    public static boolean inBlackList(Context context, String pkg, int position, int type) {
        String json = read(context, KEY_BLACK_LIST);
        if (TextUtils.isEmpty(json) || TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            JSONArray list = new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.optJSONObject(i);
                if (item != null && pkg.equals(item.optString("pkg"))
                        && item.optInt("pos") == position && item.optInt("type") == type) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "inBlackList: " + json, e);
        }
        return false;
    }

    /** The shake rules by ad platform; null when none are stored. */
    public static Map<Integer, List<ShakeBean>> getShakeBeanMap(Context context) {
        Type type = new TypeToken<Map<Integer, List<ShakeBean>>>() {
        }.getType();
        return fromJson(read(context, KEY_SHAKE), type);
    }

    /**
     * Whether a shake rule may apply to this user: users in their first 24 hours get no shake
     * ads.
     */
    public static boolean checkShakeForNewUser(ShakeBean shakeBean) {
        Context context = ContextHolder.getContext();
        if (shakeBean == null || context == null) {
            return false;
        }
        long firstTime = ContextHolder.getFirstTime(context);
        return firstTime <= 0 || System.currentTimeMillis() - firstTime >= NEW_USER_MILLIS;
    }

    /**
     * Applies the first shake rule for the splash ad's platform that lists the position, matches
     * its ad id and passes the new-user check: puts "show_shake" (type 1) or "shake_range" into
     * the ad's extras.
     */
    public static void scheduleSplashAdMapWithShakeBean(ParallelAdBean adBean, int position,
            Map<Integer, List<ShakeBean>> shakeBeanMap, Map<String, Object> extra) {
        if (adBean == null || shakeBeanMap == null || extra == null) {
            return;
        }
        List<ShakeBean> rules = shakeBeanMap.get(adBean.getAdPlat());
        if (rules == null) {
            return;
        }
        for (ShakeBean rule : rules) {
            if (rule.getPos() == null || !rule.getPos().contains(position)
                    || !rule.checkShakeId(adBean.getAdId())) {
                continue;
            }
            if (!checkShakeForNewUser(rule)) {
                return;
            }
            if (rule.getShakeType() == 1) {
                extra.put("show_shake", rule.getShowShake());
            } else if (rule.getSk() != null) {
                extra.put("shake_range", rule.getSk());
            }
            return;
        }
    }
}
