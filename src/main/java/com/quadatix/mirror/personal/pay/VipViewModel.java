/*
 * Backs a VIP purchase screen: it turns a goods price payload into a bindable order list, formats
 * the selected order's price and coupon banner, and starts payment through PayManager. onAttach
 * subscribes to VipInfoOperation price results and computes showPangolin; each payload is posted
 * to a main-looper handler that builds the list and selects an order. selectOrder refreshes the
 * coupon state first and then the price, because the discounted price depends on discountVisible.
 * Payment results come back through a PayManager listener, which turns them into handler messages;
 * on success the VIP type is stored, pay behaviour is recorded and VIP state is reloaded.
 * selectedOrder, showPangolin, discountVisible, payPrice and useDiscountStrategy are shared across
 * these paths.
 */
package com.quadatix.mirror.personal.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ObservableInt;

import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.user.LoginActivity;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.galtenor.kxqp.util.AdClickHelper;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.CustomerServiceConfig;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;
import com.welrilio.wfx.info.PhoneInfoUser;
import com.welrilio.wfx.launch.GoodsInfo;
import com.welrilio.wfx.launch.AbTestLayerUtil;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.PayManager;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.app.launch.PangolinDiscountHelper;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.welrilio.wfx.launch.PayOrderInfo;
import com.welrilio.wfx.app.launch.PaySuccessNotifier;
import com.welrilio.wfx.launch.ConfigSender;
import com.welrilio.wfx.app.launch.PayResult;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.app.launch.TimeFormatUtil;
import com.welrilio.wfx.app.launch.DensityUtil;
import com.welrilio.wfx.launch.PayStateUtil;
import com.quadatix.mirror.personal.bean.UserInfoBean;
import com.zero.support.common.component.CommonActivity;
import com.zero.support.common.component.CommonViewModel;
import com.zero.support.work.ObservableData;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VipViewModel extends CommonViewModel {

    /**
     * The order currently chosen by the user; payment, BI events and applyVipType all read it, and
     * selectOrder keeps its selected flag the only one set.
     */
    ObservableField<UserInfoBean> selectedOrder = new ObservableField<>();
    /**
     * Only updated when the currency symbol is found after the start of the composed text.
     */
    ObservableField<SpannableString> priceText = new ObservableField<>();
    ObservableField<SpannableString> discountText = new ObservableField<>();
    ObservableField<String> discountIcon = new ObservableField<>();
    ObservableField<String> remainingTimeText = new ObservableField<>();
    ObservableField<String> discountHint = new ObservableField<>();

    /**
     * Replaced as a whole on each buildOrderList call rather than edited in place.
     */
    ObservableData<List<UserInfoBean>> orderList = new ObservableData<>();

    /**
     * Starts at 1 and is reset to 1 in onAttach; onClickPay passes it to payWithType as the pay
     * type.
     */
    ObservableInt selectedTab = new ObservableInt(1);

    /**
     * Captured from the built order in onClickPay so the later Alipay result event can report the
     * amount actually charged.
     */
    private String payPrice;
    /**
     * Recomputed by buildBatchOrderJson on every pay request; true only when a coupon ticket id
     * was attached to the order.
     */
    private boolean useDiscountStrategy;
    /**
     * -1 means no preferred type id; nothing in this class assigns it, so buildOrderList always
     * takes the index-0 selection path.
     */
    private int selectedType = -1;
    /**
     * Opened in onAttach; both success branches of the handler write to it, so messages must not
     * arrive before attach.
     */
    private SharedPreferences userInfoPrefs;
    /**
     * Whether the discount coupon feature applies; set in onAttach and refreshed after a
     * successful discount query.
     */
    private boolean showPangolin;
    /**
     * Bound to the main looper so that binding fields and toasts are updated on the UI thread;
     * what 1 carries an Alipay result map, what 2 carries a result code in arg1 for other pay
     * types, and what 3 redirects to login.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            Context context = ContextHolder.getApp();
            String result = "";
            switch (msg.what) {
                // 支付宝
                case 1:
                    // msg.obj is the raw result map forwarded from the pay listener for type 1.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();
                    String payNo = payResult.getPayNo();
                    Log.d("VipViewModel", "handleMessage: payResult = " + payResult);
                    // Clears the paying flag before any reporting, so it is reset even if the
                    // event below throws.
                    PayStateUtil.setPaying(context.getApplicationContext(), false);
                    try {
                        // The try guards the event: Float.parseFloat throws when the price or
                        // payPrice is null or not numeric.
                        UserInfoBean userInfoBean = selectedOrder.get();
                        if (userInfoBean != null) {
                            String index = PangolinDiscountHelper.getStrategyGroup(context);
                            BiEventBuilder.create()
                                    .put("da_activity", "开通会员")
                                    .put("da_order_name", userInfoBean.getName())
                                    .put("da_order_id", userInfoBean.getGoodsId())
                                    .put("da_vip_type", PayUtil.getOrderTypeName(userInfoBean.getOrderType()))
                                    .put("da_order_price", Float.parseFloat(userInfoBean.getPrice()))
                                    .put("da_order_pay_price", Float.parseFloat(payPrice))
                                    .put("da_pay_type_id", 1)
                                    .put("da_pay_type_name", context.getResources().getString(R.string.pay_type_alipay_1001))
                                    .put("da_is_success", TextUtils.equals(resultStatus, "9000") ? "da_success" : "da_fail")                                    .put("da_result_status_value", resultStatus)
                                    .put("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                                    .put("da_discount_strategy_group", index)
                                    .send("da_pay_result");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success path: the notifier fires before the memo and payNo check, so
                        // listeners are told about success even if the method returns early.
                        ConfigSender.sendDisplayStyle(context, 19);
                        PaySuccessNotifier.getInstance().notifyPaySuccess(context);
                        // With an empty memo or payNo the success toast, VIP type update and pay
                        // records are skipped entirely.
                        if (TextUtils.isEmpty(memo) || TextUtils.isEmpty(payNo)) return;

                        ToastUtil.showLong(context, R.string.pay_over_success);
                        applyVipType();
                        recordPayBehavior();
                        // Clears the per-user expiration marker, keyed by user id followed by
                        // HASEXPIRATION.
                        userInfoPrefs.edit().putInt(ChannelIdUtil.getInstance().getUserId(context) + "HASEXPIRATION", 0).apply();
                        // 支付成功首次弹窗
                        SpHelper.putValue(context, "alipay", "first_pop_dialog", true);
                        // Logged-out users get a local success flag and time, which makes
                        // refreshVipStatus schedule a pay-record check; logged-in users reload VIP
                        // info from the server instead.
                        if (!ChannelIdUtil.getInstance().isLogin(context)) {
                            SpHelper.putValue(context, "pay_pre_use_file", "user_pay_success", true);
                            SpHelper.putValue(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            refreshVipStatus();
                        } else {
                            // 重新获取vip信息
                            VipInfoOperation.getInstance().loadVipInfo(context);
                        }
                    } else {
                        ConfigSender.sendDisplayStyle(context, 20);
                        // 如果返回结果状态码=“6001”则是用户主动取消支付
                        int id = TextUtils.equals(resultStatus, "6001") ? R.string.pay_cancel : R.string.pay_over_exception1;
                        ToastUtil.showLong(context, id);
                    }
                    break;
                case 2:
                    // Non-Alipay results clear both the stored paying flag and PayManager's
                    // in-progress flag.
                    PayStateUtil.setPaying(context, false);
                    PayManager.payInProgress = false;
                    // arg1 is the pay result: 0 success, 1 cancel, 2 exception; any other value
                    // leaves result empty, so no toast is shown.
                    if (msg.arg1 == 0) {
                        // The status is read before applyVipType runs, so it reflects the VIP
                        // state from before this purchase: "2" if a VIP type was already set,
                        // otherwise "1".
                        EventReporter.getInstance().start().setName("支付成功-用户状态").setId(99000)
                                .setParams(ParamsBuilder.getInstance().start().put("status", VipStatusHelper.queryVipType(context, true) > 0 ? "2" : "1").build())
                                .send(context);
                        result = context.getString(R.string.pay_over_success);
                        applyVipType();
                        userInfoPrefs.edit().putInt(ChannelIdUtil.getInstance().getUserId(context) + "HASEXPIRATION", 0).commit();
                        recordPayBehavior();
                        if (!ChannelIdUtil.getInstance().isLogin(context)) {
                            SpHelper.putValue(context, "pay_pre_use_file", "user_pay_success", true);
                            SpHelper.putValue(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                            refreshVipStatus();
                        } else {
                            // 重新获取vip信息
                            VipInfoOperation.getInstance().loadVipInfo(context);
                        }

                    } else if (msg.arg1 == 1) {
                        result = context.getString(R.string.pay_cancel);
                    } else if (msg.arg1 == 2) {
                        result = context.getString(R.string.pay_over_exception1);
                    }
                    if (!TextUtils.isEmpty(result)) {
                        ToastUtil.show(context, result);
                    }
                    break;
                case 3:
                    // Sends the login screen a payPreToLogin flag and closes the current activity.
                    Map<String, Object> data = new HashMap<>();
                    data.put("payPreToLogin", true);
                    GameUtil.startLoginActivity(getActivity(), data);
                    getActivity().finish();
                default:
                    break;
            }
        }
    };

    private final ObservableBoolean isLoading = new ObservableBoolean();

    public ObservableBoolean getLoading() {
        return isLoading;
    }


    public ObservableBoolean getDiscountVisible() {
        return discountVisible;
    }

    /**
     * Set to showPangolin on every selectOrder, cleared when the coupon does not apply or its
     * countdown ends; it gates both the discounted price and the ticket id in the order.
     */
    public final ObservableBoolean discountVisible = new ObservableBoolean();

    public ObservableBoolean getSaveHintVisible() {
        return saveHintVisible;
    }

    /**
     * Reset to false on every price computation and set true only when a nonzero saving has a
     * configured label.
     */
    public final ObservableBoolean saveHintVisible = new ObservableBoolean();

    /**
     * Up to two decimals with no trailing zeros: 12.5 formats as "12.5", 3.0 as "3", 2.456 as
     * "2.46".
     */
    private final NumberFormat priceFormat = new DecimalFormat("#.##");

    public ObservableField<String> getDiscountHint() {
        return discountHint;
    }

    /**
     * Marks the user as having paid, pushes a pay action, then re-queries the discount so the
     * coupon banner reflects the post-purchase state.
     */
    private void recordPayBehavior() {
        CommonActivity activity = getActivity();
        SpHelper.putValue(activity, "USERINFO", "has_pay_behavior", true);
        AdClickHelper.pushPayAction(activity, AdClickHelper.buildPayAction(activity, "1"), new AdClickHelper.PushCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtil.d("VipViewModel", "pushPayAction onSuccess: " + data);
            }
        });
        queryDiscount();
    }

    /**
     * Maps the order type to a local VIP tag: "102" or "107" gives 3, "103" gives 5, "104" gives
     * 6; "105" leaves the stored type untouched, and any other type stores 0.
     */
    private void applyVipType() {
        UserInfoBean bean = selectedOrder.get();
        if (null == bean) return;
        String type = bean.getOrderType();
        LogUtil.d("VipViewModel", "orderType = " + type);
        int userTypeTag = 0;
        if (TextUtils.equals(type, "102") || TextUtils.equals(type, "107")) {
            userTypeTag = 3;
        } else if (TextUtils.equals(type, "103")) {
            userTypeTag = 5;
        } else if (TextUtils.equals(type, "104")) {
            userTypeTag = 6;
        } else if (TextUtils.equals(type, "105")) {
            return;
        }
        VipStatusHelper.setVipType(ContextHolder.getApp(), userTypeTag);
    }

    /**
     * Needs a pay-record check when the user is logged out and the local success flag is set, or
     * when the no-login pay flag is set; the check runs 500 ms later through the handler, so
     * onDetach cancels it if it has not run yet.
     */
    private void refreshVipStatus() {
        Log.d("VipViewModel", "pullVipStatusFromServer: ");
        Context context = getActivity();
        boolean isAnyShow = ChannelIdUtil.getInstance().isLogin(context);
        Boolean isPayed = SpHelper.getValue(context, "pay_pre_use_file", "user_pay_success", false);
        boolean noLogin = SpHelper.getValue(context, "alipay", "pay_aciton_with_no_login", false);
        boolean needQuery = (!isAnyShow && isPayed) || noLogin;
        Log.d("VipViewModel", "pullVipStatusFromServer: " + isPayed + ", " + isAnyShow + ", " + isPayed + ", " + noLogin);
        if (needQuery) {
            handler.postDelayed(() -> {
                resetPayState(context);
            }, 500);
        }
    }

    /**
     * Static and context-driven, so the delayed task does not depend on the view model's fields.
     */
    private static void resetPayState(Context context) {
        VipInfoOperation.getInstance().checkPayRecord(context);
        PayStateUtil.setPaying(context.getApplicationContext(), false);
    }

    public ObservableField<SpannableString> getPriceText() {
        return priceText;
    }

    public ObservableField<SpannableString> getDiscountText() {
        return discountText;
    }

    public ObservableField<String> getDiscountIcon() {
        return discountIcon;
    }

    public ObservableField<String> getRemainingTimeText() {
        return remainingTimeText;
    }

    public ObservableInt getSelectedTab() {
        return selectedTab;
    }

    /**
     * The previous order's flag is cleared before the new one is set, so at most one bean shows as
     * selected. Must not be called with null, since the new bean's flag is set unconditionally.
     */
    public void selectOrder(UserInfoBean userInfoBean) {
        UserInfoBean selected = selectedOrder.get();
        Log.d("VipViewModel", "setPrice: vipPrice=" + selected + ",\n" + userInfoBean);
        if (null != selected) {
            selected.getSelected().set(false);
        }
        recordOrderForBI(userInfoBean);
        selectedOrder.set(userInfoBean);
        userInfoBean.getSelected().set(true);
        // Runs before the price computation because computeOrderPrice reads discountVisible, which
        // this call sets.
        showDiscountCouponView();

        Context context = ContextHolder.getApp();

        String newPrice = computeOrderPrice(userInfoBean);

        String monetaryUnitYuan = context.getString(com.qq.e.R.string.monetary_unit_yuan);
        // Composes "<open label> <yuan><price>  <description>"; the double space separates the
        // price from the description.
        String text = context.getString(R.string.open_right_now).concat(" ").concat(monetaryUnitYuan + newPrice).concat("  ").concat(userInfoBean.getDescription());

        SpannableString spannableString = new SpannableString(text);
        // lastIndexOf locates the price's currency symbol; the label part before it gets enlarged
        // bold styling.
        int beginIndex = text.lastIndexOf(monetaryUnitYuan);
        if (beginIndex > 0) {
            spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(context, 16f)), 0, beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, beginIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Strikethrough and tint run from the currency symbol to the end, covering both the
            // price and the description.
            spannableString.setSpan(new StrikethroughSpan(), beginIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#80624822")), beginIndex, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            priceText.set(spannableString);
        }
    }

    /**
     * Excluded month-card goods keep their list price. Otherwise, when the discount is shown, the
     * price comes from the discount helper and the saving is published: for example, list 30 and
     * discounted 25 give save 5, so the hint reads the configured label, the currency symbol and
     * "5".
     */
    private String computeOrderPrice(UserInfoBean userInfoBean) {
        Context context = ContextHolder.getApp();
        GoodsInfo goodsInfo = VipInfoOperation.getInstance().getGoodsInfo(userInfoBean);

        boolean isMonthCard = false;
        if (goodsInfo != null && TextUtils.equals(goodsInfo.getGoodsType(), "103") && PayUtil.isDiscountExcluded(goodsInfo)) {
            isMonthCard = true;
        }

        // Cleared first so that a previous order's saving hint never lingers on an order without
        // one.
        saveHintVisible.set(false);
        String newPrice = userInfoBean.getPrice();
        if (!isMonthCard && showPangolin && discountVisible.get()) {
            String oldPrice = userInfoBean.getPrice();
            newPrice = PangolinDiscountHelper.getDiscountPrice(context, goodsInfo);
            // parseFloat throws if either price is not numeric; nothing here catches it.
            float save = Float.parseFloat(oldPrice) - Float.parseFloat(newPrice);
            com.android.ai.model.PangolinDiscountBean pangolinInfo = AbTestLayerUtil.getAdvancedConfig(context);
            boolean advancedConfigShow = pangolinInfo != null && !TextUtils.isEmpty(pangolinInfo.getPayTypeTxt());
            // A zero saving, or a config without pay-type text, leaves the hint hidden.
            if (save != 0 && advancedConfigShow) {
                String hint = pangolinInfo.getPayTypeTxt() + context.getString(com.qq.e.R.string.monetary_unit_yuan) + priceFormat.format(save);
                discountHint.set(hint);
                saveHintVisible.set(true);
            }
        }
        return newPrice;
    }

    @Override
    protected void onAttach(Activity fragmentActivity) {
        // Attach order: load VIP info, reset the tab, open prefs, subscribe to prices, request a
        // price refresh, pull the service config in the background, then compute showPangolin.
        super.onAttach(fragmentActivity);

        Log.d("VipViewModel", "onAttach: " + fragmentActivity);

        VipInfoOperation.getInstance().loadVipInfo(fragmentActivity);
        selectedTab.set(1);
        userInfoPrefs = fragmentActivity.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);

        // Each price payload is forwarded to the main-looper handler rather than handled inline.
        VipInfoOperation.getInstance().priceResult.observe(priceResult -> {
            postLoadOrders(priceResult);
        });

        VipInfoOperation.getInstance().refreshVipPrice(fragmentActivity);

        Log.d("VipViewModel", "run: updateTime=" + SpHelper.getValue(fragmentActivity, "customer_service_info", "customer_service_update_time", 0L) + ", l=" +
                System.currentTimeMillis());

        ThreadUtil.runOnBackground(()-> {
            // 拉取客服配置信息
            initServiceConfig(fragmentActivity);
        });

        // Assigned last, but buildOrderList runs from a posted handler task, so it reads the value
        // set here rather than the default false.
        showPangolin = PangolinDiscountHelper.isShowDiscount(fragmentActivity);
    }

    private void postLoadOrders(String priceResult) {
        handler.post(() -> loadOrders(priceResult));
    }

    private void loadOrders(String priceResult) {
        buildOrderList(priceResult);
    }

    /**
     * Static and run off the main thread; it initialises the customer service config and then
     * pulls it.
     */
    private static void initServiceConfig(Activity fragmentActivity) {
        CustomerServiceConfig serviceConfig = CustomerServiceConfig.getInstance();
        serviceConfig.init(fragmentActivity);
        serviceConfig.pullConfig();
    }

    @Override
    protected void onDetach() {
        super.onDetach();
        // Drops every pending message and delayed task, including queued order loads and the
        // delayed pay-record check.
        handler.removeCallbacksAndMessages(null);
        Log.d("VipViewModel", "onDetach: ");
        // Unsubscribes so later price results no longer reach this detached view model.
        VipInfoOperation.getInstance().priceResult.removeObservers();
    }

    @Override
    protected void onViewModelCreated() {
        super.onViewModelCreated();
        Log.d("VipViewModel", "onViewModelCreated: ");
    }

    private void buildOrderList(String s) {
        // A null parse result shows a server error toast and leaves the current list and selection
        // unchanged.
        List<GoodsInfo> infos = PayUtil.parseOrderInfo(s);

        Context context = ContextHolder.getApp();
        if (infos == null) {
            ToastUtil.show(context, R.string.server_exception);
            return;
        }

        List<UserInfoBean> result = new ArrayList<>();

        int len = infos.size();
        for (int i = 0; i < len; i++) {
            GoodsInfo goodsInfo = infos.get(i);

            // 其他类型不显示
            if (TextUtils.equals(goodsInfo.getGoodsType(), "101")) {
                continue;
            }

            if (TextUtils.equals(goodsInfo.getGoodsType(), "100")) {
                continue;
            }

            UserInfoBean userInfoBean = new UserInfoBean();
            if (selectedType != -1) {
                userInfoBean.setSelected(TextUtils.equals(goodsInfo.getTypeId(), String.valueOf(selectedType)));
            } else {
                // The selection depends on the raw index, so if goods 0 is one of the filtered
                // types, no item in the new list is selected and selectedOrder keeps its earlier
                // value.
                userInfoBean.setSelected(i == 0);
            }

            userInfoBean.setDisplayPrice(context.getString(com.qq.e.R.string.monetary_unit_yuan) + goodsInfo.getDisplayPrice());

            userInfoBean.setPrice(goodsInfo.getPrice());
            userInfoBean.setTitle(goodsInfo.getName() + context.getString(com.qq.e.R.string.monetary_unit_yuan) + goodsInfo.getPrice());
            userInfoBean.setGoodsId(goodsInfo.getGoodsId());

            userInfoBean.setName(goodsInfo.getName());
            userInfoBean.setDescription(goodsInfo.getDescription());
            userInfoBean.setDays(goodsInfo.getDays());
            userInfoBean.setOriginalPrice(goodsInfo.getOriginalPrice());
            // Order type and goods type both come from the goods type field; applyVipType and BI
            // read the order type copy.
            userInfoBean.setOrderType(goodsInfo.getGoodsType());
            userInfoBean.setGoodsType(goodsInfo.getGoodsType());
            userInfoBean.setTypeId(goodsInfo.getTypeId());

            // Selecting during the loop immediately updates price text, coupon view and a
            // throttled BI event for that bean.
            if (userInfoBean.isSelected()) {
                selectOrder(userInfoBean);
            }
            result.add(userInfoBean);
        }

        orderList.setValue(result);
    }

    /**
     * Recomputes the price through the same path as the displayed text, so the charged amount
     * matches what the user saw; buildBatchOrderJson also resets and may set useDiscountStrategy.
     */
    private PayOrderInfo buildPayRequest(UserInfoBean userInfoBean) {
        if (userInfoBean == null) {
            return null;
        }

        String newPrice = computeOrderPrice(userInfoBean);

        String batchJson = buildBatchOrderJson();

        PayOrderInfo payOrderInfo = new PayOrderInfo(userInfoBean.getGoodsId(),
                newPrice,
                userInfoBean.getDescription(),
                userInfoBean.getName());
        payOrderInfo.setOrderType(userInfoBean.getOrderType());
        // The product list is null when no order is selected, otherwise a one-item JSON array.
        payOrderInfo.setProductList(batchJson);
        return payOrderInfo;
    }

    public void onClickPay(View view) {
        Activity fragmentActivity = getActivity();

        // 跳转登录
        if (!ChannelIdUtil.getInstance().isLogin(fragmentActivity) && (DualaidApkInfo.getAbiType(fragmentActivity) == 52 || PhoneInfoUser.isRestrictedDevice(fragmentActivity))) {
            fragmentActivity.startActivity(new Intent(fragmentActivity, LoginActivity.class));
            return;
        }

        UserInfoBean userInfoBean = selectedOrder.get();

        Log.d("VipViewModel", "onClickPay: " + userInfoBean);

        if (userInfoBean == null) {
            return;
        }

        PayOrderInfo orderInfo = buildPayRequest(userInfoBean);
        if (orderInfo == null) {
            return;
        }

        try {
            // The try covers the VIP status query and the parseFloat calls, so a malformed price
            // skips only this event and payment still proceeds.
            int status = VipStatusHelper.queryVipType(fragmentActivity, true);
            String index = PangolinDiscountHelper.getStrategyGroup(fragmentActivity);
            // Stored for the Alipay result event, which reports this charged amount after the
            // asynchronous result arrives.
            payPrice = orderInfo.getMoney();

            BiEventBuilder.create()
                    .put("da_activity", "开通会员")
                    .put("da_order_name", userInfoBean.getName())
                    .put("da_order_id", userInfoBean.getGoodsId())
                    .put("da_vip_type", PayUtil.getOrderTypeName(userInfoBean.getOrderType()))
                    .put("da_order_price", Float.parseFloat(userInfoBean.getPrice()))
                    .put("da_order_pay_price", Float.parseFloat(payPrice))
                    .put("da_pay_type_id", 1)
                    .put("da_pay_type_name", fragmentActivity.getResources().getString(R.string.pay_type_alipay_1001))
                    .put("da_pay_renew", status == 0 ? "首次" : "续费")
                    .put("da_use_discount_strategy", useDiscountStrategy ? "是" : "否")
                    .put("da_discount_strategy_group", index)
                    .put("da_view", "开通会员-立即开通")
                    .send("da_click");
        } catch (Exception e) {
            e.printStackTrace();
        }

        BiEventBuilder.create()
                .put("da_activity", "开通会员")
                .put("da_pay_type_id", 1)
                .put("da_pay_type_name", fragmentActivity.getResources().getString(R.string.pay_type_alipay_1001))
                .put("da_view", "开通会员-支付方式选择")
                .send("da_click");

        PayManager payManager = PayManager.getInstance();

        // The pay call is made before the listener below is registered on the shared PayManager.
        payManager.payWithType(fragmentActivity, selectedTab.get(), orderInfo, null);

        payManager.setPayListener(new PayManager.PayStateListener() {
            @Override
            public void onPayStart() {

            }

            @Override
            public void onPayTypeChanged(int type) {

            }

            @Override
            public void onPayResult(Map<String, Object> payResult) {
                LogUtil.d("VipViewModel", "payFinish: " + payResult);

                // A missing type becomes -1, which matches neither dispatch branch, so that result
                // is only logged.
                Object object = payResult.get("type");
                int type;
                if (object != null) {
                    type = (int) object;
                } else {
                    type = -1;
                }

                Object result = payResult.get("result");
                Object payInfo = payResult.get("object");

                // Type 1 forwards the raw result map as handler message 1; types 2, 5 and 6 go to
                // message 2 with the result code in arg1 and the pay type in arg2.
                if (type == 1) {
                    Message message = handler.obtainMessage(1);
                    message.obj = payInfo;
                    handler.sendMessage(message);
                } else if (type == 2 || type == 5 || type == 6) {
                    Message message = handler.obtainMessage(2);
                    message.arg1 = (int) result;
                    message.arg2 = type;
                    handler.sendMessage(message);
                }
                LogUtil.d("VipViewModel", "payFinish: type = " + type + ", result = " + result);
            }
        });
    }

    /**
     * Builds [{"id":goodsId,"num":1}] for the selected order, adding "tid" when a coupon applies;
     * with no selected order, or if a JSONException stops the item, the array stays empty and null
     * is returned.
     */
    private String buildBatchOrderJson() {
        JSONArray batchJson = new JSONArray();

        UserInfoBean userInfoBean = selectedOrder.get();
        // Reset before every build so a coupon used on an earlier request is not reported for this
        // one.
        useDiscountStrategy = false;
        if (null != userInfoBean) {
            JSONObject itemJO = new JSONObject();

            try {
                itemJO.put("id", userInfoBean.getGoodsId());
                itemJO.put("num", 1);

                final GoodsInfo goodsInfo = VipInfoOperation.getInstance().getGoodsInfo(userInfoBean);
                boolean isMonthCard = false;
                if (goodsInfo != null && TextUtils.equals(goodsInfo.getGoodsType(), "103") && PayUtil.isDiscountExcluded(goodsInfo)) {
                    isMonthCard = true;
                }

                // Excluded month-card goods never carry a ticket id, matching computeOrderPrice,
                // which also charges them the list price.
                if (!isMonthCard && discountVisible.get()) {
                    Application application = ContextHolder.getApp();
                    com.android.ai.model.PangolinDiscountBean advancedConfig = PangolinDiscountHelper.getDiscountConfig(application);
                    // The ticket id is attached only when a discount config exists and the helper
                    // reports the discount available for this goods' type id.
                    if ( advancedConfig != null && PangolinDiscountHelper.isDiscountAvailable(application, Integer.parseInt(goodsInfo.getTypeId()))) {
                        itemJO.put("tid", advancedConfig.getTicketId());
                        useDiscountStrategy = true;
                    }
                }

                batchJson.put(itemJO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d("VipViewModel", "getBatchOrderInfo: batchJson=" + batchJson);
        return batchJson.length() == 0 ? null : batchJson.toString();
    }

    /**
     * Last BI click time per bean, used to throttle repeated selection events.
     */
    Map<UserInfoBean, Long> orderClickTimes = new HashMap<>();

    /**
     * Skips the event if the same bean was reported less than 1000 ms ago; the stored time is not
     * refreshed on a skip, so clicks at t, t+400 and t+1100 send events at t and t+1100 only.
     */
    private void recordOrderForBI(UserInfoBean userInfoBean) {
        LogUtil.d("VipViewModel", "orderForBI: " + userInfoBean);
        if (null == userInfoBean) return;
        if (orderClickTimes.containsKey(userInfoBean)) {
            Long aLong = orderClickTimes.get(userInfoBean);
            long click = aLong == null ? 0 : aLong;
            // Math.abs also treats a stored time up to 1000 ms in the future as too recent.
            if (Math.abs(System.currentTimeMillis() - click) < 1000L) {
                Log.d("VipViewModel", "orderForBI: too fast in 1000ms");
                return;
            }
        }
        orderClickTimes.put(userInfoBean, System.currentTimeMillis());
        BiEventBuilder.create()
                .put("da_activity", "开通会员")
                .put("da_order_name", userInfoBean.getName())
                .put("da_order_id", userInfoBean.getGoodsId())
                .put("da_vip_type", PayUtil.getOrderTypeName(userInfoBean.getOrderType()))
                .put("da_order_price", Float.parseFloat(userInfoBean.getPrice()))
                .put("da_view", userInfoBean.getName())
                .send("da_click");
    }


    /**
     * Runs only while the discount feature is on; a non-empty response recomputes showPangolin and
     * re-selects the current order so the price and coupon banner refresh.
     */
    private void queryDiscount() {
        Context context = getActivity();
        if (showPangolin) {
            PangolinDiscountHelper.queryDiscount(context, new OkNetUtil.Callback() {
                @Override
                public void onSuccess(String data) {
                    Log.d("VipViewModel", "queryPangolinDiscount onSuccess: " + data);
                    if (!TextUtils.isEmpty(data)) {
                        showPangolin = PangolinDiscountHelper.isShowDiscount(context);
                        selectOrder(selectedOrder.get());
                    }
                }

                @Override
                public void onFailed(String data) {
                    Log.d("VipViewModel", "onFailed: " + data);
                }
            });
        }
    }

    /*
     * 判断是否需要显示优惠券
     * */
    private void showDiscountCouponView() {
        // discountVisible first mirrors showPangolin, then is cleared when the selected order is
        // type "107" or the helper reports no discount for its type; with no config or no selected
        // order it stays as set.
        Context context = ContextHolder.getApp();
        discountVisible.set(showPangolin);
        LogUtil.d("VipViewModel", "showDiscountCouponView: showPangolin = " + showPangolin);
        if (showPangolin) {
            com.android.ai.model.PangolinDiscountBean pangolinInfo = PangolinDiscountHelper.getDiscountConfig(context);
            UserInfoBean orderBean = selectedOrder.get();
            if (pangolinInfo != null && orderBean != null) {
                boolean bzp = TextUtils.equals(orderBean.getOrderType(), "107");
                boolean showDiscount = PangolinDiscountHelper.isDiscountAvailable(context, Integer.parseInt(orderBean.getType()));
                if (showDiscount && !bzp) {
                    discountIcon.set(pangolinInfo.getCouponLeft());
                    // A ticket type of 2 uses the discount label, and any other ticket type uses
                    // the currency label.
                    String watchTime = context.getString((pangolinInfo.getTicketType() == 2) ? R.string.discount : R.string.my_vip_rmb);

                    float discount = 0f;
                    // If a per-order discount map exists but has no entry for this order type, the
                    // discount stays 0; only a missing map falls back to the ticket value.
                    JsonObject discountMap = pangolinInfo.getOrderDiscount();
                    if (null != discountMap) {
                        JsonElement jsonElement = discountMap.get(orderBean.getType());
                        if (null != jsonElement) {
                            discount = jsonElement.getAsFloat();
                        }
                    } else {
                        discount = pangolinInfo.getTicketVal();
                    }
                    // For example, a discount of 8.0 shows as "8" and 7.5 as "7.5"; the first
                    // occurrence of that text in the banner is enlarged.
                    String price = priceFormat.format(discount);
                    String t = pangolinInfo.getCouponRight() + " " + price + " " + watchTime;
                    SpannableString spannableString = new SpannableString(t);
                    int start = t.indexOf(price);
                    if (start != -1) {
                        spannableString.setSpan(new AbsoluteSizeSpan(DensityUtil.sp2px(context, 33f)), start, start + price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    discountText.set(spannableString);

                    // Whole days remaining, from milliseconds divided by 86400000: 3.5 days gives
                    // 3, so static text is shown, while 2.9 days gives 2 and starts a per-second
                    // countdown.
                    long remainingTime = AbTestLayerUtil.couponTimer.getRemainingTime() / 86400000;
                    Log.d("VipViewModel", "showDiscountCouponView: remainingTime=" + remainingTime);
                    if (remainingTime > 2) {
                        remainingTimeText.set(context.getString(R.string.valid_time_remaining).concat(remainingTime + context.getString(R.string.days_unit)));
                    } else {
                        // 优惠券剩余时间
                        long todo = AbTestLayerUtil.couponTimer.getRemainingTime();
                        // Ticks once a second with the remaining time formatted from seconds; when
                        // it finishes, the coupon banner is hidden.
                        CountDownTimer countDownTimer = new CountDownTimer(todo, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                String time = TimeFormatUtil.formatSeconds(millisUntilFinished / 1000);
                                remainingTimeText.set(context.getString(R.string.valid_time_remaining).concat(time));
                            }

                            @Override
                            public void onFinish() {
                                discountVisible.set(false);
                            }
                        };
                        countDownTimer.start();
                    }
                } else {
                    discountVisible.set(false);
                }
            }
        }
    }
}
