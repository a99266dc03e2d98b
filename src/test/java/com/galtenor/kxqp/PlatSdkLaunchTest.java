package com.galtenor.kxqp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PlatSdkLaunchTest {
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

    @Test
    public void startingAnInstalledCloneStartsItsLaunchActivity() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(1).build(context));

        assertTrue(PlatSdk.getInstance().startAppNew(context, apk, "com.example.chat", 1));
        HostApps.awaitBackgroundWork();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull("the clone's activity was started", started);
        assertEquals("com.example.chat", started.getComponent().getPackageName());
        assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());
    }

    /** WaitStartManager names only the package, SpeedModeActivity only the apk. */
    @Test
    public void aCloneStartsFromItsPackageNameAloneOrFromItsApkAlone() throws Exception {
        String apk = HostApps.install(context, dir.getRoot(), "com.example.chat", "Chat");
        assertTrue(new PlatSdk.LaunchBuilder().setApkPath(apk).setUid(1).build(context));

        assertTrue(PlatSdk.getInstance().startAppNew(context, null, "com.example.chat", 1));
        HostApps.awaitBackgroundWork();
        Intent started = shadowOf(context).getNextStartedActivity();
        assertNotNull("started by package name", started);
        assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());

        PlatSdk.getInstance().stopApp(context, "com.example.chat", 1);
        assertTrue(PlatSdk.getInstance().startAppNew(context, apk, null, 1));
        HostApps.awaitBackgroundWork();
        started = shadowOf(context).getNextStartedActivity();
        assertNotNull("started by apk path", started);
        assertEquals("com.example.chat.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void startingAPackageThatIsNotInstalledReportsTheFailure() throws Exception {
        assertFalse("no apk anywhere", PlatSdk.getInstance().startAppNew(context, null, "com.example.absent", 1));

        String stray = HostApps.zip(dir.getRoot(), "stray.apk").getAbsolutePath();
        assertTrue("queued", PlatSdk.getInstance().startAppNew(context, stray, "com.example.absent", 1));
        HostApps.awaitBackgroundWork();
        String failure = event("da_activation_start_fail");
        assertNotNull(failure);
        assertTrue(failure, failure.contains("\"da_pkg\":\"com.example.absent\""));
        assertTrue("not in the space, and the apk installs nothing: " + failure, failure.contains("\"da_code\":-100"));
        assertTrue(failure, failure.contains("\"da_installed\":0"));
        assertNull(shadowOf(context).getNextStartedActivity());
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
