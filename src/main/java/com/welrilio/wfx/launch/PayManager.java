/*
 * Drives one purchase from choosing a payment type to reporting how it ended, through a single
 * shared PayManager. startPayFlow shows a PaySelectDialog. The chosen type either starts a server
 * query for a mini-program config (types 7 and 14) or goes to payWithType. payWithType routes by
 * type to a BasePay from PayType, to payWithJdPay, or to PayRouter's price check, and for type 1
 * it finishes the request on a worker thread in doPayRequest. Finished results reach the
 * registered PayStateListener through pushPayResult, while the status code returned by BasePay.pay
 * is posted to the caller's Handler and checked in handlePayResult. The paths share the isPaying
 * guard, currentPay for onActivityResult, and static flags, so setPayListener must be called
 * before paying or results are not delivered.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.util.ToastUtil;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.android.abtest.model.AbTestLayer;
import com.example.bytedancebi.BiEventBuilder;
import com.example.bytedancebi.BiManager;
import com.example.bytedancebi.PageNameProvider;
import com.galtenor.kxqp.model.ResponseData;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayCallBackImpl;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.network.NetworkUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.RetrofitUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.UserManager;
import com.welrilio.wfx.core.common.RetrofitManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Singleton whose instance fields describe the payment currently in progress, so a new flow
 * overwrites whatever an earlier one stored.
 */
public class PayManager {
    private static PayManager instance = null;
    /**
     * Set to true by queryMiniProgramConfig, together with payInProgress, once a config has been
     * decoded and the click URL activity started.
     */
    public static boolean miniProgramReady = false;
    /**
     * Last config decoded by queryMiniProgramConfig. It is cleared to null at the start of every
     * query, so a failed query leaves no stale value behind.
     */
    public static MiniProgramConfig miniProgramConfig = null;
    /**
     * Static flag set by the type 2, 5 and 6 branch to whether a provider was found, cleared when
     * isWeChatInstalled is false, and set true after a mini-program launch.
     */
    public static boolean payInProgress = false;
    /**
     * Payment started by payWithJdPay, kept so that onActivityResult can forward a result to it
     * once.
     */
    private BasePay currentPay;
    private Handler handler;
    private PayStateListener payListener;
    /**
     * Re-entry guard for types 1 and 3: payWithType returns early while it is set. It is cleared
     * by pushPayResult, by the early failure paths, and before the uid retry.
     */
    private boolean isPaying ;
    /**
     * Goods passed to the last startPayFlow call.
     */
    private GoodsInfo goods ;

    /**
     * Receives progress from this manager: onPayStart just before a provider runs, onPayResult
     * with a map that always holds type and result, and onPayTypeChanged with the type the dialog
     * passes to onCancel.
     */
    public interface PayStateListener {
        void onPayResult(Map<String, Object> map);

        void onPayStart();

        void onPayTypeChanged(int i);
    }

    /**
     * Told which type the user picked in the dialog, before the order is built from it.
     */
    public interface PayTypeCallback {
        void onTypeSelected(int i);
    }

    /**
     * Sets the re-entry guard that payWithType reads for types 1 and 3.
     */
    public void setPaying(boolean z) {
        this.isPaying = z;
    }

    private PayManager() {
    }

    /**
     * Lazily creates the shared instance. The second null check inside the class lock keeps two
     * first callers from each constructing one.
     */
    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a params map holding only needPayMoney, the price formatted to two decimals.
     * Locale.ENGLISH keeps a dot as the decimal separator, so a price of "9.5" becomes "9.50"
     * whatever the device locale is. Null goods give a null map.
     */
    public Map<String, String> buildPriceParams(GoodsInfo goodsInfo) {
        if (goodsInfo == null) {
            return null;
        }
        HashMap hashMap = new HashMap();
        String str = goodsInfo.getPrice();
        Log.d("PayInterfaceUtil", "orderCurrentPrice = " + str);
        if (goodsInfo != null) {
            Log.d("PayInterfaceUtil", "orderCurrentPrice = " + str);
            // A non-numeric price makes Float.parseFloat throw NumberFormatException to the
            // caller.
            hashMap.put("needPayMoney", String.format(Locale.ENGLISH, "%.2f", Float.valueOf(Float.parseFloat(str))));
        }
        return hashMap;
    }

    /**
     * Derives the price params from info and delegates down to startPayFlow, with no type callback
     * and with cancelling allowed.
     */
    public void showPaySelector(final FragmentActivity activity, GoodsInfo info, Handler handler, boolean z, String str) {
        payWithPriceParams(activity, info, handler, str, buildPriceParams(info));
    }

