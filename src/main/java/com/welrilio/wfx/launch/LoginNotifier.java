package com.welrilio.wfx.launch;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the app's open screens that the account changed after a login, with the same
 * "&lt;package&gt;_action_login_switch" broadcast ModifyPhoneNumberActivity sends.
 */
public class LoginNotifier {
    /** The "type" extra of a login (ModifyPhoneNumberActivity sends 0 for a changed account). */
    public static final int TYPE_LOGIN = 1;

    public static void notifyLogin(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context.getPackageName() + "_action_login_switch");
        intent.setPackage(context.getPackageName());
        intent.putExtra("type", TYPE_LOGIN);
        context.sendBroadcast(intent);
    }
}
