/*
 * Asks for permissions through PermissionUtil and then forwards its own intent to SmtServService.
 * When requestPermissionsIfNeeded returns true, onCreate starts the service directly; otherwise
 * onRequestPermissionsResult decides. A denied WRITE_EXTERNAL_STORAGE permission shows a toast,
 * broadcasts ".action.addList.done" with permission 1 and finishes, while any other result starts
 * the service. Launcher visibility is updated first through Launch64Activity's helper.
 */
package com.galtenor.kxqp.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.StringUtil;
import com.welrilio.wfx.R;

public class PermissionRequestActivity extends Activity {
    private static Context appContext;
    private boolean handled = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d("PermissionRequest", "onCreate");
        appContext = this;
        setContentView(R.layout.zb6);
        Launch64Activity.updateLauncherVisibility(appContext);

        // Uses request code 1; the result arrives in onRequestPermissionsResult, which does not
        // check the code.
        if (PermissionUtil.requestPermissionsIfNeeded(appContext, 1, null)) {
            startSmtServService();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("PermissionRequest", "onRequestPermissionsResult");

        // Only a denied WRITE_EXTERNAL_STORAGE stops the flow; other denied permissions and an
        // empty result array still reach startSmtServService.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            int grantResult = grantResults[i];
            Log.d("PermissionRequest", "onRequestPermissionsResult: permission = " + permission);


            if (TextUtils.equals(permission, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Log.d("PermissionRequest", "onRequestPermissionsResult: " + grantResult);

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    Log.d("PermissionRequest", "未开启权限");
                    String result = StringUtil.getString(appContext, "permission_string");

                    if (!TextUtils.isEmpty(result)) {
                        Toast.makeText(appContext, result, Toast.LENGTH_SHORT).show();
                    }

                    // Broadcasts an action prefixed with this package name, echoing the caller's
                    // "from" extra (0 if absent) together with permission 1.
                    Intent intent1 = new Intent(getPackageName() + ".action.addList.done");
                    intent1.putExtra("from", getIntent().getIntExtra("from", 0));
                    intent1.putExtra("permission", 1);
                    sendBroadcast(intent1);

                    finish();
                    return;
                }
            }
        }

        startSmtServService();
    }

    private void startSmtServService() {
        Log.d("PermissionRequest", "startSmtServService");
        final Intent sourceIntent = getIntent();
        Intent intent = new Intent(this, com.galtenor.kxqp.SmtServService.class);
        // An "action" extra overrides the service action, and without one the plta64 action is
        // used; all caller extras are copied, so the service sees the same type, from and other
        // values.
        String action = sourceIntent.getStringExtra("action");
        if (TextUtils.isEmpty(action)) {
            intent.setAction(getPackageName() + ".action.plta64");
        } else {
            intent.setAction(action);
        }
        intent.setPackage(getPackageName());
        Bundle extras = sourceIntent.getExtras();
        if (extras != null) {
            intent.putExtras(extras);
        }
        // A failed start is only printed, and the finish logic below still runs.
        try {
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Type 2 leaves finishing to onPause; any other value finishes right away.
        int requestType = sourceIntent != null ? sourceIntent.getIntExtra("type", -1) : -1;
        if (requestType != 2) {
            finish();
        }
    }

    @Override
    public void finish() {
        Log.d("PermissionRequest", "finish: ");
        super.finish();
    }

    @Override
    protected void onPause() {
        Log.d("PermissionRequest", "onPause: ");
        super.onPause();
        final Intent intent = getIntent();
        int requestType = intent != null ? intent.getIntExtra("type", -1) : -1;
        if (requestType == 2) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        Log.d("PermissionRequest", "onDestroy: ");
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        //禁用返回键
    }
}
