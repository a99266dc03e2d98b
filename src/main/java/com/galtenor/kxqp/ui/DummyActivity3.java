/*
 * Started through startSelf, it calls VL.init with itself 500 ms after creation and finishes as
 * soon as it is paused.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.galtenor.dualaid.pro.VL;
import com.galtenor.kxqp.info.DeviceInfo;
import com.galtenor.kxqp.util.ThreadUtil;

/**
 * 空白Activity3
 */
public class DummyActivity3 extends BaseTransparentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DummyActivity3", "onCreate: " + Process.myPid());
        // Posted rather than run here; if the activity is paused within those 500 ms, it has
        // already finished when VL.init runs.
        ThreadUtil.postDelayed(() -> initSdk(), 500L);
    }

    private void initSdk() {
        VL.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("DummyActivity3", "onResume: ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("DummyActivity3", "onPause: ");
        // Finishing on pause keeps the activity from staying behind once anything covers it.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("DummyActivity3", "onStop: ");
    }

    public static void startSelf(Context context) {
        Log.d("DummyActivity3", "startSelf: " + context + ", " + DeviceInfo.getSdkVersion() + ", " + Process.myPid());
        Intent intent = new Intent(context, DummyActivity3.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
