package com.welrilio.wfx.ui.launch;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.app.BaseActivity2;
import com.welrilio.wfx.infocenter.InformationCenterActivityHelper;

/**
 * The notice center: the stored push messages, driven by {@link InformationCenterActivityHelper}
 * (list, edit mode, mark read, delete). Opened from the message settings and from push taps.
 */
public class NoticeCenterActivity extends BaseActivity2 {

    private final InformationCenterActivityHelper helper = new InformationCenterActivityHelper() {
        @Override
        public Class getTargetClass() {
            return MainActivity.class;
        }

        @Override
        public void initListView() {
        }

        @Override
        public void onLoadFinished() {
        }

        @Override
        public void showToast(Context context, String text) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public String getPageName() {
        return "通知中心";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.attach(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        helper.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        helper.handleBackAction();
    }
}
