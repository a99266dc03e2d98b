package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.welrilio.wfx.ads.launch.LaunchWindowAnimation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The calls a running clone makes to the app through its "uiwrapper" provider. */
@RunWith(RobolectricTestRunner.class)
public class UIWrapperProviderTest {
    private static final Uri PROVIDER = Uri.parse("content://com.welrilio.wfx.uiwrapper");

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppWork.freshProcess();
    }

    /** The clone says its start screen is gone: the app's launch dialog closes. */
    @Test
    public void theCloneEndingItsSplashClosesTheLaunchDialog() {
        Activity launching = Robolectric.buildActivity(Activity.class).setup().get();
        GaltenorAppInfo chat = new GaltenorAppInfo(context, "com.example.chat", "Chat", null, null, null, "0", "5", "1", 0);
        Dialog dialog = LaunchWindowAnimation.getInstance().setAppInfo(chat).setLaunchStatus(true)
                .setFloatWindow(false).setKeepDialog(false).startAnimationDialog(launching, false);
        assertTrue(dialog.isShowing());

        call("method.splash.start", "0:com.example.chat", null);
        call("method.splash.stop", "0:com.example.chat", null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse("the launch dialog is closed", dialog.isShowing());
        assertFalse(LaunchWindowAnimation.getInstance().isLaunchStatus());
    }

    /** WeChat's auto-reply plug-in reads the reply text and the contact filter the user set. */
    @Test
    public void theAutoReplyPluginGetsTheUsersMessageAndFilter() {
        context.getSharedPreferences("feature_all", Context.MODE_PRIVATE).edit()
                .putInt("flag", 1).putString("info", "在开会，稍后回复").putString("flt", "wxid_boss;wxid_mom").commit();
        Bundle plugin = new Bundle();
        plugin.putString("arg.plugin", "MMAutoText");
        plugin.putString("arg.username", "wxid_friend");

        Bundle message = call("method.get.autosendmsg", "0:com.tencent.mm", plugin);
        Bundle filter = call("method.get.autosendfilter", "0:com.tencent.mm", plugin);

        assertTrue(message.getBoolean("result.needsend"));
        assertEquals("在开会，稍后回复", message.getString("result.message"));
        assertEquals("wxid_boss;wxid_mom", filter.getString("result.filter"));
    }

    /** WeChat or QQ in a clone may not open other apps' screens, except the shopping and pay apps. */
    @Test
    public void anInnerUiCloneMayOnlyJumpToTheShoppingApps() {
        Bundle toBrowser = call("method.uievent", "1:com.tencent.mm",
                startEvent("com.tencent.mm", new ComponentName("com.example.browser", "com.example.browser.WebActivity")));
        Bundle toTaobao = call("method.uievent", "1:com.tencent.mm",
                startEvent("com.tencent.mm", new ComponentName("com.taobao.taobao", "com.taobao.browser.BrowserActivity")));

        assertEquals("forbidden", 1, toBrowser.getInt("extra.uievent.result.code", -1));
        assertEquals("allowed", 0, toTaobao.getInt("extra.uievent.result.code", -1));
    }

    private static Bundle startEvent(String caller, ComponentName target) {
        Bundle extras = new Bundle();
        extras.putLong("extra.uievent.arg.event", 1L);
        extras.putParcelable("extra.uievent.arg.1", target);
        extras.putString("extra.uievent.arg.2", caller);
        extras.putParcelable("extra.uievent.arg.3", new Intent(Intent.ACTION_VIEW).setComponent(target));
        return extras;
    }

    private Bundle call(String method, String arg, Bundle extras) {
        Bundle result = context.getContentResolver().call(PROVIDER, method, arg, extras);
        if (!method.startsWith("method.splash.")) {
            assertNotNull(method, result);
        }
        return result;
    }
}