    /**
     * Same as payWithCallback, but with no type callback.
     */
    public void payWithPriceParams(FragmentActivity activity, GoodsInfo info, Handler handler, String str, Map<String, String> map) {
        payWithCallback(activity, info, handler, str, map, null);
    }

    /**
     * Opens the selector with cancelling allowed.
     */
    public void payWithCallback(FragmentActivity activity, GoodsInfo info, Handler handler, String str, Map<String, String> map, PayTypeCallback payTypeCallback) {
        startPayFlow(activity, info, handler, str, map, payTypeCallback, true);
    }

    /**
     * Remembers goods and handler, reads the price fields and the order id from priceParams, then
     * shows the selector whose listener builds the order. priceParams must be non-null.
     * needPayMoney, originMoney, pay_flag and adUpgId feed the order, while favourableMoney is
     * read here only for the log.
     */
    public void startPayFlow(final FragmentActivity activity, final GoodsInfo goods, final Handler handler, String dialogTitle, Map<String, String> priceParams, final PayTypeCallback callback, boolean allowCancel) {
        this.goods = goods;
        this.handler = handler;
        final String needPayMoney = priceParams.get("needPayMoney");
        String str5 = priceParams.get("favourableMoney");
        final String originPayMoney = priceParams.get("originMoney");
        String orderId = priceParams.get("pay_flag");
        final String adUpgId = priceParams.get("adUpgId");
        Log.d("PayInterfaceUtil", "needPayMoney = " + needPayMoney + ", favourableMoney = " + str5 + ", originMoney = " + originPayMoney + ",payFlag=" + orderId);
        // An empty or missing pay_flag falls back to the goods id. If that is also null, no dialog
        // is shown and no callback fires.
        if (TextUtils.isEmpty(orderId)) {
            orderId = goods.getGoodsId();
        }
        final String orderId2 = orderId;
        if (orderId2 == null) {
            return;
        }
        PaySelectDialog paySelectDialog = new PaySelectDialog();
        paySelectDialog.setPriceParams(priceParams);
        paySelectDialog.setTag(dialogTitle);
        paySelectDialog.setAllowCancel(allowCancel);
        paySelectDialog.setListener(new PaySelectDialog.PaySelectListener() {
            @Override
            public void onSelect(int i) {
                Log.d("PayInterfaceUtil", "onSelect: " + i);
                if (callback != null) {
                    callback.onTypeSelected(i);
                }
                // The order id is pay_flag or the goods id, the money is needPayMoney, and the
                // original money is originMoney.
                PayOrderInfo order = new PayOrderInfo(orderId2, needPayMoney, originPayMoney, goods.getGoodsTitle());
                // The product list holds one entry, the goods id with num 1, e.g.
                // [{"id":"g1","num":1}]. It becomes null only if the put failed and left the array
                // empty.
                JSONArray productList = new JSONArray();
                JSONObject jSONObject = new JSONObject();
                try {
                    jSONObject.put("id", goods.getGoodsId());
                    jSONObject.put("num", 1);
                    productList.put(jSONObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                order.setProductList(productList.length() == 0 ? null : productList.toString());
                order.setAdUpgId(adUpgId);
                // Types 7 and 14 take the server-driven mini-program path instead of a local
                // provider.
                if (i == 7 || i == 14) {
                    PayManager.queryMiniProgramConfig(activity, orderId2, i, order);
                } else {
                    PayManager.this.payWithType(activity, i, order, handler);
                }
            }

            @Override
            public void onCancel(int i) {
                // Cancelling reports the dialog's type to the listener through onPayTypeChanged.
                if (PayManager.this.payListener != null) {
                    PayManager.this.payListener.onPayTypeChanged(i);
                }
            }
        });
        // Shown under the fixed fragment tag pay_select.
        paySelectDialog.show(activity.getSupportFragmentManager(), "pay_select");
    }

    /**
     * Routes one order to a provider by type. Types 1 and 3 are refused while isPaying is set.
     * With no stored uid, it clears the guard, reports the gap and retries through
     * payAfterUidCheck on a worker thread. Otherwise it marks paying through PayStateUtil and
     * switches on the possibly adjusted type. It returns before any payment finishes; outcomes
     * come back through callbacks and the handler.
     */
    public void payWithType(final Activity activity, int i, final PayOrderInfo order, final Handler handler) {
        final int type = i;
        Log.d("PayInterfaceUtil", "type = " + type + ", isPaying=" + this.isPaying);
        if (type == 1 || type == 3) {
            if (this.isPaying) {
                return;
            }
            this.isPaying = true;
        }
        boolean z = false;
        // Type 6 needs the Alipay app; without it fall back to type 1
        if (!GameUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone") && type == 6) {
            z = true;
        }
        final int i2 = z ? 1 : type;
        // The uid is read from the userInfo preferences. An empty value sends control to the retry
        // branch at the end.
        String uid = activity.getSharedPreferences("userInfo", 0).getString("uid", null);
        Log.d("PayInterfaceUtil", "payTypeSwitch: uid=" + uid);
        if (!TextUtils.isEmpty(uid)) {
            String channelId = ChannelIdUtil.getInstance().getChannelId(activity);
            // A required channel that is empty or "0" is only reported as an exception event;
            // payment still continues.
            if (ChannelIdUtil.getInstance().isChannelRequired(activity) && (TextUtils.isEmpty(channelId) || TextUtils.equals(channelId, "0"))) {
                BiEventBuilder.create().put("da_empty_key", "rid").send("da_order_exception");
            }
            String orderId = order.getOrderId();
            final String money = order.getMoney();
            try {
                // An empty order id is likewise only reported and does not stop the payment.
                if (TextUtils.isEmpty(orderId)) {
                    BiEventBuilder.create().put("da_empty_key", "flag").send("da_order_exception");
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // Marked before the switch, so it is set for every type, including values that reach
            // default.
            PayStateUtil.setPaying(activity, true);
            switch (i2) {
                case 1:
                    // Type 1: the provider comes from PayType. When none is returned, the guard is
                    // cleared and nothing else happens.
                    BasePay basePay = PayType.getPayByType(activity, 1);
                    if (basePay != null) {
                        if (this.payListener != null) {
                            this.payListener.onPayStart();
                        }
                        try {
                            // Order types 111 and 110 skip the amount check. Any other order needs
                            // money above zero, so "0.00" or an empty value shows the error toast,
                            // clears the guard and stops.
                            if ((!TextUtils.equals(order.getOrderType(), "111") && !TextUtils.equals(order.getOrderType(), "110")) && (TextUtils.isEmpty(money) || Double.parseDouble(money) <= 0.0d)) {
                                ToastUtil.showToast(activity, R.string.pay_over_exception1);
                                this.isPaying = false;
                                return;
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // The shared pass-back JSON is rewritten with the AB groups, the AB layer
                        // and adUpgId, so later reads from PayHandleUtil see this order's values.
                        // A parse error leaves it unchanged.
                        String passBackParamJson = PayHandleUtil.getPassBackParamJson();
                        try {
                            JSONObject jSONObject = new JSONObject(passBackParamJson);
                            JSONArray jSONArray = new JSONArray();
                            if (!TextUtils.isEmpty(order.getAbGroupOne())) {
                                jSONArray.put(order.getAbGroupOne());
                            }
                            if (!TextUtils.isEmpty(order.getAbGroupTwo())) {
                                jSONArray.put(order.getAbGroupTwo());
                            }
                            jSONObject.put("group_server_ab", jSONArray);
                            AbTestLayer abTestLayer = AbTestLayerUtil.getAbTestLayer(activity);
                            if (abTestLayer != null) {
                                jSONObject.put("abtest_layer", abTestLayer.getLayer());
                            }
                            if (!TextUtils.isEmpty(order.getAdUpgId())) {
                                jSONObject.put("adUpgId", order.getAdUpgId());
                            }
                            PayHandleUtil.setPassBackParamJson(jSONObject.toString());
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                        // Request map for the provider: flag is the order id, money and
                        // originPayMoney come from the order, ali_params carries the base params
                        // filled by fillOrderParams, and batchOrder is added only when a product
                        // list exists.
                        HashMap hashMap = new HashMap();
                        hashMap.put("flag", orderId);
                        hashMap.put("payId", "12345");
                        hashMap.put("money", money);
                        hashMap.put("originPayMoney", order.getOriginMoney());
                        String title = order.getTitle();
                        Log.d("PayInterfaceUtil", "title orderContent = " + title);
                        hashMap.put("title", title);
                        final String orderType2 = order.getOrderType();
                        hashMap.put("order_type", orderType2);
                        final JSONObject params = buildAliParams(activity, order);
                        hashMap.put("ali_params", params.toString());
                        // out_trade_no is derived by PayHandleUtil from the order id.
                        hashMap.put("out_trade_no", PayHandleUtil.getOutTradeNo(activity, orderId));
                        if (!TextUtils.isEmpty(order.getProductList())) {
                            hashMap.put("batchOrder", order.getProductList());
                        }
                        final BasePay finalBasePay = basePay;
                        final Map map = hashMap;
                        // doPayRequest can block on a network post, so it runs on a ThreadUtil
                        // worker rather than on the calling thread.
                        ThreadUtil.execute(new Runnable() {
                            @Override
                            public final void run() {
                                PayManager.this.doPayRequest(orderType2, params, map, i2, activity, order, handler, finalBasePay);
                            }
                        });
                    } else {
                        this.isPaying = false;
                        Log.d("PayInterfaceUtil", "aliPay is null");
                    }
                    return;
                case 2:
                case 5:
                    // When isWeChatInstalled is false, the toast is shown and payInProgress is
                    // cleared. Otherwise control falls through into case 6 and shares its code.
                    if (!isWeChatInstalled(activity)) {
                        ToastUtil.showToast(activity, R.string.not_install_wechat);
                        payInProgress = false;
                        return;
                    }
                case 6:
                    boolean z2 = true;
                    // Maps the type to a provider id: 2 stays 2, 6 stays 6, and 5 or any other
                    // value becomes 5. As a result, types 2, 5 and 6 each keep their own id.
                    int i3 = i2 != 2 ? (i2 == 5 || i2 != 6) ? 5 : 6 : 2;
                    BasePay payByType = PayType.getPayByType(activity, i3);
                    Log.d("PayInterfaceUtil", "payTypeSwitch: " + payByType);
                    if (payByType == null) {
                        z2 = false;
                    }
                    // payInProgress mirrors whether a provider was found. Without one, isPaying is
                    // cleared and the method returns.
                    payInProgress = z2;
                    if (payByType != null) {
                        Log.d("PayInterfaceUtil", "basePay flag = " + orderId);
                        if (this.payListener != null) {
                            this.payListener.onPayStart();
                        }
                        HashMap hashMap2 = new HashMap();
                        hashMap2.put("flag", orderId);
                        hashMap2.put("payId", "12345");
                        // This provider gets only flag, the fixed payId and wx_params, which are
                        // the base params with the product list added as a JSON array. No money
                        // key is put in this map.
                        JSONObject wxParams = UserManager.getInstance().getWxBaseParams(ChannelIdUtil.getInstance().getChannelId(activity));
                        if (!TextUtils.isEmpty(order.getProductList())) {
                            try {
                                wxParams.put("productList", new JSONArray(order.getProductList()));
                            } catch (JSONException e3) {
                                e3.printStackTrace();
                            }
                        }
                        Log.d("PayInterfaceUtil", "payTypeSwitch: " + wxParams.toString());
                        hashMap2.put("wx_params", wxParams.toString());
                        // pay returns a status code at once. The callback later pushes every
                        // finished result, whatever its type, to the listener.
                        final int pay = payByType.pay(activity, hashMap2, new PayCallBack() {
                            @Override
                            public void onPayFinish(int i4, int i5, String str) {
                                Log.d("PayInterfaceUtil", "type = " + i4 + ", result = " + i5 + ", payId = " + str);
                                HashMap hashMap3 = new HashMap();
                                hashMap3.put("type", Integer.valueOf(i4));
                                hashMap3.put("result", Integer.valueOf(i5));
                                PayManager.this.pushPayResult(activity, hashMap3);
                            }
                        });
                        // The status code is checked on the handler's thread. With no handler it
                        // is not checked, and only the callback reports.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    PayManager.this.handlePayResult((Context) activity, i2, pay);
                                }
                            });
                            return;
                        }
                        return;
                    }
                    this.isPaying = false;
                    return;
                case 3:
                    // Type 3 goes straight to payWithJdPay with a check type of 0.
                    payWithJdPay(activity, order, 3, 0);
                    return;
                case 4:
                    // Type 4 runs PayRouter's price check only when the activity is a
                    // FragmentActivity, money is set, money exceeds floorPrice, and floorPrice is
                    // not -1. For example, with floorPrice 10, "12.00" is checked, while "8.00"
                    // goes directly to payWithJdPay with 0.
                    final double floorPrice = PaySelectDialog.floorPrice;
                    Log.d("PayInterfaceUtil", "onSelect: floorPrice=" + floorPrice);
                    if (!(activity instanceof FragmentActivity) || money == null || Double.parseDouble(money) <= floorPrice || floorPrice == -1.0d) {
                        payWithJdPay(activity, order, 4, 0);
                        return;
                    } else {
                        PayRouter.checkPrice((FragmentActivity) activity, money, new PriceChecker.PriceCheckCallback() {
                            @Override
                            public void onResult(PriceCheckResult priceCheckResult) {
                                // A null check result ends the flow without paying. Otherwise its
                                // type is passed on as the last argument.
                                if (priceCheckResult != null) {
                                    PayManager.this.payWithJdPay(activity, order, 4, priceCheckResult.getType());
                                }
                            }
                        });
                        return;
                    }
                default:
                    return;
            }
        } else {
            // These copies let the retry runnable capture the adjusted type and the original
            // arguments.
            final Activity activity2 = activity;
            final int i4 = i2;
            final Handler handler2 = handler;
            final PayOrderInfo info = order;
            // Cleared first so the retry is not refused by the type 1 and 3 guard.
            this.isPaying = false;
            BiEventBuilder.create().put("da_empty_key", "uid").send("da_order_exception");
            // The retry loads the user off the calling thread, then re-enters payWithType from
            // that worker thread.
            ThreadUtil.execute(new Runnable() {
                @Override
                public final void run() {
                    PayManager.this.payAfterUidCheck(activity2, i4, info, handler2);
                }
            });
        }
    }

    /**
     * Loads the user. When a token exists, it stores the token as the uid if none is stored and
     * calls payWithType again; that call now finds a uid, so it does not come back here. With no
     * token, nothing further happens.
     */
    private void payAfterUidCheck(Activity activity, int i, final PayOrderInfo order, Handler handler) {
        UserManager.getInstance().loadUser(activity);
        String token = UserManager.getInstance().getToken();
        String uid = activity.getSharedPreferences("userInfo", 0).getString("uid", null);
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(uid)) {
                activity.getSharedPreferences("userInfo", 0).edit().putString("uid", token).apply();
            }
            payWithType(activity, i, order, handler);
        }
    }

    /**
     * Runs on a worker thread for type 1. For order types that BasePay.isCyclePay accepts, it
     * first posts the encrypted params and reads the server data; an empty response stops the
     * flow. Order types 111 and 110 then finish by opening the returned param on the handler
     * thread and never call the provider. Every other outcome, including a failed decrypt or a
     * code other than 1, falls through to basePay.pay with the map.
     */
    private void doPayRequest(final String str, JSONObject jSONObject, Map map, final int i, final Activity activity, PayOrderInfo order, Handler handler, BasePay basePay) {
        if (BasePay.isCyclePay(str)) {
            final String dataMap = PayHandleUtil.encrypt(jSONObject.toString());
            // When the switch is on, the shared URL constant is replaced for this request and all
            // later ones, not just this call.
            if (AbTestSwitch.isEnabled()) {
                CommonData.URL_FOR_CYCLE_PAY = CommonData.URL_FOR_CYCLE_PAY_AB;
            }
            final String payParams = OkNetUtil.post(CommonData.URL_FOR_CYCLE_PAY , dataMap);
            LogUtil.d("PayInterfaceUtil", "payTypeSwitch: aliParam=" + jSONObject + ", \n" + dataMap);
            // An empty response stops the flow with the error toast and clears the guard.
            if (TextUtils.isEmpty(payParams)) {
                ToastUtil.showToast(activity, R.string.pay_over_exception1);
                this.isPaying = false;
                return;
            }
            String decrypt = PayHandleUtil.decrypt(payParams, "utf-8");
            LogUtil.d("PayInterfaceUtil", "onResponse: decrypt = " + decrypt);
            if (!TextUtils.isEmpty(decrypt)) {
                try {
                    JSONObject jSONObject2 = new JSONObject(decrypt);
                    // Only code 1 with a data object is used. Its param string is added to the
                    // provider map as orderInfoParam.
                    if (jSONObject2.optInt("code") == 1) {
                        JSONObject optJSONObject = jSONObject2.optJSONObject("data");
                        if (optJSONObject != null) {
                            final String orderInfoParam = optJSONObject.optString("param");
                            map.put("orderInfoParam", orderInfoParam);
                            String outTradeNo = optJSONObject.optString("out_trade_no");
                            String extNo = optJSONObject.optString("external_agreement_no");
                            // The relation JSON sent with the start event ties the server's trade
                            // number and agreement number to the pay type and order type.
                            JSONObject postPayParam = new JSONObject();
                            try {
                                postPayParam.put("out_trade_no", outTradeNo);
                                postPayParam.put("external_agreement_no", extNo);
                                postPayParam.put("pay_type", i);
                                postPayParam.put("order_type", str);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            uploadPayStart(activity, order, postPayParam.toString());
                            if (TextUtils.equals(str, "111") || TextUtils.equals(str, "110")) {
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public final void run() {
                                            PayManager.this.showAliPayMissing(activity, orderInfoParam);
                                        }
                                    });
                                    return;
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // pay returns its status code at once. Only the four-argument callback with type 1 reaches
        // the listener; the three-argument form does nothing.
        final int pay = basePay.pay(activity, map, new PayCallBackImpl() {
            @Override
            public void onPayFinish(int type, int result, String payId) {
            }

            @Override
            public void onPayFinish(int type, String result, Object object, String payId) {
                Log.d("PayInterfaceUtil", "type = " + type + ", result = " + result);
                if (type == 1) {
                    HashMap hashMap3 = new HashMap();
                    hashMap3.put("type", 1);
                    hashMap3.put("result", result);
                    hashMap3.put("object", object);
                    PayManager.this.pushPayResult(activity, hashMap3);
                }
            }
        });
        // The code is posted so that handlePayResult runs on the handler's thread. Without a
        // handler, it is not checked.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    PayManager.this.forwardPayResult(activity, i, pay);
                }
            });
        }
    }

    /**
     * Opens orderInfoParam as a URI. Only when that fails and the installed-app check also fails
     * is the toast shown and the guard cleared. In every other case, isPaying stays set here.
     */
    private void showAliPayMissing(Activity activity, String orderInfoParam) {
        if (!GameUtil.openUri(activity, orderInfoParam) && !GameUtil.isAppInstalled(activity, "com.eg.android.AlipayGphone", true)) {
            ToastUtil.showToast(activity, R.string.aliapy_not_install);
            this.isPaying = false;
        }
    }

    /**
     * Passes the status code to handlePayResult with the activity as the context.
     */
    private void forwardPayResult(Activity activity, int i, int i2) {
        handlePayResult((Context) activity, i, i2);
    }

    /**
     * Starts from the user's base params for the current channel and adds the order fields to
     * them.
     */
    private JSONObject buildAliParams(Activity activity, PayOrderInfo order) {
        JSONObject aliParams = UserManager.getInstance().getAliBaseParams(activity, ChannelIdUtil.getInstance().getChannelId(activity));
        fillOrderParams(activity, order, aliParams);
        return aliParams;
    }

    /**
     * Writes the order id, the AB branch and branch name, the non-empty AB groups and the AB layer
     * into the given object in place. A JSON error keeps only the fields written so far.
     */
    private void fillOrderParams(Context context, PayOrderInfo order, JSONObject jSONObject) {
        String orderId = order.getOrderId();
        try {
            jSONObject.put("orderId", orderId);
            jSONObject.put("ab_branch", ContextHolder.getAbBranch(context));
            jSONObject.put("ab_branch_name", ContextHolder.getAbBranchName(context));
            JSONArray abArray = new JSONArray();
            if (!TextUtils.isEmpty(order.getAbGroupOne())) {
                abArray.put(order.getAbGroupOne());
            }
            if (!TextUtils.isEmpty(order.getAbGroupTwo())) {
                abArray.put(order.getAbGroupTwo());
            }
            jSONObject.put("group_server_ab", abArray);
            AbTestLayer abTestLayer = AbTestLayerUtil.getAbTestLayer(context);
            if (abTestLayer != null) {
                jSONObject.put("abtest_layer", abTestLayer.getLayer());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls onPayStart, then, when the order id is non-null, starts the payment through PayRouter
     * and keeps the returned pay in currentPay for onActivityResult. A null return clears the
     * guard. i is the pay type and i2 the price check type, which is 0 when no check ran.
     */
    private void payWithJdPay(final Activity activity, final PayOrderInfo order, int i, int i2) {
        String orderId = order.getOrderId();
        final String money = order.getMoney();
        if (this.payListener != null) {
            this.payListener.onPayStart();
        }
        Log.d("PayInterfaceUtil", "onSelect: PAY_TYPE_JDPAY=" + this.currentPay + ", " + CommonData.JD_URL_CFG);
        if (orderId != null) {
            this.currentPay = PayRouter.startJdPay(activity, order, i, i2, new PayCallBackImpl() {
                @Override
                public void onPayFinish(int type, int result, String payId) {
                    // The integer result is wrapped as a payStatus object, e.g. 0 becomes
                    // {"payStatus":0}, and handed to the string form so both forms report the same
                    // way.
                    try {
                        JSONObject jSONObject = new JSONObject();
                        jSONObject.put("payStatus", result);
                        onPayFinish(type, jSONObject.toString(), null, payId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPayFinish(int type, String result, Object object, String payId) {
                    Log.d("PayInterfaceUtil", "onPayFinish: result=" + result);
                    // Only results reported with type 3 are pushed. Any other type, including 4,
                    // is only logged.
                    if (type == 3) {
                        HashMap hashMap = new HashMap();
                        hashMap.put("type", 3);
                        hashMap.put("result", result);
                        PayManager.this.pushPayResult(activity, hashMap);
                    }
                }
            });
            if (this.currentPay == null) {
                this.isPaying = false;
            }
        }
        Log.d("PayInterfaceUtil", "toJdPay: flag=" + orderId);
    }

    /**
     * Reports the pay action through the application context, clears the guard and hands the map
     * to the listener. Without a listener, nothing is reported and isPaying is left as it was.
     */
    private void pushPayResult(Context context, Map<String, Object> payResultInfo) {
        Context applicationContext = context.getApplicationContext();
        if (this.payListener != null) {
            AdClickHelper.pushPayAction(applicationContext, AdClickHelper.buildPayAction(applicationContext, "1"), new AdClickHelper.PushCallback() {
                @Override
                public void onSuccess(String str) {
                    LogUtil.d("PayInterfaceUtil", "pushPayAction onSuccess: " + str);
                }
            });
            this.isPaying = false;
            this.payListener.onPayResult(payResultInfo);
        }
    }

    /**
     * Looks up the package com.tencent.mm. Any lookup failure, including the package being absent,
     * returns false.
     */
    public static boolean isWeChatInstalled(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo("com.tencent.mm", 0) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Forwards a result to the pay started by payWithJdPay once, then forgets that pay. Results
     * that arrive with no pending pay are ignored.
     */
    public void onActivityResult(int i, int i2, Intent intent) {
        BasePay basePay = this.currentPay;
        if (basePay != null) {
            basePay.onActivityResult(i, i2, intent);
            this.currentPay = null;
        }
    }

    /**
     * Acts only on status -1. It sends event 132 with type 9 for pay types 1 and 6, or with type
     * 13 for 2 and 5, then shows the error text if the string resource is non-empty. Other codes
     * are ignored here.
     */
    private void handlePayResult(Context context, int i, int i2) {
        Log.d("PayInterfaceUtil", "payResult = " + i2);
        if (i2 == -1) {
            if (i == 1 || i == 6) {
                EventReporter.getInstance().start().setId(132).setType(9).build().send(context);
            } else if (i == 2 || i == 5) {
                EventReporter.getInstance().start().setId(132).setType(13).build().send(context);
            }
            String string = StringResUtil.getString(context, R.string.pay_over_exception1);
            if (!TextUtils.isEmpty(string)) {
                ToastUtil.showToast(context, string);
            }
        }
    }

    /**
     * Sends the encrypted base params plus pay type, entrance id, goods id, product list, AB data
     * and adUpgId. On a code 1 response, it decrypts the data into miniProgramConfig, sets the
     * paying flags and opens ClickUrlActivity with its click URL. Any exception while building,
     * parsing or decoding is printed and the flow stops.
     */
    public static void queryMiniProgramConfig(final Context context, String str, int i, PayOrderInfo order) {
        miniProgramConfig = null;
        JSONObject buildBaseParams = buildBaseParams(context);
        // A null order or null base params means nothing is sent.
        if (buildBaseParams != null && order != null) {
            try {
                buildBaseParams.put("payType", i);
                buildBaseParams.put("entranceId", EntranceIdHelper.getInstance().getEntranceId(context));
                buildBaseParams.put("goodsId", str);
                buildBaseParams.put("productList", new JSONArray(order.getProductList()));
                JSONArray jSONArray = new JSONArray();
                if (!TextUtils.isEmpty(order.getAbGroupOne())) {
                    jSONArray.put(order.getAbGroupOne());
                }
                if (!TextUtils.isEmpty(order.getAbGroupTwo())) {
                    jSONArray.put(order.getAbGroupTwo());
                }
                AbTestLayer abTestLayer = AbTestLayerUtil.getAbTestLayer(context);
                if (abTestLayer != null) {
                    buildBaseParams.put("abtest_layer", abTestLayer.getLayer());
                }
                buildBaseParams.put("group_server_ab", jSONArray);
                String adUpgId = order.getAdUpgId();
                if (adUpgId != null && !TextUtils.isEmpty(adUpgId)) {
                    // adUpgId is sent as a number, so a non-numeric value throws and aborts the
                    // whole query before the request is made.
                    buildBaseParams.put("adUpgId", Integer.parseInt(adUpgId));
                }
                String encrypt = PayHandleUtil.encrypt(buildBaseParams.toString());
                final String url = CommonData.API_SERVICE_DOMAIN_URL;
                LogUtil.d("PayInterfaceUtil", "queryMiniProgramConfig: jsonInfo=" + buildBaseParams + "\n" + encrypt + ", " + url);
                RetrofitUtil.INSTANCE.enqueueRetrofitCall(RetrofitManager.getRetrofit(context, url).create(ApiService.class).queryMiniProgram(encrypt), new OkNetUtil.Callback() {
                    @Override
                    public void onSuccess(String str2) {
                        Log.d("PayInterfaceUtil", "onSuccess: response=" + str2);
                        try {
                            ResponseData responseData = (ResponseData) new Gson().fromJson(str2, new TypeToken<ResponseData<String>>() {
                            }.getType());
                            Log.d("PayInterfaceUtil", "onSuccess: " + responseData);
                            // The wrapper's data must be an encrypted string. It is decrypted and
                            // then parsed again as MiniProgramConfig.
                            if (responseData != null && responseData.code == 1 && responseData.data != null) {
                                String decrypt = PayHandleUtil.decrypt(((String) responseData.data).toString(), "utf-8");
                                Log.d("PayInterfaceUtil", "onSuccess: queryMiniProgramConfig=" + decrypt + ", \n" + str2);
                                if (!TextUtils.isEmpty(decrypt)) {
                                    PayManager.miniProgramConfig = (MiniProgramConfig) new Gson().fromJson(decrypt, new TypeToken<MiniProgramConfig>() {
                                    }.getType());
                                    if (PayManager.miniProgramConfig != null) {
                                        PayStateUtil.setPaying(context, true);
                                        PayManager.miniProgramReady = true;
                                        PayManager.payInProgress = true;
                                        Intent intent = new Intent(context, ClickUrlActivity.class);
                                        intent.setPackage(context.getPackageName());
                                        intent.putExtra("from", "mini_program_pay");
                                        intent.putExtra("click_url", PayManager.miniProgramConfig.getUrlConfig().getClickUrl());
                                        intent.addFlags(268435456);
                                        context.startActivity(intent);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String str2) {
                        // A failed request only shows a server error toast; no paying flags have
                        // been set at that point.
                        Log.d("PayInterfaceUtil", "onFailed: " + str2);
                        ToastUtil.showToast(context, R.string.server_exception);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the SDK level, and the channel id and uid as integers, to the user's base params. Each
     * step runs in order inside one try, so a non-numeric channel id skips rid and uid, yet the
     * partly filled object is still returned.
     */
    public static JSONObject buildBaseParams(Context context) {
        JSONObject aliBaseParams = UserManager.getInstance().getAliBaseParams(context, ChannelIdUtil.getInstance().getChannelId(context));
        try {
            aliBaseParams.put("sdkVer", Build.VERSION.SDK_INT);
            aliBaseParams.put("rid", Integer.parseInt(ChannelIdUtil.getInstance().getChannelId(context)));
            UserManager userManager = UserManager.getInstance();
            // The user is loaded before getUid so the uid reflects stored data.
            userManager.loadUser(context);
            aliBaseParams.put("uid", Integer.parseInt(userManager.getUid()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aliBaseParams;
    }

    /**
     * Sets the device id and amount as common event fields, fills the event header with the order
     * fields, and enqueues a purchase_vip upload with a page name and an entrance text. str is the
     * relation JSON built in doPayRequest. The response is only logged.
     */
    public void uploadPayStart(Context context, PayOrderInfo order, String str) {
        BiManager.setEventCommonField("androidId", NetworkUtil.getAndroidId(context));
        String money2 = order.getMoney();
        if (money2 != null) {
            BiManager.setEventCommonField("payment_amount", money2);
        }
        JSONObject fetchHeader = BiManager.fetchHeader();
        // A missing header is replaced by an empty object, so fillOrderParams always has a target.
        if (fetchHeader == null) {
            fetchHeader = new JSONObject();
        }
        fillOrderParams(context, order, fetchHeader);
        JSONObject jSONObject2 = new JSONObject();
        try {
            // Contexts that provide a page name use it; any other context gets a fixed page name.
            if (context instanceof PageNameProvider) {
                jSONObject2.put("current_page", ((PageNameProvider) context).getPageName());
            } else {
                jSONObject2.put("current_page", "会员界面");
            }
            jSONObject2.put("purchase_entrance", "会员购买页-开通按钮");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String fetchDid = BiManager.fetchDid();
        String fetchSsid = BiManager.fetchSsid();
        LogUtil.d("PayInterfaceUtil", "uploadPayStart: event=purchase_vip, deviceId=" + fetchDid + ", ssid=" + fetchSsid + ", eventInfo=" + jSONObject2 + ", preset=" + fetchHeader + ", relation=" + str);
        Call<ResponseData<Object>> uploadEvent = RetrofitManager.getRetrofit(context, CommonData.API_SERVICE_DOMAIN_URL).create(EventApi.class).uploadEvent("purchase_vip", fetchDid, fetchSsid, jSONObject2.toString(), fetchHeader.toString(), str);
        if (uploadEvent != null) {
            uploadEvent.enqueue(new retrofit2.Callback<ResponseData<Object>>() {
                @Override
                public void onResponse(Call<ResponseData<Object>> call, retrofit2.Response<ResponseData<Object>> response) {
                    Log.d("PayInterfaceUtil", "uploadPayStart onResponse: response=" + response + ", " + String.valueOf(response.body()));
                }

                @Override
                public void onFailure(Call<ResponseData<Object>> call, Throwable th) {
                    Log.d("PayInterfaceUtil", "onFailure: t=" + th);
                }
            });
        }
    }

    /**
     * Replaces any earlier listener. Because there is one instance, one listener serves every
     * flow.
     */
    public void setPayListener(PayStateListener payStateListener) {
        this.payListener = payStateListener;
    }
}
