/*
 * Shows a fixed screen for a failed version update whose only control is a back button that closes
 * the activity and hides the soft keyboard. When a theme is active, the button's parent view gets
 * a themed title background looked up by resource name.
 */
package com.galtenor.kxqp.user;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.util.ColorUtil;
import com.galtenor.kxqp.util.ResourceLookupUtil;
import com.galtenor.kxqp.util.ImageViewUtil;
import com.welrilio.wfx.R;

public class VersionUpdateErrorActivity extends BaseActivity {
    private Context context;
    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before any content is set, so it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        context = this;
        rootView = ColorUtil.inflateView(VersionUpdateErrorActivity.this, R.layout.le0);
        if (rootView != null) {
            setContentView(rootView);
        }
        initViews();
    }

    private void initViews() {
        ImageButton title = findViewById(R.id.ib_back);
        title.setImageDrawable(getResources().getDrawable(R.drawable.iv7));
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VersionUpdateErrorActivity.this.finish();
                InputMethodManager inputMgr =
                        (InputMethodManager) VersionUpdateErrorActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden using the clicked view's window token after finish() has
                // been requested.
                if (Build.VERSION.SDK_INT >= 3) {
                    inputMgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        });
        // The parent view is themed only when it is a View; the drawable is looked up by the name
        // "add_title_bg".
        if (ResourceLookupUtil.getThemeName() != "") {
            ViewParent viewParent = title.getParent();
            if (viewParent != null && viewParent instanceof View) {
                ImageViewUtil.setViewBackground((View) viewParent, ResourceLookupUtil.getDrawableId(context, "add_title_bg"), "viewParent");
            }
        }
    }
}
