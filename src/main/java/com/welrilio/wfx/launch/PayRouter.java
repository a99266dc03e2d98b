package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.jd.JdPay;
import com.galtenor.kxqp.util.CommonData;
import com.welrilio.wfx.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Starts JD Pay for an order (pay types 3 and 4) and runs the price confirmation that may come
 * before it.
 */
public class PayRouter {

    private static final String TAG = "PayRouter";

    private PayRouter() {
    }

    /**
     * Hands the order to the JD channel. Returns the channel, which also takes the activity result
     * of the JD pay page, or null when the pay could not be started.
     */
    public static BasePay startJdPay(Activity activity, PayOrderInfo order, int type, int checkType, PayCallBackImpl callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("flag", order.getOrderId());
        params.put("money", order.getMoney());
        params.put("title", order.getTitle());
        params.put("pay_type", String.valueOf(type));
        params.put("check_type", String.valueOf(checkType));
        params.put("config_url", CommonData.JD_URL_CFG);
        if (!TextUtils.isEmpty(order.getProductList())) {
            params.put("batchOrder", order.getProductList());
        }
        BasePay jdPay = new JdPay();
        int started = jdPay.pay(activity, params, callBack);
        Log.d(TAG, "startJdPay: type=" + type + ", checkType=" + checkType + ", started=" + started);
        return started == -1 ? null : jdPay;
    }

    /**
     * Asks the user to confirm paying {@code money}; the callback gets a confirmed result, or null
     * when the user declines.
     */
    public static void checkPrice(FragmentActivity activity, String money, final PriceChecker.PriceCheckCallback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onResult(null);
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.pay_price_check, money))
                .setPositiveButton(R.string.pay_price_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(new PriceCheckResult(PriceCheckResult.TYPE_CONFIRMED));
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(null);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
