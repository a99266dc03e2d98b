/*
 * Starts an app through PlatSdk.startAppNew using the apkPath, pkgName, uid and ignoreLimit
 * extras, then finishes without showing anything.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;

/**
 * 空白Activity2
 */
public class DummyActivity2 extends BaseTransparentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DummyActivity2", "onCreate: ");

        Intent intent = getIntent();
        if (intent != null) {
            int uid = intent.getIntExtra("uid", 0);

            String pkgName = intent.getStringExtra("pkgName");

            String apkPath = intent.getStringExtra("apkPath");

            boolean ignoreLimit = getIntent().getBooleanExtra("ignoreLimit", false);

            Log.d("DummyActivity2", "onCreate: " + uid + ", " + pkgName + ", " + apkPath + ", " + ignoreLimit);

            // Without an apkPath nothing is launched; pkgName, by contrast, may still be null when
            // startAppNew is called.
            if (TextUtils.isEmpty(apkPath)) {
                finish();
                return;
            }

            // The fifth and seventh arguments are fixed at false; only the sixth, ignoreLimit,
            // comes from the intent.
            PlatSdk.getInstance().startAppNew(getApplicationContext(),
                    apkPath,
                    pkgName,
                    uid,
                    false,
                    ignoreLimit,
                    false);
        }
        finish();
    }
}
