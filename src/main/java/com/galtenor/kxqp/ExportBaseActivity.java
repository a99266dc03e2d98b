package com.galtenor.kxqp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the exported launcher page: the default status bar unless turned off, an immersive
 * mode and finishing when left.
 */
public class ExportBaseActivity extends Activity {

    /** Whether onCreate gives the page the default status bar; set it before calling super.onCreate. */
    protected boolean initialized = true;

    /** Whether the page closes itself once it is no longer visible. */
    private boolean autoFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (initialized && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.WHITE);
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (autoFinish && !isFinishing()) {
            finish();
        }
    }

    /** Whether the page finishes itself when it stops being visible (off by default). */
    protected void setAutoFinish(boolean autoFinish) {
        this.autoFinish = autoFinish;
    }

    /** Lays the page out under a see-through status bar when {@code immersive}, below an opaque one otherwise. */
    protected void setImmersiveMode(boolean immersive) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        View decor = getWindow().getDecorView();
        int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (immersive) {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | layoutFlags);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~layoutFlags);
        }
    }
}
