/*
 * Handles the package's own ".action_add_shortcut" broadcast. It stores not_remind in permissionSp
 * and shows a ten-second Notifier notice whose content is JSON with the shortcut's package and
 * uid.
 */
package com.galtenor.kxqp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.sdk.Notifier;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortCutReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("ShortCutReceiver", "onReceive: " + (intent != null ? intent.getAction() : ""));
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, context.getPackageName() + ".action_add_shortcut")) {
                String pkg = intent.getStringExtra("pkg");
                // A missing uid defaults to -1, and that -1 goes into the JSON as it is.
                int uid = intent.getIntExtra("uid", -1);
                String shortCutName = intent.getStringExtra("shortcut_name");
                Log.d("ShortCutReceiver", "onReceive: " + pkg + ", " + uid + ", " + shortCutName);
                // MODE_MULTI_PROCESS makes the preferences reload when another process has changed
                // the file, unlike the MODE_PRIVATE used for permissionSp in HomeKeyEventReceiver.
                SharedPreferences permissionSp = context.getSharedPreferences("permissionSp", Context.MODE_MULTI_PROCESS);
                permissionSp.edit()
                        .putBoolean("not_remind", true)
                        .apply();

                Log.d("ShortCutReceiver", "has added shortCut");
                JSONObject content = new JSONObject();
                try {
                    // If pkg is null, org.json's put removes the key, so the content becomes just
                    // {"uid":...}.
                    content.put("pkg", pkg);
                    content.put("uid", uid);
                    // The fixed Chinese title says the desktop shortcut was created, and the
                    // duration is 10 * 1000 ms, that is 10 seconds.
                    Notifier.getInstance().builder()
                            .setTitle("创建桌面快捷方式成功")
                            .setDuration(10 * 1000)
                            .setContent(content.toString())
                            .show(context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
