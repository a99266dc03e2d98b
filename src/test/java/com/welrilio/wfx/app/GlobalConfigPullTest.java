package com.welrilio.wfx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galtenor.kxqp.swipe.SwipeConfig;
import com.welrilio.wfx.launch.ContextHolder;
import com.welrilio.wfx.server.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The global config pull against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GlobalConfigPullTest {
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // The app keeps its Application in a static; each test has a new one.
        ReflectionHelpers.setStaticField(ContextHolder.class, "application", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void thePullStoresWhatTheServerHoldsAndSeesItsChanges() throws Exception {
        server.putConfig("config/global", "{\"ab_new_style\":true,\"preStartPkgs\":[\"com.example.game\"]}");
        assertTrue(pull());
        assertTrue(AbTestSwitch.isNewStyle());
        assertEquals(Collections.singletonList("com.example.game"),
                SwipeConfig.getGlobalConfig(app).getData().getPreStartPkgs());
        JSONObject sent = new JSONObject(server.received("config/global").get(0));
        assertEquals(app.getPackageName(), sent.optString("pkg"));

        server.putConfig("config/global", "{\"ab_new_style\":false}");
        assertTrue(pull());
        assertFalse(AbTestSwitch.isNewStyle());
    }

    @Test
    public void aRefusedPullKeepsTheStoredConfig() throws Exception {
        server.putConfig("config/global", "{\"ab_new_style\":true}");
        assertTrue(pull());

        // The server has no config to give (code 0): the stored config stays.
        server.removeConfig("config/global");
        assertFalse(pull());
        assertTrue(AbTestSwitch.isNewStyle());

        // The server is gone: the same.
        server.stop();
        assertFalse(pull());
        assertTrue(AbTestSwitch.isNewStyle());
        server = BackendServer.start();
    }

    /** The pull as the app runs it, off the main thread. */
    private boolean pull() throws InterruptedException {
        boolean[] result = new boolean[1];
        Thread worker = new Thread(() -> result[0] = VersionManagerExtend.pullConfigDefault(app));
        worker.start();
        worker.join(20000);
        return result[0];
    }
}
