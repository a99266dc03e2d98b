package com.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.app.content.avds.FactoryData;
import com.android.app.content.avds.InitFactory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sets up the ad platforms before a splash or interstitial is loaded: every platform in the
 * saved ad config's factory table gets its factory made (which initialises its SDK) on the main
 * thread, once per process.
 */
public class AdSdkInitializer {

    private static final String TAG = "AdSdkInitializer";
    private static boolean initialized;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            initFactories(appContext);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> initFactories(appContext));
        }
    }

    private static synchronized void initFactories(Context context) {
        if (initialized) {
            return;
        }
        ArrayList<HashMap<String, String>> factories = FactoryData.getFactoryData(false, context);
        if (factories == null || factories.isEmpty()) {
            // No ad config saved yet: try again on the next call.
            Log.d(TAG, "init: no ad factories configured");
            return;
        }
        for (HashMap<String, String> entry : factories) {
            String con = entry.get("con");
            if (TextUtils.isEmpty(con) || !TextUtils.isDigitsOnly(con)) {
                continue;
            }
            int platform = Integer.parseInt(con);
            Log.d(TAG, "init: platform " + platform + " -> " + InitFactory.initAdFactory(context, platform));
        }
        initialized = true;
    }
}
