package com.galtenor.kxqp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.zmpush.PushJobsTest;
import com.welrilio.wfx.launch.InitTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class SmtServServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** The start-up tasks run once per process; each test is a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        Field field = InitTaskManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, new InitTaskManager());
    }

    @After
    public void letBackgroundWorkFinish() throws Exception {
        HostApps.awaitBackgroundWork();
        PushJobsTest.forgetPush();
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
