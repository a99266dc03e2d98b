package com.welrilio.wfx.app;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the launcher and of the account, feedback and message pages: the page's name for
 * analytics, the default status bar, a see-through status bar mode and finishing when left.
 */
public class BaseActivity2 extends Activity {

    /** Whether onCreate gives the page the default status bar; set it before calling super.onCreate. */
    protected boolean baseInitEnabled = true;

    /** Whether the page closes itself once it is no longer visible. */
    private boolean finishWhenStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (baseInitEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (finishWhenStopped && !isFinishing()) {
            finish();
        }
    }

    /** The page's name in analytics events; pages give their own. */
    public String getPageName() {
        return getClass().getSimpleName();
    }

    /** Lays the page out under a see-through status bar when {@code translucent}, below an opaque one otherwise. */
    protected void setTranslucentMode(boolean translucent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = getWindow().getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (translucent) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
        }
    }

    /** Whether the page finishes itself when it stops being visible (off by default). */
    protected void setFinishWhenStopped(boolean finishWhenStopped) {
        this.finishWhenStopped = finishWhenStopped;
    }
}
