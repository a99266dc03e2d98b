package com.quadatix.middleware.ui.base;

import android.app.Activity;

import com.example.bytedancebi.PageNameProvider;

/**
 * Base of the mirror flavour's own screens: each names itself in analytics events, which the
 * VIP dialogs shown over it need.
 */
public abstract class BaseActivity extends Activity implements PageNameProvider {

    /** The screen's name in analytics events; screens give their own. */
    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
