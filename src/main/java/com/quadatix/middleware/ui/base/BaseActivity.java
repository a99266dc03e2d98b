package com.quadatix.middleware.ui.base;

import com.example.bytedancebi.PageNameProvider;
import com.zero.support.common.component.CommonActivity;

/**
 * Base of the mirror flavour's own screens: each names itself in analytics events, which the
 * VIP dialogs shown over it need, and holds its screen models (CommonActivity).
 */
public abstract class BaseActivity extends CommonActivity implements PageNameProvider {

    /** The screen's name in analytics events; screens give their own. */
    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
