package com.welrilio.wfx.launch;

import android.content.Context;
import android.text.TextUtils;

import com.android.abtest.model.AbTestLayer;
import com.android.ai.model.PangolinDiscountBean;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * The A/B test layer the server put this install in: the "abtest_layer" field of the global config
 * the server sends (stored in "global_config_from_server"/"config_value").
 */
public class AbTestLayerUtil {

    private static final String CONFIG_PREFS = "global_config_from_server";
    private static final String CONFIG_KEY = "config_value";
    private static final String LAYER_KEY = "abtest_layer";
    private static final String DISCOUNT_KEY = "pangolin_discount";
    private static final String COUPON_PREFS = "pangolin_discount";
    private static final String COUPON_START_KEY = "coupon_start_time";

    /** The countdown of the discount coupon the advanced config grants. */
    public static final CouponTimer couponTimer = new CouponTimer();

    private AbTestLayerUtil() {
    }

    /** The layer from the server's config, or null when the server has put this install in none. */
    public static AbTestLayer getAbTestLayer(Context context) {
        if (context == null) {
            return null;
        }
        String raw = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, "");
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(raw);
            if (!config.has(LAYER_KEY)) {
                return null;
            }
            return new AbTestLayer(config.getInt(LAYER_KEY));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The discount (coupon) config of this install's layer: the "pangolin_discount" object of the
     * server's global config, or null when there is none. The coupon's countdown starts the first
     * time it is read.
     */
    public static PangolinDiscountBean getAdvancedConfig(Context context) {
        if (context == null) {
            return null;
        }
        String raw = context.getSharedPreferences(CONFIG_PREFS, Context.MODE_PRIVATE).getString(CONFIG_KEY, "");
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        try {
            JSONObject config = new JSONObject(raw);
            JSONObject discount = config.optJSONObject(DISCOUNT_KEY);
            if (discount == null) {
                return null;
            }
            PangolinDiscountBean bean = new Gson().fromJson(discount.toString(), PangolinDiscountBean.class);
            android.content.SharedPreferences prefs = context.getSharedPreferences(COUPON_PREFS, Context.MODE_PRIVATE);
            if (!prefs.contains(COUPON_START_KEY)) {
                prefs.edit().putLong(COUPON_START_KEY, System.currentTimeMillis()).apply();
            }
            couponTimer.update(bean, prefs.getLong(COUPON_START_KEY, System.currentTimeMillis()));
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The coupon's validity: "out_time" seconds from when the coupon was first seen. */
    public static class CouponTimer {
        private long endTime;

        void update(PangolinDiscountBean bean, long startTime) {
            endTime = startTime + bean.getOutTime() * 1000L;
        }

        /** Milliseconds the coupon is still valid for; 0 once it has run out or none was seen. */
        public long getRemainingTime() {
            return Math.max(0L, endTime - System.currentTimeMillis());
        }
    }
}
