package com.welrilio.wfx.common.cache;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * A named channel to a companion package: one dispatcher per name, ready once that package is
 * installed on the device.
 */
public class CacheDispatcher {

    private static final Map<String, CacheDispatcher> DISPATCHERS = new HashMap<>();

    private final Context context;
    private final String name;

    private CacheDispatcher(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /** The dispatcher for name (a package name); null for a null context or an empty name. */
    public static synchronized CacheDispatcher get(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }
        CacheDispatcher dispatcher = DISPATCHERS.get(name);
        if (dispatcher == null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            dispatcher = new CacheDispatcher(app, name);
            DISPATCHERS.put(name, dispatcher);
        }
        return dispatcher;
    }

    /** Whether the package this channel leads to is installed. */
    public boolean isReady() {
        try {
            context.getPackageManager().getPackageInfo(name, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
