package com.welrilio.wfx.recommend;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrilio.wfx.R;
import com.welrilio.wfx.launch.AbiManager;

/**
 * Explains the assistant package: why a clone of the other ABI (32 or 64-bit) needs the app's
 * companion build to run. Opened from the "install the other ABI" dialog.
 */
public class AssistantGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.assistant_guide_title);
        String main = AbiManager.getMainPkgABI();
        String other = AbiManager.checkIsAbi64() ? "32" : "64";
        TextView text = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        text.setPadding(padding, padding, padding, padding);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        text.setText(getString(R.string.assistant_guide_content, getString(R.string.app_name), main, other));
        ScrollView scroll = new ScrollView(this);
        scroll.addView(text);
        setContentView(scroll);
    }
}
