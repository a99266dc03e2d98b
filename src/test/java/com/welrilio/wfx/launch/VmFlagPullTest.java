package com.welrilio.wfx.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.galtenor.dualaid.wra.PMW;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.PackageInfoStore.FakeLocationProvider;
import com.welrilio.wfx.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The VM-flag config pull against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VmFlagPullTest {
    private static final String PKG = "com.example.game";
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The app keeps its Application in a static; each test has a new one.
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
        // As the launcher does at start.
        GameUtil.getInstance().setContext(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePulledFlagsAreWhatVmFlagUtilGivesAndSets() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = PKG;
        game.applicationInfo = new android.content.pm.ApplicationInfo();
        game.applicationInfo.packageName = PKG;
        shadowOf(app.getPackageManager()).installPackage(game);
        GameUtil.getInstance().initVm(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameUtil.isVmLoaded());
        assertEquals(PMW.INSTALL_SUCCEEDED, PMW.getInstance().installPackage(0, PKG, 0));

        long flag = (1L << 37) | (1L << 22) | 0x3;   // bit 0: the server's value alone
        server.putConfig(BackendServer.VM_FLAG, "{\"data\":[{\"pkg\":\"" + PKG + "\",\"atr\":\""
                + Long.toBinaryString(flag) + "\",\"sandbox\":2}]}");
        VmFlagUtil util = VmFlagUtil.getInstance(app);
        util.pullFlagConfig();
        long end = System.currentTimeMillis() + 10000;
        while (util.getFlagFromServerConfig(0, PKG) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, util.getSandboxType(0, PKG));
        assertEquals(Long.valueOf(flag), util.getFlagFromServerConfig(0, PKG));
        JSONObject sent = new JSONObject(server.received(BackendServer.VM_FLAG).get(0));
        assertEquals("blacklist", sent.getString("key"));

        // The flag goes to the engine less its low 20 control bits.
        util.checkFlag(0, PKG);
        assertEquals(flag & ~0xfffffL, FakeLocationProvider.getInstance().getFlag(0, PKG));
    }
}
