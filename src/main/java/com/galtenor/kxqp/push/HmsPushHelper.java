package com.galtenor.kxqp.push;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.util.ClassLoaderHelper;

import java.lang.reflect.Method;

/**
 * Reaches the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent) of the loaded push jar
 * by reflection: whether it is there, its init(Application) and its connect(Activity, handler).
 */
public class HmsPushHelper {

    private static final String TAG = "HmsPushHelper";
    private static final String AGENT_CLASS = "com.huawei.android.hms.agent.HMSAgent";

    /** The agent class, or null when no push jar brought it. */
    public static Class<?> getAgent(Context context) {
        return ClassLoaderHelper.loadClass(AGENT_CLASS);
    }

    public static void initAgent(Context context) {
        Class<?> agent = getAgent(context);
        if (agent == null) {
            return;
        }
        try {
            Method init = agent.getMethod("init", Application.class);
            init.invoke(null, (Application) context.getApplicationContext());
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.e(TAG, "initAgent: " + e);
        }
    }

    /** Connects the agent; it needs an activity, so other contexts are only logged. */
    public static void connectAgent(Context context) {
        Class<?> agent = getAgent(context);
        if (agent == null || !(context instanceof Activity)) {
            Log.d(TAG, "connectAgent: no agent or no activity");
            return;
        }
        for (Method method : agent.getMethods()) {
            if ("connect".equals(method.getName()) && method.getParameterTypes().length == 2) {
                try {
                    method.invoke(null, context, null);
                } catch (ReflectiveOperationException e) {
                    Log.e(TAG, "connectAgent: " + e);
                }
                return;
            }
        }
    }
}
