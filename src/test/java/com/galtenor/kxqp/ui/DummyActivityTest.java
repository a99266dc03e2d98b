package com.galtenor.kxqp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.PlatSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DummyActivityTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() throws Exception {
        HostApps.forgetSpaceCount();
    }

    @After
    public void letTheLaunchFinish() throws Exception {
        HostApps.awaitBackgroundWork();
    }

    /** The restart path PlatSdk takes for a clone that is already running (startDummyActivity). */
    @Test
    public void theTrampolineRestartsTheCloneInItsSpace() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.game", "Game");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(2).build(context));

        Intent restart = new Intent(context, DummyActivity.class)
                .putExtra("uid", 2).putExtra("pkgName", "com.example.game")
                .putExtra("apkPath", apk).putExtra("ignoreLimit", true);
        Robolectric.buildActivity(DummyActivity.class, restart).setup();
        Intent second = shadowOf(context).getNextStartedActivity();
        assertEquals(DummyActivity2.class.getName(), second.getComponent().getClassName());
        assertEquals(2, second.getIntExtra("uid", 0));
        assertEquals("com.example.game", second.getStringExtra("pkgName"));
        assertEquals(apk, second.getStringExtra("apkPath"));
        assertTrue(second.getBooleanExtra("ignoreLimit", false));

        Robolectric.buildActivity(DummyActivity2.class, second).setup();
        HostApps.awaitBackgroundWork();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull("the clone's activity was started", started);
        assertEquals("com.example.game.MainActivity", started.getComponent().getClassName());
        assertTrue("started in space 2, not installed anew into space 0",
                InitialData.getInstance(context).getAppList(-1, 0).isEmpty());
    }
}
