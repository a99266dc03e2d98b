package com.galtenor.kxqp.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

/**
 * The app's WeChat share wrapper: hands a web link to WeChat's chat or Moments screen with a plain
 * Android share intent to the WeChat app, and answers the request for the sharer's WeChat profile.
 */
public class WXShare {

    private static final String TAG = "WXShare";
    public static final String WX_PACKAGE = "com.tencent.mm";
    private static final String FRIENDS_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    /** Where the link goes: a chat (FRIENDS) or Moments (FRIENDSCIRCLE). */
    public enum ShareType {
        FRIENDS,
        FRIENDSCIRCLE
    }

    private WXShare() {
    }

    /** A share wrapper when WeChat is installed on this device, otherwise null. */
    public static WXShare getShare(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
            return new WXShare();
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "getShare: WeChat is not installed");
            return null;
        }
    }

    /**
     * Sends title, description and url as one text to WeChat's screen for the share type. A text
     * share carries no picture, so the thumbnail is not sent.
     */
    public void shareWeb(Context context, String url, String title, String description, Bitmap thumb,
                         ShareType type) {
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{title, description, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setComponent(new ComponentName(WX_PACKAGE,
                type == ShareType.FRIENDSCIRCLE ? TIMELINE_UI : FRIENDS_UI));
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "shareWeb: no WeChat screen for " + type);
        }
    }

    /**
     * Asks for the sharer's WeChat profile. The answer is the broadcast
     * "&lt;package&gt;.action.authover" with the profile JSON ("nickname", "headimgurl") in the
     * extra "userinfo"; with no WeChat sign-in service in the app it comes at once without a
     * profile, so the link is shared without one.
     */
    public void getUserInfo(Context context) {
        Intent intent = new Intent(context.getPackageName() + ".action.authover");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
