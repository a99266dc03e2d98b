package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.app.content.avds.splash.SplashManager;
import com.galtenor.kxqp.AppWork;
import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;
import com.galtenor.kxqp.ShortCutActivity;
import com.galtenor.kxqp.util.CommonData;
import com.quadatix.mirror.personal.bean.VipStatusBean;
import com.quadatix.mirror.personal.pay.VipInfoOperation;
import com.welrilio.wfx.R;
import com.welrilio.wfx.server.BackendServer;
import com.zero.support.work.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The VIP state the server holds for the signed-in user becomes the app's VIP state,
 * which lifts the splash ads and the VIP gate of clones outside space 0.
 */
@RunWith(RobolectricTestRunner.class)
public class VipFromServerTest {
    private static final String ACCOUNT = "13800000000";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        ReflectionHelpers.setStaticField(FreeTrialChecker.class, "instance", null);
        VipStatusHelper.resetCache();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(int rid) {
        app.getSharedPreferences("USERINFO", 0).edit()
                .putString("USER_NAME", ACCOUNT)
                .putInt("USER_ID", rid)
                .putBoolean(CommonData.USER_STATUS, true)
                .commit();
    }

    /** The app's own VIP query, run until its answer is posted back on the main thread. */
    private Response<VipStatusBean> queryServer() throws InterruptedException {
        AtomicReference<Response<VipStatusBean>> result = new AtomicReference<>();
        VipInfoOperation operation = VipInfoOperation.getInstance();
        operation.vipInfoResult.observe(result::set);
        operation.loadVipInfo(app);
        long end = System.currentTimeMillis() + 5000;
        while (result.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertNotNull("the VIP query was answered", result.get());
        return result.get();
    }

    @Test
    public void userTheServerRecordsAsPaidIsVipAfterTheQuery() throws Exception {
        signIn(server.recordVip(ACCOUNT, 3, String.valueOf(System.currentTimeMillis() / 1000 + 86400)));
        assertFalse(VipStatusHelper.isVip(app));

        queryServer();

        assertEquals(1, server.received(BackendServer.VIP_STATUS).size());
        assertTrue(VipStatusHelper.isVip(app));
    }

    @Test
    public void expiredOnTheServerEndsVipTheAppHeld() throws Exception {
        signIn(server.recordVip(ACCOUNT, 4, String.valueOf(System.currentTimeMillis() / 1000 - 60)));
        VipStatusHelper.setVipType(app, 3);
        assertTrue(VipStatusHelper.isVip(app));

        queryServer();

        assertFalse(VipStatusHelper.isVip(app));
    }

    @Test
    public void vipFromTheServerSkipsTheShortcutSplashAdAndStartsACloneInSpace1() throws Exception {
        AppWork.startedApp(app, folder.newFolder("sdcard"));
        String apk = HostApps.install(app, folder.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(1).build(app));
        signIn(server.recordVip(ACCOUNT, 3, String.valueOf(System.currentTimeMillis() / 1000 + 86400)));
        assertTrue("an unpaid user's shortcut launch asks for a splash ad",
                SplashManager.getInstance().checkTimeIsOk(app, 3));

        queryServer();

        assertFalse(SplashManager.getInstance().checkTimeIsOk(app, 3));
        Intent started = AppWork.next(AppWork.open(new Intent(Intent.ACTION_VIEW)
                .setClassName(app, ShortCutActivity.class.getName())
                .putExtra("gamelib", "com.example.chat").putExtra("user", 1).putExtra("lbExtra", true)));
        assertEquals("the clone, with no splash screen first", "com.example.chat.MainActivity",
                started.getComponent().getClassName());
        assertTrue(PlatSdk.getInstance().isProcessRunning(app, "com.example.chat", 1));
    }

    /** A clone launch checks the sign-in: an account the server no longer has is signed out here too. */
    @Test
    public void anAccountTheServerNoLongerHasIsSignedOutAtTheCloneLaunch() throws Exception {
        AppWork.startedApp(app, folder.newFolder("sdcard"));
        String apk = HostApps.install(app, folder.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(0).build(app));
        signIn(4242);
        VipStatusHelper.setVipType(app, 3);

        AppWork.next(AppWork.open(new Intent(Intent.ACTION_VIEW)
                .setClassName(app, ShortCutActivity.class.getName())
                .putExtra("gamelib", "com.example.chat").putExtra("user", 0).putExtra("lbExtra", true)));
        HostApps.waitFor(() -> !app.getSharedPreferences("USERINFO", 0).getBoolean(CommonData.USER_STATUS, true));

        assertEquals(1, server.received(BackendServer.LOGIN_STATUS).size());
        assertEquals(app.getString(R.string.can_not_find_current_useing_account), ShadowToast.getTextOfLatestToast());
    }
}
