package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.ApkInstaller;

/**
 * The app lock's password screen, opened by the in-package "show_lock_app" action when a locked
 * clone is launched (extras path, packageName, uid, withPlugin). The right 4-digit password starts
 * the clone as the launch would have past the lock; a wrong one leaves it locked.
 */
public class LockAppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_app);
        EditText input = findViewById(R.id.lock_pwd_input);
        findViewById(R.id.lock_pwd_confirm).setOnClickListener(v -> {
            if (!input.getText().toString().equals(LockAppManager.getInstance().getLockPassword(this))) {
                input.setText("");
                ToastUtil.showToast(this, R.string.user_pwd_be_error);
                return;
            }
            Intent intent = getIntent();
            ApkInstaller.getInstance().startAppWithPlugin(this, intent.getStringExtra("path"),
                    intent.getStringExtra("packageName"), intent.getIntExtra("uid", 0),
                    intent.getBooleanExtra("withPlugin", false));
            finish();
        });
    }
}
