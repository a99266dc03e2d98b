package com.welrilio.wfx.app;

import android.content.Context;

/**
 * Gives the context whose resources and assets hold the app's own files: the application
 * context of the context given.
 */
public final class ContextProvider {

    private ContextProvider() {
    }

    public static Context getContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }
}
