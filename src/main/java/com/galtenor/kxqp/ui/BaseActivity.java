package com.galtenor.kxqp.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Base of the app's ordinary pages: the page's name for analytics and a few status bar, theme
 * and keyboard helpers.
 */
public class BaseActivity extends Activity {

    /** The page's name in analytics events; pages give their own. */
    public String getPageTitle() {
        return getClass().getSimpleName();
    }

    /** Colours the status bar with the colour resource {@code colorRes}. */
    @SuppressWarnings("deprecation")
    protected void setStatusBarColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(context.getResources().getColor(colorRes));
        }
    }

    /** Dark status bar icons on a light bar when {@code light}, light icons otherwise. */
    protected void setLightStatusBar(boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (light) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /** Rebuilds the page so that it is drawn again with the style now chosen. */
    protected void applyTheme() {
        recreate();
    }

    /** Focuses {@code editText} and opens the soft keyboard on it. */
    protected void showSoftInput(EditText editText) {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
