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
import com.galtenor.kxqp.ui.AliWebViewActivity;
import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.welrilio.wfx.app.UqIdProvider;
import com.welrilio.wfx.infocenter.WebViewActivity2;
import com.welrilio.wfx.launch.MainStartupTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Vendor push and the push socket, against a loopback push server that speaks the client's line
 * protocol (one JSON packet a line).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;
    private String maker;

    @Before
    public void pointAtLoopbackServer() throws Exception {
        maker = Build.MANUFACTURER;
        server = new PushServer();
        CommonData.pushSocketHost = "127.0.0.1";
        CommonData.pushSocketPort = server.port();
    }

    @After
    public void stopSocketAndForgetStartUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        server.close();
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
    }

    /** Job 1: at start, the maker's push platform registers and its token goes to the push server. */
    @Test
    public void atStartTheMakersPushTokenIsReportedToThePushServer() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        statsUqid("uqid-1");

        new MainStartupTask(app, 0).run();
        server.accept();

        JsonObject login = server.next("login");
        assertEquals(UqIdProvider.getUqID(app), login.get("uqid").getAsString());
        JsonObject report = server.next("notification");
        String token = app.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("huawei", null);
        assertNotNull(token);
        assertEquals("huawei", report.get("manufacturer").getAsString());
        assertEquals(token, report.get("push_id").getAsString());
        assertEquals(app.getPackageName(), report.get("package").getAsString());
    }

    /** The uqid written after start-up (by the stats module) starts push then, and only then. */
    @Test
    public void pushWaitsForTheUqidAndStartsWhenItIsWritten() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");

        new MainStartupTask(app, 0).run();
        assertFalse("no connection before the uqid", server.tryAccept(300));

        statsUqid("uqid-2");
        shadowOf(Looper.getMainLooper()).idle();
        server.accept();
        server.next("login");
        assertEquals("xiaomi", server.next("notification").get("manufacturer").getAsString());
    }

    /** A maker no platform serves: the failure ("0", no token) still reaches the push server. */
    @Test
    public void anUnservedMakerReportsNoTokenAndTheFailure() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "nobody");
        statsUqid("uqid-3");

        new MainStartupTask(app, 0).run();
        server.accept();
        server.next("login");

        JsonObject report = server.next("notification");
        assertTrue(!report.has("push_id") || report.get("push_id").isJsonNull());
        assertEquals("0", report.get("message").getAsString());
    }

    /**
     * Job 2: a message from the push server is shown as a notification; its click opens
     * PushClickDispatcher with the zmpush:// link, which opens the message's page in the app.
     */
    @Test
    public void aSocketMessageShowsAndItsClickOpensTheLinkedPage() throws Exception {
        PushSocketInitHelper.init(app);
        SocketKeepAliveInitializer.INSTANCE.init(app);
        server.accept();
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
        server.accept();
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
        server.accept();
        server.next("login");

        shadowOf(Looper.getMainLooper()).idle();
        server.send("{\"type\":\"notification\",\"data\":{\"id\":9,\"title\":\"t\",\"desc\":\"d\"}}");
        // The socket thread hands the message to the main thread; wait for it, then run it.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.nanoTime() < end) {
            Thread.sleep(5);
        }
        assertFalse("the message reached the main thread", shadowOf(Looper.getMainLooper()).isIdle());
        shadowOf(Looper.getMainLooper()).idle();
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

    /** A loopback push server: one client, one JSON packet a line. */
    private static final class PushServer implements Closeable {
        private final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        private Socket client;
        private BufferedReader in;
        private Writer out;

        PushServer() throws IOException {
        }

        int port() {
            return socket.getLocalPort();
        }

        void accept() throws IOException {
            if (!tryAccept(5000)) {
                throw new AssertionError("the client did not connect");
            }
        }

        boolean tryAccept(int timeoutMs) throws IOException {
            socket.setSoTimeout(timeoutMs);
            try {
                client = socket.accept();
            } catch (java.net.SocketTimeoutException e) {
                return false;
            }
            client.setSoTimeout(5000);
            in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            return true;
        }

        /** The data of the next packet of type (pings skipped). */
        JsonObject next(String type) throws IOException {
            while (true) {
                String line = in.readLine();
                assertNotNull("connection closed before a " + type + " packet", line);
                JsonObject packet = JsonParser.parseString(line).getAsJsonObject();
                String got = packet.get("type").getAsString();
                if (got.equals(type)) {
                    return packet.getAsJsonObject("data");
                }
                assertEquals("ping", got);
            }
        }

        void send(String line) throws IOException {
            out.write(line + "\n");
            out.flush();
        }

        @Override
        public void close() throws IOException {
            if (client != null) {
                client.close();
            }
            socket.close();
        }
    }
}
