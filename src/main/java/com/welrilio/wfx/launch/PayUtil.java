/*
 * Static helpers for the app's payment and VIP state that share a few cached fields. checkFreePay
 * and checkPaid each reuse their last answer for one second unless forced. Free status comes from
 * the free-trial checker, or, when its code is 0, from second-based timestamps in a private prefs
 * file. Paid status comes from checkSpecialPay, which compares a stored value with the channel
 * code encoded by xorEncodeLptp and memoizes the outcome. Values kept on disk (device identity,
 * special result, VIP price) go through the XOR-then-Base64 helpers, and the identity is mirrored
 * between prefs and a hidden file so either copy can restore the other. parseOrderInfo turns the
 * server's order JSON into GoodsInfo objects and, as a side effect, updates the switches and
 * hasPayableOrder.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.util.ChannelIdUtil;
import com.galtenor.kxqp.util.CommonData;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.OkNetUtil;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.app.NetRequester;
import com.welrilio.wfx.app.launch.PangolinDiscountHelper;
import com.welrilio.wfx.info.PhoneInfoUser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayUtil {

    public static String defaultVipPrice = "54.00";
    public static String monthlyPrice = "9.00";
    public static String quarterlyPrice = "12.80";
    public static String originalPrice = "￥168";
    public static String discountPrice = "￥16.8";
    private static String signType = "RSA2";
    private static String signAlgorithm = "SHA256WithRSA";
    private static char[] base62Chars;
    static {
        base62Chars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
    }

    /**
     * 获取支付结果保存路径
     *
     * @param context
     * @return 支付结果文件路径
     */
    public static String getPayResultPath(Context context) {
        // Picks a hidden directory on external storage when it is mounted, otherwise the app's
        // private data directory; unlike getSpecialResultPath it does not check the storage
        // permission, so the two helpers can resolve to different roots on the same device.
        String sdName = ".pay_result";
        String pkgName = context.getPackageName();
        String storageState = Environment.getExternalStorageState();
        String dirPath;
        if (storageState.equals(Environment.MEDIA_MOUNTED)) { //内存优先
            dirPath = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
        } else {
            dirPath = context.getApplicationInfo().dataDir + "/";
        }
        String payPath = dirPath + sdName;
        return payPath;
    }

    public static String getSpecialResultPath(Context context) {
        String sdName = ".pay_special_result";
        String storageState = Environment.getExternalStorageState();
        String dirPath;
        // Falls back to the data directory when storage is mounted but the permission is missing,
        // so a result file written while the permission was held is not found at this path after
        // it is revoked.
        if (storageState.equals(Environment.MEDIA_MOUNTED) && ContextHolder.hasStoragePermission(context)) { //内存优先
            dirPath = Environment.getExternalStorageDirectory().toString() + "/.android/.system/";
        } else {
            dirPath = context.getApplicationInfo().dataDir + "/";
        }
        String payPath = dirPath + sdName;
        return payPath;
    }

    /**
     * 对字符串进行 Xor base64 encoding
     *
     * @param text 传进来的未加密的字符串
     */
    public static String xorEncode(String text) {
        // Pairs with xorDecodeLylid, which applies the same key, so text encoded here decodes
        // there.
        String key = "lylid";
        String result = xorEncodeWithKey(text, key);
        return result;
    }

    public static String xorEncodeLptp(String text) {
        String key = "lylptpay";
        String result = xorEncodeWithKey(text, key);
        return result;
    }

    /**
     * 异或加密
     */
    public static String xorEncodeWithKey(String text, String key) {
        // Every key byte is XORed over the whole buffer in turn, so the net effect is one XOR of
        // each data byte with the XOR of all key bytes; e.g. a key of bytes 0x01 and 0x02 flips
        // each byte with 0x03. Returns null if anything throws, including a null text or key.
        try {
            byte[] k = key.getBytes("utf-8");
            byte[] data = text.getBytes("utf-8");
            for (byte b : k) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] ^ b);
                }
            }
            //base64编码
            return Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Xor base64 decoding
     */
    public static String xorDecodeLylid(String encoded, String charset) {
        String result = xorDecodeWithKey(encoded, "lylid", charset);
        return result;
    }

    /**
     * xor 解密
     */
    public static String xorDecodeWithKey(String encoded, String key, String charset) {
        // Undoes xorEncodeWithKey by applying the same key bytes the same way, since XOR is its
        // own inverse. charset picks the output: "utf-8" gives the text, "base64" re-encodes the
        // raw bytes, and any other value, malformed Base64 or a null argument yields null.
        try {
            byte[] k = key.getBytes("utf-8");
            byte[] data = Base64.decode(encoded, Base64.DEFAULT);
            for (byte b : k) {
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) (data[i] ^ b);
                }
            }
            if (charset.equalsIgnoreCase("utf-8")) {
                return new String(data, "utf-8");
            } else if (charset.equalsIgnoreCase("base64")) {
                return Base64.encodeToString(data, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getChannel(Context context) {
        // Returns null only for a null context; otherwise the main channel id is turned into text
        // with String.valueOf.
        String encode = null;
        if (context != null) {
            encode = String.valueOf(com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo.getMainChannelId(context));
        }
        return encode;
    }

    public static String getChannelCode(Context context) {
        String encode = getChannel(context);
        return encode;
    }

    // 缓存 免费有效 flag
    private static long lastFreePayCheckTime;
    /**
     * Last answer of checkFreePay, returned unchanged for a null context or within the one-second
     * reuse window.
     */
    private static boolean freePayResult;

    public static void resetFreePayCache() {
        // Zero marks the cache empty, so the next checkFreePay recomputes even without forceCheck.
        lastFreePayCheckTime = 0;
    }

    public static boolean checkFreePayCached(Context context, boolean forceCheck) {
        return checkFreePay(context, forceCheck, true);
    }

    public static boolean isFreePay(Context context) {
        return checkFreePay(context, false, true);
    }

    public static boolean checkFreePay(Context context, boolean forceCheck, boolean updateVipTime) {
        if (context == null) {
            logDebug("checkFreePay: context is null " + freePayResult);
            return freePayResult;
        }
        if (!forceCheck) {
            long now = System.currentTimeMillis();
            // Math.abs means a clock set back by less than a second also reuses the cached answer;
            // a stored time of 0 forces a fresh check.
            if (lastFreePayCheckTime > 0 && Math.abs(now - lastFreePayCheckTime) < 1000) {
                return freePayResult;
            }
        }
        lastFreePayCheckTime = System.currentTimeMillis();
        FreeTrialChecker checker = FreeTrialChecker.getInstance(context);
        int checkCode = checker.getCode();
        // 非 0 时直接使用检查器给出的结果
        if (checkCode != 0) {
            freePayResult = checker.getResult(checkCode);
            return freePayResult;
        }

        // prefs is shared with hasActivityFreeTime and opened on first use by either method.
        if (prefs == null) {
            prefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        }
        boolean result = false;
        boolean hasActivityFreeTime = hasActivityFreeTime(context);
        long outTime = FreeTrialUtil.THREE_DAYS_SECONDS;
        if (getVipTimeLimit(context) > 0) {
            outTime = 30 * 24 * 60 * 60L;
        }
        // The two time keys hold seconds since the epoch (compared with time below) and the third
        // is a flag; each reads 0 when absent.
        int free_time = prefs.getInt("free_time", 0);
        int free_time_change = prefs.getInt("free_time_change", 0);
        int free_pay_flag = prefs.getInt("free_pay_flag", 0);
        // A recorded free_time seeds the result from the channel-specific activity grant; the
        // window checks below can only raise it to true, never lower it.
        if (free_time != 0) {
            result = hasActivityFreeTime;
        }
        int time = (int) (System.currentTimeMillis() / 1000);
        logDebug("current:" + time + "  free_time_change:" + free_time_change + ", free_time = " + free_time + ", outTime = " + outTime + ", flag = " + free_pay_flag);
        // If the change mark is already past, the window runs from free_time to now, or
        // free_pay_flag 1 grants it outright; otherwise the window is the gap between the two
        // stored marks. E.g. outTime 100, free_time 1000, change 0, now 1050: |1050-1000| = 50 <
        // 100 gives true; at now 1200 the gap is 200, so only the flag or the activity grant keeps
        // it true.
        if (free_time_change < time) {
            if (Math.abs(time - free_time) < outTime || free_pay_flag == 1) {
                result = true;
            }
        } else if (Math.abs(free_time_change - free_time) < outTime) {
            result = true;
        }
        freePayResult = result;
        logDebug("checkFreePay: result = " + result);
        // With updateVipTime the start and due times are kept in prefs; otherwise the result is
        // only reported to SmtServService as a JSON "result" string.
        if (updateVipTime) {
            updateFreePayVipTime(context, result);
        } else {
            String json = ParamsBuilder.getInstance().start()
                    .put("result", result + "")
                    .build();
            sendWriteInfo(context, json);
        }
        // For these A/B groups the outcome is handed to the checker as state 1 (free) or 2 (not
        // free) and the three keys it came from are deleted, so a later call that reaches the
        // prefs path reads them as 0.
        if (AbTestSwitch.isGroupI() || AbTestSwitch.isGroupA() || AbTestSwitch.isGroupB() || AbTestSwitch.isGroupC()
                || AbTestSwitch.isGroupD()) {
            int state = result ? 1 : 2;
            checker.setState(state);
            prefs.edit()
                    .remove("free_time")
                    .remove("free_time_change")
                    .remove("free_pay_flag")
                    .apply();
        }
        return result;
    }

    private static void sendWriteInfo(Context context, String info) {
        // Empty info sends nothing; startService can throw, e.g. when background service starts
        // are not allowed, so failures are only printed.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        try {
            Intent intent = new Intent(context, SmtServService.class);
            intent.setAction(context.getPackageName() + ".action.write.info");
            intent.putExtra("type", 2);
            intent.putExtra("info", info);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新免费到vip的时间
     *
     * @param context
     * @param canFree
     */
    public static void updateFreePayVipTime(Context context, boolean canFree) {
        // When free, the first moment it was seen free is written once and any due time is
        // cleared; when not free, the due time is stamped once and only if a start time exists, so
        // it marks the end of a free period that really happened. Both values are in milliseconds.
        if (canFree) {
            long freePayTime = SpHelper.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
            if (freePayTime == 0) {
                SpHelper.putLong(context, "open_freePay", "free_pay_is_vip_time", System.currentTimeMillis());
            }
            SpHelper.remove(context, "open_freePay", "free_pay_is_vip_due_time");
        } else {
            long dueTime = SpHelper.getLong(context, "open_freePay", "free_pay_is_vip_due_time", 0L);
            long time = SpHelper.getLong(context, "open_freePay", "free_pay_is_vip_time", 0L);
            logDebug("checkFreePay: due = " + dueTime + ", time = " + time);
            if (dueTime == 0 && time != 0) {
                SpHelper.putLong(context, "open_freePay", "free_pay_is_vip_due_time", System.currentTimeMillis());
            }
        }
    }

    private static SharedPreferences prefs;
    /**
     * Channel id cached on the first hasActivityFreeTime call; an empty result is kept as well and
     * is not refetched there, so the grant then stays false.
     */
    public static String sRid = null;

    public static boolean hasActivityFreeTime(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("alipay", Context.MODE_PRIVATE);
        }
        if (sRid == null) {
            sRid = ChannelIdUtil.getInstance().getChannelId(context);
        }
        logDebug("sRid = " + sRid);
        if (TextUtils.isEmpty(sRid)) {
            return false;
        }
        // The channel id itself is the prefs key; any positive stored value counts as an activity
        // grant.
        int activity_free_time = prefs.getInt(sRid, 0);
        logDebug("activity_free_time = " + activity_free_time);
        return activity_free_time > 0;
    }

    public static boolean isPayEnabled(Context context) {
        return true;
    }

    /**
     * Cache for checkPaid; lastPayCheckTime 0 means nothing has been cached yet.
     */
    private static boolean isPay = false;
    private static long lastPayCheckTime = 0;

    public static boolean isPaid(Context ctx) {
        return checkPaid(ctx, false);
    }

    public static boolean checkPaid(Context ctx, boolean forceCheck) {
        if (ctx == null) {
            return false;
        }
        // A forced check refreshes isPay but not lastPayCheckTime, so it does not extend the
        // one-second reuse window.
        if (forceCheck) {
            boolean tmp = hasPaidVip(ctx);
            isPay = tmp;
            logDebug("isPay = " + isPay);
            return isPay;
        }
        boolean flag = false;
        long now = System.currentTimeMillis();
        if (lastPayCheckTime == 0 || Math.abs(now - lastPayCheckTime) >= 1000) {
            flag = hasPaidVip(ctx);
            isPay = flag;
            lastPayCheckTime = now;
        } else {
            flag = isPay;
        }
        logDebug("isPay flag = " + flag);
        return flag;
    }

    public static boolean hasPaidVip(Context ctx) {
        // Paid status rests only on checkSpecialPay, whose memoized answer does not change once
        // set, so the one-second cache in checkPaid only saves the call.
        if (checkSpecialPay(ctx)) {
            return true;
        }
        return false;
    }

    /**
     * 清除支付结果结果文件
     *
     * @param context
     */
    public static void clearPayCache(Context context) {
        // Deletes the result file and blanks the four order keys; each commit writes
        // synchronously, and an exception stops the remaining steps and is only printed.
        String path = PayUtil.getPayResultPath(context);
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit();
            editor.putString("aliTrade", "").commit();
            editor.putString("ourTrade", "").commit();
            editor.putString("timestamp", "").commit();
            editor.putString("cid", "").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String cachedIdentity = "";

    /**
     * 获取唯一设备id
     *
     * @param context
     * @return 字符串唯一设备id
     */
    public static String getDeviceIdentity(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String line = "";
        String identity = preferences.getString("sdCardIdentify", null);    //查找 sp
        try {
            String path = getIdentityPath(context);
            File identityFile = new File(path);
            // The prefs copy wins: it is re-written to the file when the file is missing, and
            // returned decoded.
            if (identity != null) {     //先在sp找
                if (!identityFile.exists()) {     //确保 file 里 一定有
                    writeIdentity(context, identity.trim());
                }
                return xorDecodeLylid(identity.trim(), "utf-8");    //sp
            } else {        //没有sp
                // With neither copy, a new id made of the channel code followed by the current
                // milliseconds is encoded, saved to both, and returned in plain form.
                if (!identityFile.exists()) {
                    identity = PayUtil.getChannel(context) + System.currentTimeMillis();
                    String encodeId = xorEncode(identity.trim());
                    preferences.edit().putString("sdCardIdentify", encodeId).commit();
                    writeIdentity(context, encodeId);
                } else {        //指定path指向的file
                    // With only the file, its lines are joined, copied into prefs and decoded; an
                    // empty file or any exception yields an empty string.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(identityFile)));
                    line = "";
                    identity = "";
                    while ((line = reader.readLine()) != null) {
                        identity += line;
                    }
                    reader.close();
                    if (!TextUtils.isEmpty(identity)) {     //指定path指向的file有数据
                        preferences.edit().putString("sdCardIdentify", identity.trim()).commit();   //将file里面的数据写进sp
                        identity = xorDecodeLylid(identity.trim(), "utf-8");
                    } else {        //指定path指向的file无数据
                        return "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return identity;
    }

    /**
     * 指定路径  用来保存xor加密后的内容
     *
     * @param context
     * @return 文件路径
     */
    public static String getIdentityPath(Context context) {
        // Uses ".systems", not the ".system" directory of the result files, and ignores the
        // storage permission, so the location depends only on whether external storage is mounted.
        String sdName = ".idcard";
        String pkgName = context.getPackageName();
        String storageState = Environment.getExternalStorageState();
        String dirPath;
        if (storageState.equals(Environment.MEDIA_MOUNTED)) { //内存优先
            dirPath = Environment.getExternalStorageDirectory().toString() + "/.android/.systems/";
        } else {
            dirPath = context.getApplicationInfo().dataDir + "/";
        }
        String payPath = dirPath + sdName;
        return payPath;
    }

    /**
     * 将加密内容写入本地文件
     *
     * @param context
     * @param identity
     */
    public static void writeIdentity(Context context, String identity) {
        // Replaces any existing file instead of appending; parent directories are created only
        // when the file is missing. Failures, such as a directory that could not be made, are
        // printed and the write is skipped.
        if (TextUtils.isEmpty(identity)) {
            return;
        }
        String path = getIdentityPath(context);
        File identityFile = new File(path);
        try {
            if (!identityFile.exists()) {
                identityFile.getParentFile().mkdirs();
            } else {
                identityFile.delete();
            }
            identityFile.createNewFile();

            OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(identityFile), "UTF-8");

            BufferedWriter bfw = new BufferedWriter(osw);
            bfw.write(identity.toString());     //写文件
            bfw.flush();                        //flush,确保文件是更新的
            bfw.close();                        //关

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private and assigned only in checkSpecialPay, so once it is 1 or 2 the answer holds for the
     * life of the process.
     */
    private static int specialStatus = 0;    //0: 未检测过，1：支付，2：未支付

    public static boolean checkSpecialPay(Context context) {
        // A null context returns false without caching, so a later call with a context still runs
        // the check.
        if (specialStatus == 0) {
            if (context == null) {
                return false;
            }
            SharedPreferences sp = context.getSharedPreferences("special", Context.MODE_PRIVATE);
            String cid = sp.getString("cid", null);
            // The prefs copy is tried first; the file is read only when prefs has no value or it
            // does not match.
            if (!TextUtils.isEmpty(cid)) {
                if (isSpecialCidMatch(context, cid)) {
                    specialStatus = 1;
                    return true;
                } else {
                    logDebug("sp is not multi");
                }
            } else {
                logDebug("sp is empty");
            }
            try {
                String path = PayUtil.getSpecialResultPath(context);
                File file = new File(path);
                if (file.exists()) {
                    String line = "";
                    String content = "";
                    try {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                        while ((line = reader.readLine()) != null) {
                            content += line;
                        }
                        reader.close();
                        if (!TextUtils.isEmpty(content)) {
                            if (isSpecialCidMatch(context, content.trim())) {
                                // A match from the file is copied into prefs, so later processes
                                // succeed on the prefs path.
                                sp.edit().putString("cid", content.trim()).apply();
                                specialStatus = 1;
                                return true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        logDebug("检查文件时异常");
                    }
                } else {
                    logDebug("本地不存在文件");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("PayUtil", "checkSpecial: has exception = " + e.getMessage());
            }

            if (specialStatus == 0) {
                specialStatus = 2;      //本地无，sp无
            }
        }
        return specialStatus == 1;
    }

    public static boolean isSpecialCidMatch(Context context, String cid) {
        String current = getChannelCode(context);
        boolean result = false;
        if (!TextUtils.isEmpty(current)) {
            // The stored value must equal the encoded current channel code as exact text,
            // including the line break that Base64.DEFAULT appends; an empty channel code never
            // matches.
            result = TextUtils.equals(xorEncodeLptp(current.trim()), cid);
        }
        return result;
    }

    /**
     * Both start true and are replaced on each parseOrderInfo call, becoming false when the JSON
     * lacks the field or holds a value other than 1.
     */
    private static boolean adSwitch = true;
    private static boolean oppoPaySwitch = true;

    public static void saveVipPrice(Context context, String price) {
        if (context == null) {
            return;
        }
        // Stores the string as given; getVipPrice decodes it with CommonData.AESKey, so callers
        // must pass it already encoded with that key.
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putString("vip_price", price).apply();
    }


    public static String getVipPrice(Context context) {
        if (context == null) {
            return "";
        }
        // Gives an empty string for a null context or nothing stored, and null if the stored text
        // cannot be decoded.
        String price = context.getSharedPreferences("alipay", Context.MODE_PRIVATE).getString("vip_price", "");
        if (!TextUtils.isEmpty(price)) {
            return xorDecodeWithKey(price, CommonData.AESKey, "utf-8");
        }
        return "";
    }

    public static void saveVipPreventPrice(Context context, String price) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences("alipay", Context.MODE_PRIVATE).edit().putString("vip_prevent_price", price).apply();
    }


    private static void logDebug(String msg) {
        if (LogUtil.debug) {
            Log.d("PayUtil", msg);
        }
    }

    public static List<GoodsInfo> parseOrderInfo(String result, String key) {
        // Returns null for empty input, malformed JSON, or a missing array under key; otherwise a
        // list in the server's order, possibly empty.
        List<GoodsInfo> list = null;
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Only the default key resets hasPayableOrder, so parsing a custom key can turn the
            // flag on but never off.
            if (TextUtils.isEmpty(key)) {
                key = "orderInfoList";
                hasPayableOrder = false;
            }

            adSwitch = jsonObject.optInt("adSwitch") == 1;
            oppoPaySwitch = jsonObject.optInt("oppoPaySwitch") == 1;
            logDebug("handleOrderInfoFromServer: " + oppoPaySwitch);
            JSONArray array = jsonObject.optJSONArray(key);
            if (array != null) {
                list = new ArrayList<>();
                GoodsInfo goodsInfo;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.optJSONObject(i);
                    goodsInfo = new GoodsInfo();

                    String orderId = item.optString("orderId");
                    logDebug("orderId = " + orderId);
                    goodsInfo.setGoodsId(orderId);
                    goodsInfo.setPayTest(item.optString("isPayTest"));
                    String orderContent = item.optString("orderContent");
                    logDebug("orderContent = " + orderContent);
                    goodsInfo.setOrderContent(orderContent);
                    goodsInfo.setName(item.optString("orderName"));
                    goodsInfo.setPrice(item.optString("orderCurrentPrice"));
                    goodsInfo.setOriginalPrice(item.optString("orderOldPrice"));
                    goodsInfo.setDays(item.optString("orderTime"));
                    goodsInfo.setTitle(item.optString("orderTitle"));
                    String orderType = item.optString("orderType");
                    goodsInfo.setType(orderType);
                    goodsInfo.setOrderUnit(item.optString("orderUnit"));
                    goodsInfo.setTitle(item.optString("orderTitle"));
                    goodsInfo.setSubTitle(item.optString("orderSubTitle"));
                    goodsInfo.setDescription(item.optString("orderDsc"));
                    goodsInfo.setTextColor(item.optString("tColor"));
                    goodsInfo.setBgColor(item.optString("bColor"));
                    goodsInfo.setDiscountMsg(item.optString("discountMsg"));
                    // Only the value 1 turns on the discount display; a missing or other value
                    // leaves it off.
                    goodsInfo.setShowDiscount(item.optInt("isShowDisCount") == 1);
                    goodsInfo.setOrderRule(item.optString("order_rule"));
                    goodsInfo.setFuturePrice(item.optString("future_price"));
                    goodsInfo.setSupportMulti(item.optString("support_multi"));
                    // Goods of order type "109" use that type as their type id; all others take
                    // the "ty" field.
                    goodsInfo.setTypeId(TextUtils.equals(orderType, "109") ? orderType : item
                        .optString("ty"));
                    goodsInfo.setUnionIcon(item.optString("union_icon"));
                    goodsInfo.setFirstOrderRule(item.optString("first_order_rule"));
                    goodsInfo.setFirstOrderTime(item.optString("first_order_time"));

                    logDebug("handleOrderInfoFromServer: " + goodsInfo.toString());
                    if (goodsInfo.isPayable()) {
                        hasPayableOrder = true;
                    }
                    list.add(goodsInfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    public static List<GoodsInfo> parseOrderInfo(String result) {
        return parseOrderInfo(result, null);
    }

    public static void handleOrder(GoodsInfo goodsInfo, Context context) {
        // Maps the goods type to a VIP status: "102" or a cycle-pay type gives 3, "103" gives 5
        // unless the user already has VIP rights, "104" gives 6, "105" changes nothing, and any
        // other type writes 0. A null goodsInfo does nothing.
        if (goodsInfo != null) {
            String type = goodsInfo.getGoodsType();
            logDebug("orderType = " + type);
            int status = 0;
            if (TextUtils.equals(type, "102") || BasePay.isCyclePay(type)) {
                status = 3;
            } else if (TextUtils.equals(type, "103")) {
                if (VipStatusHelper.hasVipRights(context, false)) {
                    //不处理
                    return;
                }
                status = 5;
            } else if (TextUtils.equals(type, "104")) {
                status = 6;
            } else if (TextUtils.equals(type, "105")) {
                //不处理
                return;
            }
            VipStatusHelper.setVipType(context, status);
        }
    }

    public static String getOrderTypeName(String type) {
        // Unknown types, null included, are returned unchanged as their own name; e.g. "108" gives
        // "svip" while "107" gives "107".
        String res = type;
        if (TextUtils.equals(type, "102") || BasePay.isCyclePay(type)) {
            res = "vip";
        } else if (TextUtils.equals(type, "103")) {
            res = "去广告会员";
        } else if (TextUtils.equals(type, "106") || TextUtils.equals(type, "108")) {
            res = "svip";
        } else if (TextUtils.equals(type, "109")) {
            res = "联合会员";
        }
        return res;
    }

    public static int getVipTimeLimit(Context context) {
        return 0;
    }

    /**
     * Whether the VIP free trial the server granted is in force: its flag is on and its end time
     * ("trial_endTime" in the "alipay" prefs, in seconds) has not passed.
     */
    public static boolean isTrialVip(Context context) {
        // A stored end time of 0 (the default) means the trial is never in force, whatever the
        // checker says.
        if (context == null) {
            return false;
        }
        long endSeconds = SpHelper.getLong(context, "alipay", "trial_endTime", 0L);
        return FreeTrialChecker.getInstance(context).isVipTrial()
                && System.currentTimeMillis() / 1000 < endSeconds;
    }

    /**
     * Set by parseOrderInfo when any parsed goods reports isPayable; reset only when the default
     * key is parsed.
     */
    public static boolean hasPayableOrder = false;

    public static void scrapRandomCoupon(final Context context) {
        // Nothing is sent while the stored coupon id is 0, meaning no coupon.
        int id = SpHelper.getInt(context, "random_coupon", "coupon_id", 0);
        if (id == 0) {
            return;
        }
        NetRequester.getInstance().post(context, 3, new OkNetUtil.Callback() {

            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject json = new JSONObject(result);
                        int code = json.optInt("code");
                        // Only code 1 clears the stored coupon; other codes, unparsable replies
                        // and failures leave it in place.
                        if (code == 1) {
                            SpHelper.putInt(context, "random_coupon", "coupon_id", 0);
                            SpHelper.putFloat(context, "random_coupon", "coupon_discount", 0.0f);
                            SpHelper.putLong(context, "random_coupon", "coupon_end_time", 0L);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(String error) {
                logDebug("scrapRandomCoupon onFailed: " + error);
            }
        });

    }

    /** Whether the coupon discount leaves these goods out: the discount config does not cover their type. */
    public static boolean isDiscountExcluded(GoodsInfo goodsInfo) {
        // A goods type that is not a decimal integer makes parseInt throw NumberFormatException.
        return !PangolinDiscountHelper.isDiscountAvailable(ContextHolder.getApp(), Integer.parseInt(goodsInfo.getGoodsType()));
    }

    public static boolean isVipOrderType(GoodsInfo goodsInfo) {
        // payTest must be a decimal integer or valueOf throws NumberFormatException; the range is
        // inclusive, so "28" and "31" count while "32" does not.
        int payTest = Integer.valueOf(goodsInfo.getPayTest());
        return payTest >= 28 && payTest <= 31;
    }
}
