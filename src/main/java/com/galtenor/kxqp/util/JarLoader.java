package com.galtenor.kxqp.util;

import android.content.Context;
import android.util.Log;

import com.galtenor.kxqp.ui.InitialData;

/**
 * Loads a run-time SDK jar onto the app's jar class loader (kept by InitialData).
 */
public class JarLoader {

    private JarLoader() {
    }

    /** Loads the jar jarName from path; returns whether the jar was there to load. */
    public static boolean loadJar(Context context, String jarName, String path) {
        boolean loaded = InitialData.getInstance(context).loadDynamicJar(path, null);
        Log.d("JarLoader", "loadJar: " + jarName + " = " + loaded);
        return loaded;
    }
}
