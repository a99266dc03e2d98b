/*
 * A VirtualService that any caller in the process can reach through getInstance, built with the
 * global Application; the constructor keeps nothing from it.
 */
package com.quadatix.mirror.plugin;

import android.app.Application;

import com.quadatix.virutal.api.virtual.VirtualService;
import com.zero.support.common.AppGlobals;
import com.zero.support.common.util.Singleton;

public class PluginCore implements VirtualService {

    private static Singleton<VirtualService> instanceHolder = new Singleton<VirtualService>() {
        @Override
        protected VirtualService create() {

            // The application comes from AppGlobals rather than a caller, so any code can get the
            // instance without a Context.
            return new PluginCore(AppGlobals.getApplication());
        }
    };

    public static VirtualService getInstance() {
        return instanceHolder.get();
    }

    public PluginCore(Application application) {

    }
}
