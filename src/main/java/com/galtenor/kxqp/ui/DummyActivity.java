/*
 * Copies uid, pkgName, apkPath and ignoreLimit from its launching intent into a new intent for
 * DummyActivity2, starts that activity and finishes at once.
 */
package com.galtenor.kxqp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

/**
 * 空白Activity
 */
public class DummyActivity extends BaseTransparentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DummyActivity", "onCreate: ");

        Intent intent = new Intent(this, DummyActivity2.class);
        if (getIntent() != null) {
            // uid defaults to 0 and ignoreLimit to false; the two strings are copied only when
            // non-empty, so otherwise DummyActivity2 sees them as absent.
            intent.putExtra("uid", getIntent().getIntExtra("uid", 0));

            String pkgName = getIntent().getStringExtra("pkgName");
            if (!TextUtils.isEmpty(pkgName)) {
                intent.putExtra("pkgName", pkgName);
            }

            String apkPath = getIntent().getStringExtra("apkPath");
            if (!TextUtils.isEmpty(apkPath)) {
                intent.putExtra("apkPath", apkPath);
            }

            intent.putExtra("ignoreLimit", getIntent().getBooleanExtra("ignoreLimit", false));
        }
        startActivity(intent);
        finish();
    }
}
