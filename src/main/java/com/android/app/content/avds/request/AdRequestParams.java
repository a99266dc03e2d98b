package com.android.app.content.avds.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.AdNewConfigUtil;
import com.galtenor.kxqp.splash.bean.ParallelAdBean;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.SpHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * One ad request of a slot (scene "splash"/"banner"/"insert", position pos_id). {@link #connect}
 * answers it from the saved ad config (see {@link AdNewConfigUtil}): the listener hears the
 * session, then the slot's SDK candidates, then its API candidates. A slot the config lacks gets
 * no answer and connect returns false (no fill).
 */
public class AdRequestParams {

    private static final String TAG = "AdRequestParams";

    /**
     * Steps of a request, in the order they arrive.
     */
    public interface OnSocketClientListener {
        void onConnectServerSuccess();

        void onGetSessionId();

        /** The slot's candidates to load through the platforms' SDKs (maybe empty). */
        void onAdSdkDone(List<ParallelAdBean> sdkAdList);

        /** The slot's server-chosen (API) candidates (maybe empty). */
        void onAdApiDone(List<ParallelAdBean> apiAdList);

        /** The API side did not answer in time. */
        void onTimeOut();

        void onDisconnect();
    }

    private String scene;
    private int adType;
    private String pos_id;
    private OnSocketClientListener listener;

    private String sessionId;
    private String clientId;
    private String ad_tag = "#";
    private String ty = "#";
    private String pullStatus;
    private String pullType;
    private String probeId;
    private String batchId;
    private String strategy;
    private int parallelNum;
    private int poolNum;
    private int poolTimeOut;
    private final List<ParallelAdBean> sdkAdList = new ArrayList<>();
    private final List<ParallelAdBean> apiAdList = new ArrayList<>();
    private volatile boolean released;

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    /** 1 banner, 2 interstitial, 4 splash. */
    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public String getPos_id() {
        return pos_id;
    }

    public void setPos_id(String pos_id) {
        this.pos_id = pos_id;
    }

    public void setListener(OnSocketClientListener listener) {
        this.listener = listener;
    }

    /**
     * Answers the request from the ad config, on the calling thread.
     *
     * @return false when the config has no such slot; the listener then hears nothing
     */
    public boolean connect(Context context) {
        released = false;
        String key = scene + "_" + pos_id;
        JSONObject slot = null;
        String slots = SpHelper.getString(context, AdNewConfigUtil.PREF_FILE, AdNewConfigUtil.KEY_SLOTS, "");
        if (!TextUtils.isEmpty(slots)) {
            try {
                slot = new JSONObject(slots).optJSONObject(key);
            } catch (Exception e) {
                Log.e(TAG, "connect: bad ad config " + e);
            }
        }
        if (slot == null) {
            pullStatus = "no_config";
            Log.d(TAG, "connect: no ad config for " + key);
            return false;
        }
        clientId = PhoneInfoUser.getDeviceId(context);
        sessionId = UUID.randomUUID().toString();
        pullStatus = "ok";
        ad_tag = slot.optString("tag", "#");
        ty = slot.optString("ty", "#");
        pullType = slot.optString("pull_type", "");
        strategy = slot.optString("strategy", "");
        probeId = slot.optString("probe_id", sessionId);
        batchId = slot.optString("batch_id", sessionId);
        parallelNum = slot.optInt("parallel_num", 0);
        poolNum = slot.optInt("pool_num", 0);
        poolTimeOut = slot.optInt("pool_time_out", 0);
        sdkAdList.clear();
        sdkAdList.addAll(parseAds(slot.optJSONArray("sdk")));
        apiAdList.clear();
        apiAdList.addAll(parseAds(slot.optJSONArray("api")));

        OnSocketClientListener l = listener;
        if (l == null) {
            return true;
        }
        l.onConnectServerSuccess();
        if (released) {
            return true;
        }
        l.onGetSessionId();
        if (released) {
            return true;
        }
        l.onAdSdkDone(new ArrayList<>(sdkAdList));
        if (released) {
            return true;
        }
        l.onAdApiDone(new ArrayList<>(apiAdList));
        return true;
    }

    private List<ParallelAdBean> parseAds(JSONArray array) {
        List<ParallelAdBean> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o == null) {
                continue;
            }
            ParallelAdBean bean = new ParallelAdBean();
            bean.setId(o.optString("id", String.valueOf(i)));
            bean.setAdPlat(o.optInt("adPlat"));
            bean.setAdId(o.optString("adId"));
            bean.setPrice(o.optInt("price"));
            bean.setLogicPlat(o.optString("logicPlat", String.valueOf(bean.getAdPlat())));
            bean.setIs_now(o.optBoolean("is_now"));
            bean.setAdData(o.optJSONObject("adData"));
            bean.setTag(ad_tag);
            list.add(bean);
        }
        return list;
    }

    public String getAd_tag() {
        return ad_tag;
    }

    /** Strategy type of the round ("#" until the session starts). */
    public String getTy() {
        return ty;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPullStatus() {
        return pullStatus;
    }

    /** "max" asks for the newer parallel loading. */
    public String getPullType() {
        return pullType;
    }

    public String getProbeId() {
        return probeId;
    }

    public String getBatchId() {
        return batchId;
    }

    public String getStrategy() {
        return strategy;
    }

    public int getParallelNum() {
        return parallelNum;
    }

    public int getPoolNum() {
        return poolNum;
    }

    public int getPoolTimeOut() {
        return poolTimeOut;
    }

    public List<ParallelAdBean> getSdkAdList() {
        return sdkAdList;
    }

    public List<ParallelAdBean> getApiAdList() {
        return apiAdList;
    }

    public String getRequestKey() {
        return scene + "_" + pos_id + "_" + sessionId;
    }

    /** The highest-priced API candidate, or null when there is none. */
    public ParallelAdBean getBestAdBean(Context context) {
        ParallelAdBean best = null;
        for (ParallelAdBean bean : apiAdList) {
            if (best == null || bean.getPrice() > best.getPrice()) {
                best = bean;
            }
        }
        return best;
    }

    /**
     * The SDK candidates as load levels: one level, highest price first.
     */
    public List<List<ParallelAdBean>> getParalleAdConfigList(List<ParallelAdBean> list) {
        List<ParallelAdBean> level = new ArrayList<>(list);
        Collections.sort(level, (a, b) -> Integer.compare(b.getPrice(), a.getPrice()));
        List<List<ParallelAdBean>> levels = new ArrayList<>();
        if (!level.isEmpty()) {
            levels.add(level);
        }
        return levels;
    }

    /** Tells the request which ad is going to be shown. */
    public void reportAdShow(Activity activity, ParallelAdBean bean) {
        Log.d(TAG, "reportAdShow: " + getRequestKey() + ", " + bean);
    }

    /** Ends the request; steps not yet delivered are dropped. */
    public void release() {
        released = true;
    }

    @Override
    public String toString() {
        return "AdRequestParams{" + scene + "_" + pos_id + ", session=" + sessionId + ", tag=" + ad_tag
                + ", ty=" + ty + ", sdk=" + sdkAdList.size() + ", api=" + apiAdList.size() + "}";
    }
}
