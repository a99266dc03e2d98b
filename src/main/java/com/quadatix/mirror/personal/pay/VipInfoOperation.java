/*
 * Keeps the account's VIP state and price in step with the server and draws the profile header
 * from what is stored locally. The VIP check runs loadVipInfo through postToServer, saves the
 * result into preferences and publishes it on vipInfoResult. The price check runs refreshVipPrice,
 * which serves a recent cached price or fetches a new one on a background thread and publishes it
 * on priceResult. updateUserView, checkPayRecord and the menu and goods helpers read the
 * preference files that these calls fill in, and callers observe the two LiveValue fields rather
 * than return values.
 */
package com.quadatix.mirror.personal.pay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.google.gson.Gson;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.ServerApi;
import com.welrilio.wfx.app.launch.BitmapUtil;
import com.welrilio.wfx.launch.CommonParamsBuilder;
import com.welrilio.wfx.launch.GoodsInfo;
import com.welrilio.wfx.launch.PayUtil;
import com.welrilio.wfx.launch.SpHelper;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.launch.VipStatusHelper;
import com.galtenor.kxqp.network.NetworkUtil;
import com.quadatix.mirror.personal.bean.UserInfoBean;
import com.quadatix.mirror.personal.model.VipRightItem;
import com.quadatix.mirror.personal.bean.VipStatusBean;
import com.zero.support.common.util.Singleton;
import com.zero.support.work.LiveValue;
import com.zero.support.work.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VipInfoOperation  {

    /**
     * Receives every outcome of loadVipInfo, including the early error(-1) results that
     * postToServer sets itself when the user is not logged in or the request parameters are empty.
     */
    public final LiveValue<Response<VipStatusBean>> vipInfoResult = new LiveValue<>();
    /**
     * Receives either the cached price string or the value decoded by fetchPriceFromServer; it is
     * set from a background thread in the fetch path.
     */
    public final LiveValue<String> priceResult = new LiveValue<>();

    /**
     * Static, so the 120 s cache window in refreshVipPrice is shared by the whole process; 0 means
     * no successful fetch yet, so the first call always fetches.
     */
    private static long lastRequestTime = 0;

    /**
     * The shared instance is built by create() through this holder, and getInstance returns what
     * the holder gives.
     */
    private static final Singleton<VipInfoOperation> instanceHolder = new Singleton<VipInfoOperation>() {
        @Override
        protected VipInfoOperation create() {
            return new VipInfoOperation();
        }
    };

    public static VipInfoOperation getInstance() {
        return instanceHolder.get();
    }

    /**
     * Any non-empty reply that parses is published as success, whatever its status; the status
     * only decides what is also written to preferences.
     */
    public void loadVipInfo(Context context) {
        postToServer(context,new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String json) {
                LogUtil.d("VipInfoOperation", "toServer onSuccess " + json);
                // An empty body counts as a failure, so observers never get a success that holds
                // no bean.
                if (TextUtils.isEmpty(json)) {
                    vipInfoResult.setValue(Response.error(-1));
                    return;
                }
                try {
                    VipStatusBean vipStatusBean = new Gson().fromJson(json, VipStatusBean.class);
                    SharedPreferences userPreferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
                    // Status 1 is a valid VIP reply: its validity time, the level and a fresh
                    // VipStatusHelper cache come first, so later checkVip calls read the new
                    // values.
                    if (vipStatusBean.getStatus() == 1) {
                        SpHelper.put(context, "alipay", "vip_validity_time", vipStatusBean.getValidityTime());
                        int vipLevel = vipStatusBean.getVipLevel();
                        ChannelIdUtil.getInstance().setVipLevel(context, (int)vipLevel);
                        VipStatusHelper.resetCache();
                        // Levels above 1 other than 4 clear the per-user HASEXPIRATION flag; for
                        // example level 3 clears it, while levels 1 and 4 leave it as it is.
                        if ((vipLevel != 4) && vipLevel > 1) {
                            userPreferences.edit().putInt(ChannelIdUtil.getInstance().getUserId(context) + "HASEXPIRATION", 0).apply();
                        }
                    } else if (vipStatusBean.getStatus() == 2) {
                        //已下线
                        Log.d("VipInfoOperation", "已下线，记录sp");
                        // Status 2 only sets OFFLINE_NOTICE here; nothing in this method reads it
                        // back or clears it.
                        userPreferences.edit().putBoolean("OFFLINE_NOTICE", true).apply();
                    }

                    LogUtil.d("VipInfoOperation", "onSuccess: " + vipStatusBean);
                    vipInfoResult.setValue(Response.success(vipStatusBean));
                } catch (Exception | Error e) {
                    e.printStackTrace();
                    vipInfoResult.setValue(Response.error(-1));
                }
            }

            @Override
            public void onFailed(String error) {
                Log.d("VipInfoOperation", "failed = " + error);
                vipInfoResult.setValue(Response.error(-1));
            }
        });

    }

    /**
     * Returns without calling the callback when the user is logged out or the parameters are
     * empty, so in those cases only vipInfoResult hears about the failure.
     */
    public void postToServer(Context context, OkNetUtil.Callback callback) {
        boolean isLogin = ChannelIdUtil.getInstance().isLogin(context);
        if (!isLogin) {
            vipInfoResult.setValue(Response.error(-1));
            return;
        }
        SharedPreferences spUser = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = CommonParamsBuilder.getInstance().build(spUser, context);
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, R.string.server_exception);
            vipInfoResult.setValue(Response.error(-1));
            return;
        }
        Log.d("VipInfoOperation", "requestParams = " + requestParams);
        // The parameters are logged in plain form and then encrypted before they are posted to
        // CommonData.switchDeviceUrl.
        requestParams = com.android.crypto.util.EncryptUtil.encrypt(requestParams);
        String string = CommonData.switchDeviceUrl;
        LogUtil.d("VipInfoOperation", "toServer: url = " + string);
        OkNetUtil.getInstance().post(string, requestParams, callback);
    }

    /**
     * Without a network it shows a toast and returns without touching priceResult.
     */
    public void refreshVipPrice(Context context) {
        if (!NetworkUtil.isAvailable(context)) {
            ToastUtil.show(context, R.string.umcsdk_network_error);
            return;
        }
        String vipPrice = PayUtil.getVipPrice(context);
        Log.d("VipInfoOperation", "vipPrice = " + vipPrice);
        // Math.abs also treats a clock set backwards as recent; for example, a fetch 90,000 ms ago
        // gives 90,000 ≤ 120,000, so the cached price is used.
        long time = System.currentTimeMillis() - lastRequestTime;
        int touchTime = 120 * 1000;
        // A stored price of "[]" or an empty string counts as no cache even inside the window.
        boolean hasCache = Math.abs(time) <= touchTime && !TextUtils.isEmpty(vipPrice) && !vipPrice.equalsIgnoreCase("[]") ;
        if (hasCache) {
            //先加载缓存，再重新请求
            priceResult.setValue(vipPrice);

            // Shows the cached value at once and still calls the server in the background;
            // warmUpPrice throws its result away and leaves lastRequestTime unchanged.
            ThreadUtil.runInBackground(() -> {
                warmUpPrice();
            });

        } else {
            ThreadUtil.runInBackground(() -> {
                fetchPriceFromServer();
            });

        }
    }

    /**
     * 获取用户价格
     */
    private void fetchPriceFromServer() {
        // Runs on a background thread; the argument 1 is passed to requestVipPrice as it is.
        String serverKey =  ServerApi.getInstance().requestVipPrice(1);
        Log.d("VipInfoOperation", "result = " + serverKey);
        // On an empty reply, or on the one sentinel value, it returns without stamping
        // lastRequestTime, so the next refresh tries the server again.
        if (TextUtils.isEmpty(serverKey) || serverKey.equalsIgnoreCase("YWc=")) {
            return;
        }
        // The timestamp is set before decoding, so a reply that decodes badly still opens the 120
        // s cache window.
        lastRequestTime = System.currentTimeMillis();
        String priceString = PayUtil.xorDecodeWithKey(serverKey, CommonData.AESKey, "utf-8");
        priceResult.setValue(priceString);
    }

    /**
     * The returned value is discarded and priceResult is not updated.
     */
    private static void warmUpPrice() {
         ServerApi.getInstance().requestVipPrice(1);
    }


    /**
     * The loop length comes from the three icons, so both string arrays need at least three
     * entries; extra entries are ignored.
     */
    public List<VipRightItem> getVipMenuItems(Context context) {
        List<VipRightItem> rightItemList = new ArrayList<>();
        int[] iconReses = {R.drawable.ic_vip_menu_1, R.drawable.ic_vip_menu_2, R.drawable.ic_vip_menu_3};
        String[] titles = context.getResources().getStringArray(R.array.item_vip_right);
        String[] description = context.getResources().getStringArray(R.array.vip_right_description);
        for (int i = 0; i < iconReses.length; i++) {
            rightItemList.add(new VipRightItem(iconReses[i], titles[i], description[i]));
        }
        return rightItemList;
    }


    /**
     * Only ctName and ioLogin are checked for null; tvTime is written in every branch.
     */
    public void updateUserView(TextView ctName, TextView tvTime, ImageView ioLogin) {
        if (ctName != null && ioLogin != null) {
            Context context = ctName.getContext();
            boolean showLogin = ChannelIdUtil.getInstance().isLogin(context);
            SharedPreferences preferences = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
            if (showLogin) {
                String headIconId = ChannelIdUtil.getInstance().getUserId(context);
                // A nickname is preferred; if there is none, the masked phone number is used, and
                // if that is empty too, a generic logged-in label.
                if (!TextUtils.isEmpty(ChannelIdUtil.getInstance().getValue(preferences, CommonData.USER_NICKNAME))) {
                    ctName.setText(ChannelIdUtil.getInstance().getValue(preferences, CommonData.USER_NICKNAME));
                } else {
                    String phone = ChannelIdUtil.getInstance().getValue(preferences, CommonData.USER_PHONENUMBER);
                    if (!TextUtils.isEmpty(phone)) {
                        // Keeps the first three characters and everything from index 7, masking
                        // the four in between: 13812345678 becomes 138****5678.
                        ctName.setText(phone.substring(0, 3) + "****" + phone.substring(7));
                    } else {
                        ctName.setText(R.string.has_login);
                    }
                }
                ioLogin.setImageResource(R.drawable.icon_login);
                // The avatar is read from the icon directory under "usericon" plus the user id; if
                // decoding gives null, the default icon_login image stays.
                Bitmap icon = BitmapUtil.decodeFile(BitmapUtil.getIconDir(context) + File.separator+"usericon"+ headIconId, 400, 400);
                if (icon != null) {
                    Bitmap bitmap = BitmapUtil.scaleBitmap(icon, 400, 400, 0, 0);
                    ioLogin.setImageBitmap(bitmap);
                }
            } else {
                ioLogin.setImageResource(R.drawable.icon_logout);
                ctName.setText(R.string.hint_login_register);

            }
            // A paid VIP shows the gold crown with the saved validity time, a trial VIP gets the
            // same style with the trial end time, and everyone else gets the grey crown and
            // common-user label.
            boolean isVip = VipStatusHelper.checkVip(context, false);
            if (isVip) {
                ctName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_crown, 0);
                String vip_validity_time = SpHelper.get(context, "alipay", "vip_validity_time", "");
                String string = formatDate(vip_validity_time);
                tvTime.setText(String.format(context.getString(R.string.vip_user_end_time), string));
                tvTime.setBackgroundResource(R.drawable.bg_vip_user);
                tvTime.setTextColor(context.getResources().getColor(R.color.color_80631e));
            } else {
                // trial_endTime defaults to 0, which formatDate turns into the epoch date.
                if (PayUtil.isTrialVip(context) != false) {
                    long time = SpHelper.get(context, "alipay", "trial_endTime", 0L);
                    String formatTime = formatDate(String.valueOf(time));
                    String string = context.getString(R.string.trial_vip_end_time);
                    tvTime.setText(String.format(string, formatTime));
                    ctName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_crown, 0);
                    tvTime.setBackgroundResource(R.drawable.bg_vip_user);
                    tvTime.setTextColor(context.getResources().getColor(R.color.color_80631e));
                } else {
                    ctName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_crown_grey, 0);
                    tvTime.setText(R.string.common_user);
                    tvTime.setBackgroundResource(R.drawable.bg_common_user);
                    tvTime.setTextColor(context.getResources().getColor(R.color.color_3d6cfc));
                }
            }
        }
    }

    /**
     * The input is a count of seconds; it is turned into milliseconds by appending three zeros and
     * formatted as year.month.day with the default locale and zone.
     */
    public String formatDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd");
        // For example, "1700000000" becomes 1700000000000 ms; a value that is not numeric throws
        // NumberFormatException.
        Date date = new Date(Long.parseLong(value + "000"));
        String dateStr = format.format(date);
        return dateStr;
    }

    /**
     * Posts the same encrypted common parameters to CommonData.diffloginUidUrl; when the reply
     * shows a paid level, it saves that purchase locally and sends the user to log in.
     */
    public void checkPayRecord(Context context) {
        SharedPreferences spUser = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
        String requestParams = CommonParamsBuilder.getInstance().build(spUser, context);
        if (TextUtils.isEmpty(requestParams)) {
            ToastUtil.show(context, R.string.server_exception);
            return;
        }
        Log.d("VipInfoOperation", "requestParams = " + requestParams);
        requestParams = com.android.crypto.util.EncryptUtil.encrypt(requestParams);
        String string = CommonData.diffloginUidUrl;
        LogUtil.d("VipInfoOperation", "toServer: url = " + string);
        OkNetUtil.getInstance().post(string, requestParams, new OkNetUtil.Callback() {
            @Override
            public void onSuccess(String json) {
                Log.d("VipInfoOperation", "toServer onSuccess " + json);
                if (TextUtils.isEmpty(json)) {
                    return;
                }
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt gives 0 for missing keys, so a reply without "vip" changes nothing.
                    int flag = object.optInt("flag");
                    int vip = object.optInt("vip");
                    Log.d("VipInfoOperation", "flag = " + flag + "v_p = " + vip);
                    // Uses the same level rule as loadVipInfo: above 1 and not 4. The success time
                    // and flag are saved before the login page opens.
                    if (vip != 4 && vip > 1) {
                        SpHelper.put(context, "pay_pre_use_file", "user_pay_success_time", System.currentTimeMillis());
                        SpHelper.put(context, "pay_pre_use_file", "user_pay_success", true);
                        VipStatusHelper.setVipType(context, vip);
                        ChannelIdUtil.getInstance().setPaid(context, true);
                        // The page is opened on the main thread because this callback may run
                        // elsewhere.
                        ThreadUtil.runOnMainThread(() -> {
                            openLoginPage(context);
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("VipInfoOperation", "json exception");
                }
            }

            // The cast means checkPayRecord must be given an Activity, not an application context.
            private static void openLoginPage(Context context) {
                Map<String, Object> params = new HashMap<>();
                params.put("payPreToLogin",true);
                GameUtil.startLoginActivity((Activity)context,params);
            }

            @Override
            public void onFailed(String error) {
                Log.d("VipInfoOperation", "failed = " + error);
            }
        });
    }

    /**
     * Copies the listed fields one by one; a null argument gives an empty GoodsInfo with default
     * values.
     */
    public GoodsInfo getGoodsInfo(UserInfoBean usernInfo) {
        GoodsInfo goodsBean = new GoodsInfo();
        if (usernInfo != null) {
            goodsBean.setGoodsId(usernInfo.getGoodsId());
            goodsBean.setName(usernInfo.getName());
            goodsBean.setPrice(usernInfo.getPrice());
            goodsBean.setDays(usernInfo.getDays());
            goodsBean.setOriginalPrice(usernInfo.getOriginalPrice());
            goodsBean.setDescription(usernInfo.getDescription());
            goodsBean.setDiscount(usernInfo.getDiscount());
            goodsBean.setTag(usernInfo.getTag());
            goodsBean.setTitle(usernInfo.getTitle());
            goodsBean.setType(usernInfo.getType());
            goodsBean.setSelected(usernInfo.isSelected());
        }
        return goodsBean;

    }
}
