package com.zero.support.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context and its named preference files, for code with no context at hand.
 */
public class Global {

    private Global() {
    }

    public static Context getContext() {
        return AppGlobals.getApplication();
    }

    /** The private preference file {@code name} of the application. */
    public static SharedPreferences getPreferences(String name) {
        return getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
