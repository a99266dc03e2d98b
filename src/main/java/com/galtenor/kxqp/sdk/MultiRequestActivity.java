package com.galtenor.kxqp.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.welrilio.wfx.app.VersionManagerExtend;
import com.galtenor.kxqp.SmtServService;

public class MultiRequestActivity extends Activity {
    private boolean started = false;
    private static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before super.onCreate and any content is set, or the window feature
        // call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //去掉标题栏
        super.onCreate(savedInstanceState);

        Log.d("MultiRequestActivity", "onCreate");
        context = this;

        startSmtServService();
    }

    private void startSmtServService() {
        Log.d("MultiRequestActivity", "startSmtServService");
        Intent intent = getIntent();
        // Explicit component and package make the intent reach only this app's SmtServService.
        Intent result = new Intent(getPackageName() + ".action.ext");
        result.setComponent(new ComponentName(getPackageName(), SmtServService.class.getName()));
        result.setPackage(getPackageName());
        Bundle bundle = intent.getExtras();
        // Extras are copied over unchanged; a launch without extras sends an intent with just the
        // action.
        if (bundle != null) {
            result.putExtras(bundle);
        }

        VersionManagerExtend.startServiceSafely(this, result);

        // Finishes at once; the activity exists only to forward its intent to the service.
        finish();
    }
}
