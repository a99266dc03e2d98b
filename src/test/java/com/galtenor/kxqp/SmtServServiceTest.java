package com.galtenor.kxqp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.android.zmpush.PushJobsTest;
import com.welrilio.wfx.launch.AppUploadUtil;
import com.welrilio.wfx.launch.FreeTrialChecker;
import com.welrilio.wfx.launch.FreeTrialUtil;
import com.welrilio.wfx.launch.InitTaskManager;
import com.welrilio.wfx.server.BackendServer;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The start-up tasks run once per process; each test is a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        Field field = InitTaskManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, new InitTaskManager());
        ReflectionHelpers.setStaticField(AppUploadUtil.class, "abi64UploadDone", false);
        ReflectionHelpers.setStaticField(FreeTrialUtil.class, "instance", null);
        ReflectionHelpers.setStaticField(FreeTrialChecker.class, "instance", null);
    }

    @After
    public void letBackgroundWorkFinish() throws Exception {
        HostApps.awaitBackgroundWork();
        PushJobsTest.forgetPush();
    }

    /**
     * At start the app pulls the start-app config, asks the backend for
     * the install's uuid, sends its installed apps for the upload check and turns off a free trial
     * that has ended.
     */
    @Test
    public void theStartUpPullsTheConfigAndUuidSendsTheUploadCheckAndEndsAnEndedTrial() throws Exception {
        BackendServer backend = BackendServer.start();
        try {
            HostApps.install(context, tmp.getRoot(), "com.game.a", "A");
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
            backend.setTrialSeconds(1);
            FreeTrialUtil.getInstance(context).tryVipFreeTrial(null);
            HostApps.waitFor(() -> FreeTrialChecker.getInstance(context).isVipTrial());
            Thread.sleep(1100);

            Robolectric.buildService(SmtServService.class).create();

            HostApps.waitFor(() -> backend.received("config/startApp").size() == 1);
            HostApps.waitFor(() -> !DualaidApkInfo.getUuid(context).isEmpty());
            HostApps.waitFor(() -> backend.received("upload/pkgBitCheck").size() == 1);
            HostApps.waitFor(() -> !FreeTrialChecker.getInstance(context).isVipTrial());
        } finally {
            backend.stop();
        }
    }

    /**
     * Started, stopped and started again, as the launcher and later screens do. One start-up task
     * clears the old native-library leftovers ("app_e_qq_com_*") from the data dir: it runs once.
     */
    @Test
    public void theStartUpTasksRunOnceHoweverOftenTheServiceStarts() throws Exception {
        Intent init = new Intent(SmtServService.ACTION_INIT)
                .setComponent(new ComponentName(context, SmtServService.class));
        File leftover = new File(context.getApplicationInfo().dataDir, "app_e_qq_com_lib");

        assertTrue(leftover.mkdirs());
        Robolectric.buildService(SmtServService.class, init).create().startCommand(0, 1).destroy();
        HostApps.awaitBackgroundWork();
        assertFalse("cleared at the first start", leftover.exists());

        assertTrue(leftover.mkdirs());
        Robolectric.buildService(SmtServService.class, init).create().startCommand(0, 1);
        HostApps.awaitBackgroundWork();
        assertTrue("not cleared again", leftover.exists());
    }
}
