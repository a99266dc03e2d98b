package com.galtenor.kxqp.receiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.android.app.content.avds.AdAwakeStatisticUtil;
import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.PlatSdk;
import com.welrilio.wfx.launch.SpHelper;
import com.welrilio.wfx.app.GameUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyAndExtReceiverTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        AppWork.freshProcess();
    }

    /** An ad click that took the user to another app is reported when the home key is pressed. */
    @Test
    public void theHomeKeyReportsTheAdClickKeptBeforeIt() {
        Activity adScreen = Robolectric.buildActivity(Activity.class).setup().get();
        AdAwakeStatisticUtil.INSTANCE.click(adScreen, 3, "ad-42");
        context.registerReceiver(new HomeKeyEventReceiver(), new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();

        String event = event("da_ad_awake");
        assertNotNull("reported", event);
        assertTrue(event, event.contains("\"da_ad_id\":\"ad-42\"") && event.contains("\"da_ad_plat\":3"));
        assertTrue(HomeKeyEventReceiver.homeKeyReceived);
        boolean told = false;
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            told |= (context.getPackageName() + ".homekey.pressed").equals(sent.getAction());
        }
        assertTrue("the app's screens are told", told);
        assertTrue(context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE).getBoolean("isHome", false));
    }

    /** The external engine's "done" broadcast (type 9) brings in the packages running there. */
    @Test
    public void theExternalEngineReportsItsRunningPackages() {
        SpHelper.putString(context, "ext_app_info", "pkg", "com.example.ext");
        GameUtil.getInstance().registerExtReceiver(context);
        Map<String, Boolean> running = PlatSdk.getInstance().getRunningMap();
        assertFalse(running.containsKey("com.example.ext.chat"));

        context.sendBroadcast(new Intent("com.example.ext.action.ext.done").putExtra("type", 9)
                .putExtra("list", "com.example.ext.chat;com.example.ext.game").putExtra("mems", "120;340"));
        shadowOf(Looper.getMainLooper()).idle();

        running = PlatSdk.getInstance().getRunningMap();
        assertTrue(running.toString(), Boolean.TRUE.equals(running.get("com.example.ext.chat")));
        assertTrue(running.toString(), Boolean.TRUE.equals(running.get("com.example.ext.game")));
    }

    private static String event(String name) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith("onEventV3: " + name + " ")) {
                return item.msg;
            }
        }
        return null;
    }
}
