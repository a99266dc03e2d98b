package com.android.zmpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.android.push.PushClickDispatcher;
import com.android.socket.ZMSocketClient;
import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.google.gson.JsonObject;
import com.welrilio.wfx.app.UqIdProvider;
import com.welrilio.wfx.infocenter.WebViewActivity2;
import com.welrilio.wfx.launch.InitTaskManager;
import com.welrilio.wfx.launch.MainStartupTask;
import com.welrilio.wfx.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Vendor push and the push socket, against the push server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;
    private String maker;

    @Before
    public void pointAtLoopbackServer() throws Exception {
        maker = Build.MANUFACTURER;
        server = PushServer.start();
    }

    @After
    public void stopSocketAndForgetStartUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        server.stop();
        forgetPush();
    }

    /** Stops the push connection the start-up opened and forgets that push was started. */
    public static void forgetPush() throws Exception {
        Thread worker = (Thread) staticField(ZMSocketClient.class, "worker").get(null);
        if (worker != null) {
            worker.interrupt();
            worker.join(5000);
        }
        for (String name : new String[]{"worker", "writer", "reportedConnected", "callback"}) {
            staticField(ZMSocketClient.class, name).set(null, null);
        }
        ((List<?>) staticField(ZMSocketClient.class, "pending").get(null)).clear();
        staticField(SocketKeepAliveInitializer.class, "initialized").set(null, false);
        staticField(ManufacturerPushInitializer.class, "initialized").set(null, false);
        staticField(ManufacturerPushInitializer.class, "preInited").set(null, false);
        staticField(PushSocketInitHelper.class, "initialized").set(null, false);
        staticField(PushSocketInitHelper.class, "changeListener").set(null, null);
        staticField(UqIdProvider.class, "cached").set(null, null);
    }

    /** At start, the maker's push platform registers and its token goes to the push server. */
    @Test
    public void atStartTheMakersPushTokenIsReportedToThePushServer() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        statsUqid("uqid-1");

        new MainStartupTask(app, 0).run();

        JsonObject login = server.next("login");
        assertEquals(UqIdProvider.getUqID(app), login.get("uqid").getAsString());
        JsonObject report = server.next("notification");
        String token = app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("huawei", null);
        assertNotNull(token);
        assertEquals("huawei", report.get("manufacturer").getAsString());
        assertEquals(token, report.get("push_id").getAsString());
        assertEquals(app.getPackageName(), report.get("package").getAsString());
    }

    /** On a fresh install the started app makes its uqid and push logs in with it. */
    @Test
    public void onAFreshInstallTheStartedAppLogsInToPushWithItsUqid() throws Exception {
        ReflectionHelpers.setStaticField(InitTaskManager.class, "instance", new InitTaskManager());

        Robolectric.buildService(SmtServService.class).create();

        String uqid = app.getSharedPreferences("hello", Context.MODE_PRIVATE).getString("statistics_uqid", "");
        assertFalse(uqid.isEmpty());
        assertEquals(uqid, server.next("login").get("uqid").getAsString());
        HostApps.awaitBackgroundWork();
    }

    /** A maker no platform serves: the failure ("0", no token) still reaches the push server. */
    @Test
    public void anUnservedMakerReportsNoTokenAndTheFailure() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "nobody");
        statsUqid("uqid-3");

        new MainStartupTask(app, 0).run();
        server.next("login");

        JsonObject report = server.next("notification");
        assertTrue(!report.has("push_id") || report.get("push_id").isJsonNull());
        assertEquals("0", report.get("message").getAsString());
    }

    /**
     * A message from the push server is shown as a notification; its click opens
     * PushClickDispatcher with the zmpush:// link, which opens the message's page in the app.
     */
    @Test
    public void aSocketMessageShowsAndItsClickOpensTheLinkedPage() throws Exception {
        PushSocketInitHelper.init(app);
        SocketKeepAliveInitializer.INSTANCE.init(app);
        server.next("login");

        server.send("{\"type\":\"notification\",\"data\":{\"id\":7,\"title\":\"新活动\",\"desc\":\"点我\","
                + "\"deeplink\":\"https://127.0.0.1/act?a=1\",\"clickType\":\"inner\"}}");
        Notification shown = awaitNotification(7);
        assertEquals("新活动", shown.extras.getString(Notification.EXTRA_TITLE));

        Intent click = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("zmpush", click.getScheme());
        ActivityController<PushClickDispatcher> page =
                Robolectric.buildActivity(PushClickDispatcher.class, click).create();
        assertTrue(page.get().isFinishing());

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://127.0.0.1/act?a=1", opened.getStringExtra(WebViewActivity2.EXTRA_URL));
    }

    /** A line that is not a packet is skipped and the connection goes on with the next one. */
    @Test
    public void aLineThatIsNotAPacketDoesNotBreakTheConnection() throws Exception {
        SocketKeepAliveInitializer.INSTANCE.init(app);
        server.next("login");

        server.send("not json");
        server.send("{\"type\":\"notification\",\"data\":{\"id\":8,\"title\":\"t\",\"desc\":\"d\"}}");
        assertNotNull(awaitNotification(8));
    }

    /** A message arriving while the user turned notifications off is not shown. */
    @Test
    public void noNotificationWhenTheUserTurnedThemOff() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        SocketKeepAliveInitializer.INSTANCE.init(app);
        server.next("login");
        runNextMainThreadPost("the server's connected answer");

        server.send("{\"type\":\"notification\",\"data\":{\"id\":9,\"title\":\"t\",\"desc\":\"d\"}}");
        runNextMainThreadPost("the message");
        assertNull(shadowOf(nm).getNotification(9));
    }

    /** A click link without a payload opens nothing and the page just closes. */
    @Test
    public void aClickWithoutPayloadOpensNothing() {
        PushSocketInitHelper.init(app);
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse("zmpush://" + app.getPackageName() + "/message"));
        PushClickDispatcher page = Robolectric.buildActivity(PushClickDispatcher.class, click).create().get();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void statsUqid(String uqid) {
        app.getSharedPreferences("hello", Context.MODE_PRIVATE).edit().putString("statistics_uqid", uqid).commit();
    }

    /** The socket thread hands what it reads to the main thread: waits for that, then runs it. */
    private static void runNextMainThreadPost(String what) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        assertFalse(what + " reached the main thread", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification awaitNotification(int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification n = shadowOf(nm).getNotification(id);
            if (n != null) {
                return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("notification " + id + " not shown");
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
