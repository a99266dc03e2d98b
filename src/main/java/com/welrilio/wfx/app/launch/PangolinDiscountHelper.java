package com.welrilio.wfx.app.launch;

import android.content.Context;
import android.text.TextUtils;

import com.android.ai.model.PangolinDiscountBean;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrilio.wfx.launch.AbTestLayerUtil;
import com.welrilio.wfx.launch.GoodsInfo;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * The VIP page's discount coupon: whether it shows, which goods it covers and the price after it,
 * read from the server's discount config (AbTestLayerUtil.getAdvancedConfig).
 */
public class PangolinDiscountHelper {

    /** ticket_type 2: the coupon is a discount rate (e.g. 8 = 8折); otherwise an amount in yuan off. */
    private static final int TICKET_TYPE_RATE = 2;

    private PangolinDiscountHelper() {
    }

    public static PangolinDiscountBean getDiscountConfig(Context context) {
        return AbTestLayerUtil.getAdvancedConfig(context);
    }

    /** The coupon shows when the config switches it on and it has not run out. */
    public static boolean isShowDiscount(Context context) {
        PangolinDiscountBean bean = getDiscountConfig(context);
        return bean != null && bean.getSwitch() == 1 && AbTestLayerUtil.couponTimer.getRemainingTime() > 0;
    }

    /** Whether the coupon covers goods of this type (the config's order_type list). */
    public static boolean isDiscountAvailable(Context context, int type) {
        PangolinDiscountBean bean = getDiscountConfig(context);
        if (bean == null) {
            return false;
        }
        List<Integer> types = bean.getOrderType();
        return types != null && types.contains(type);
    }

    /** The strategy group the config puts this install in, "" without one. */
    public static String getStrategyGroup(Context context) {
        PangolinDiscountBean bean = getDiscountConfig(context);
        return bean == null || bean.getGroup() == null ? "" : bean.getGroup();
    }

    /**
     * The goods' price after the coupon, as text with at most two decimals; the plain price when the
     * coupon does not cover the goods. With discount_info, its per-type value replaces ticket_val
     * and a type it leaves out keeps the plain price, as the VIP page's coupon shows 0 for it.
     */
    public static String getDiscountPrice(Context context, GoodsInfo goodsInfo) {
        if (goodsInfo == null) {
            return null;
        }
        String price = goodsInfo.getPrice();
        PangolinDiscountBean bean = getDiscountConfig(context);
        String type = goodsInfo.getGoodsType();
        if (bean == null || TextUtils.isEmpty(price) || TextUtils.isEmpty(type)) {
            return price;
        }
        try {
            if (!isDiscountAvailable(context, Integer.parseInt(type))) {
                return price;
            }
            float value = bean.getTicketVal();
            JsonObject perType = bean.getOrderDiscount();
            if (perType != null) {
                JsonElement element = perType.get(type);
                if (element == null) {
                    return price;
                }
                value = element.getAsFloat();
            }
            BigDecimal original = new BigDecimal(price);
            BigDecimal result;
            if (bean.getTicketType() == TICKET_TYPE_RATE) {
                result = original.multiply(BigDecimal.valueOf(value)).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
            } else {
                result = original.subtract(BigDecimal.valueOf(value));
            }
            BigDecimal minimum = new BigDecimal("0.01");
            if (result.compareTo(minimum) < 0) {
                result = minimum;
            }
            return result.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
        } catch (NumberFormatException e) {
            return price;
        }
    }

    /**
     * Reads the discount config again (after a payment the server's config may have dropped the
     * coupon) and answers on the main thread: the config as JSON, or a failure when there is none.
     */
    public static void queryDiscount(Context context, OkNetUtil.Callback callback) {
        final Context app = context.getApplicationContext();
        ThreadUtil.runInBackground(() -> {
            PangolinDiscountBean bean = getDiscountConfig(app);
            final String json = bean == null ? null : new Gson().toJson(bean);
            ThreadUtil.runOnUiThread(() -> {
                if (callback == null) {
                    return;
                }
                if (json == null) {
                    callback.onFailed("no discount config");
                } else {
                    callback.onSuccess(json);
                }
            });
        });
    }
}
