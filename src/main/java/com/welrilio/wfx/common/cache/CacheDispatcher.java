package com.welrilio.wfx.common.cache;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.welrilio.wfx.request.BaseRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * A named channel to a companion package: one dispatcher per name, ready once that package is
 * installed on the device; requests go to it as broadcasts.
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

    /**
     * Sends request to the package as the broadcast "&lt;name&gt;.action.REQUEST" with its type and
     * fields as extras; false when the package is not installed.
     */
    public boolean send(BaseRequest request) {
        if (request == null || !isReady()) {
            return false;
        }
        Intent intent = new Intent(name + ".action.REQUEST");
        intent.setPackage(name);
        intent.putExtra("type", request.getType());
        intent.putExtras(request.toBundle());
        context.sendBroadcast(intent);
        return true;
    }
}
