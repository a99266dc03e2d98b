/*
 * Builds style and display requests and hands each one to a CacheDispatcher looked up for the
 * given context under a fixed key. When no dispatcher comes back, the request is dropped without
 * error. The instance methods share one lazily created object, while the static display-style
 * method repeats the lookup and send steps itself.
 */
package com.welrilio.wfx.launch;

import android.content.Context;

import com.welrilio.wfx.request.BaseRequest;
import com.welrilio.wfx.request.DisplayRequest;
import com.welrilio.wfx.request.StyleRequest;
import com.welrilio.wfx.common.cache.CacheDispatcher;

public class ConfigSender {

    private ConfigSender() {
    }

    /**
     * Holder-class idiom: the instance is created when InstanceHolder is first loaded, and JVM
     * class initialization makes that thread-safe without explicit locking.
     */
    public static ConfigSender getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static ConfigSender instance = new ConfigSender();

    }

    private void sendRequest(Context context, BaseRequest request) {
        // A null context returns before any dispatcher lookup, so nothing is sent.
        if (context == null) {
            return;
        }

        CacheDispatcher dispatcher = CacheDispatcher.get(context, "com.welrilio.wfx.mkc30ek35lsza");
        if (dispatcher != null) {
            dispatcher.send(request);
        }
    }

    public static void sendDisplayStyle(Context context, int displayStyle) {

        DisplayRequest request = new DisplayRequest();
        request.setDisplayStyle(displayStyle);
        request.setFlag(1);

        CacheDispatcher dispatcher = CacheDispatcher.get(context, "com.welrilio.wfx.mkc30ek35lsza");
        if (dispatcher != null) {
            dispatcher.send(request);
        }
    }


    public void sendStyleChange(Context context, int flag) {
        StyleRequest request = new StyleRequest();

        // Every style request carries the same fixed code. The switch then sets exactly one of six
        // marker fields to 1. A flag outside 1 to 6 sends the request with only the code set.
        request.setStyleCode(1073741925);
        switch (flag) {
            case 1:
                request.setFlagF(1);
                break;
            case 2:
                request.setFlagJ(1);
                break;
            case 3:
                request.setFlagK(1);
                break;
            case 4:
                request.setFlagL(1);
                break;
            case 5:
                request.setFlagM(1);
                break;
            case 6:
                request.setFlagN(1);
                break;
        }
        sendRequest(context, request);
    }
}
