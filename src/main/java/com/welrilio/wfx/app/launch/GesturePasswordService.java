package com.welrilio.wfx.app.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's gesture-password check, reached through ServiceRouter as
 * "gesture_password_service": when the signed-in user has set a gesture password, the entry
 * screen hands over to the gesture password page, which carries on to the original intent.
 */
public class GesturePasswordService {

    private static final String TAG = "GesturePasswordService";
    /** Preferences holding each user's gesture password under "password_<user name>". */
    public static final String PREFS = "gesture_password";
    /** Action (after the package name) of the page that asks for the gesture password. */
    public static final String ACTION_SUFFIX = ".action.gesture_password";

    /**
     * Starts the gesture password page when one is needed.
     *
     * @param activity the entry screen; it finishes itself when this returns true
     * @param intent   the intent the entry screen was started with, passed on to the page
     * @param check    false when the caller already knows no check is wanted
     * @param from     where the check comes from (1 launcher, 2 shortcut)
     * @return true when the page was started
     */
    public boolean checkNeedPassword(Activity activity, Intent intent, boolean check, int from) {
        if (activity == null || !check) {
            return false;
        }
        if (TextUtils.isEmpty(getPassword(activity))) {
            return false;
        }
        Intent page = new Intent(activity.getPackageName() + ACTION_SUFFIX);
        page.setPackage(activity.getPackageName());
        page.putExtra("from", from);
        if (intent != null) {
            page.putExtra("target_intent", intent);
        }
        if (activity.getPackageManager().resolveActivity(page, 0) == null) {
            Log.w(TAG, "checkNeedPassword: no gesture password page in this build");
            return false;
        }
        activity.startActivity(page);
        return true;
    }

    /** The current user's gesture password ("no_username" when nobody is signed in), or "". */
    private static String getPassword(Context context) {
        String user = context.getSharedPreferences("USERINFO", Context.MODE_PRIVATE)
                .getString("USER_NAME", "no_username");
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("password_" + user, "");
    }
}
