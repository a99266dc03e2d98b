package com.galtenor.kxqp.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ClassLoaderHelper;

import java.lang.reflect.Constructor;

/**
 * The app's payment channels by pay type: 1 Alipay, 6 Alipay through the Alipay app, 2 WeChat Pay,
 * 5 WeChat Pay with the WeChat SDK from the "wx" pay jar (loaded on first use). A channel comes
 * with its pay SDK; a type whose channel class can't be loaded has none.
 */
public class PayType {

    private static final String TAG = "PayType";

    public static final int TYPE_ALIPAY = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_WECHAT_JAR = 5;
    public static final int TYPE_ALIPAY_APP = 6;

    private static final String ALIPAY_CLASS = "com.galtenor.kxqp.pay.ali.AliPay";
    private static final String ALIPAY_APP_CLASS = "com.galtenor.kxqp.pay.ali.AliAppPay";
    private static final String WECHAT_CLASS = "com.galtenor.kxqp.pay.wx.WxPay";
    private static final String WECHAT_JAR = "wx";

    private PayType() {
    }

    /** A new channel of the given pay type, or null when the type is unknown or its channel can't be had. */
    public static BasePay getPayByType(Context context, int type) {
        String className;
        String jarName = null;
        switch (type) {
            case TYPE_ALIPAY:
                className = ALIPAY_CLASS;
                break;
            case TYPE_ALIPAY_APP:
                className = ALIPAY_APP_CLASS;
                break;
            case TYPE_WECHAT:
                className = WECHAT_CLASS;
                break;
            case TYPE_WECHAT_JAR:
                className = WECHAT_CLASS;
                jarName = WECHAT_JAR;
                break;
            default:
                Log.d(TAG, "getPayByType: unknown type " + type);
                return null;
        }
        Class<?> clazz = ClassLoaderHelper.loadClass(className);
        if (clazz == null && !TextUtils.isEmpty(jarName) && context != null) {
            InitialData.getInstance(context).loadDynamicJar(jarName, className);
            clazz = ClassLoaderHelper.loadClass(className);
        }
        if (clazz == null || !BasePay.class.isAssignableFrom(clazz)) {
            Log.d(TAG, "getPayByType: no channel for type " + type + " (" + className + ")");
            return null;
        }
        try {
            try {
                Constructor<?> withContext = clazz.getConstructor(Context.class);
                return (BasePay) withContext.newInstance(context);
            } catch (NoSuchMethodException e) {
                return (BasePay) clazz.getConstructor().newInstance();
            }
        } catch (Exception e) {
            Log.e(TAG, "getPayByType: " + className + ": " + e);
            return null;
        }
    }
}
