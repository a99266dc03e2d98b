package com.welrilio.wfx.app.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galtenor.kxqp.HostApps;
import com.galtenor.kxqp.SmtServService;
import com.galtenor.kxqp.repository.WorkService;
import com.galtenor.kxqp.ui.MainActivity;
import com.welrilio.wfx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelloActivityTest {
    private static final String INIT = SmtServService.class.getName() + " " + SmtServService.ACTION_INIT;
    private static final String INFLATE = WorkService.class.getName() + " action.inflate.main.layout";

    private final Application context = RuntimeEnvironment.getApplication();

    /** The device: 1 GB free on /data and the phone-state permission already given. */
    @Before
    public void device() {
        ShadowStatFs.registerStats("/data", 262144, 262144, 262144);
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ReflectionHelpers.setStaticField(HelloActivity.class, "firstRun", true);
    }

    @After
    public void letBackgroundWorkFinish() throws Exception {
        HostApps.awaitBackgroundWork();
    }

    /**
     * Each start after consent also starts the init service, which runs the start-up tasks; the
     * first start after the consent has WorkService pre-inflate the home screen.
     */
    @Test
    public void firstStartAsksConsentAndAgreeingOpensHomeWithoutAskingAgain() throws Exception {
        HelloActivity first = start();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertNotNull("consent dialog", consent);
        assertTrue(consent.isShowing());
        assertNull("nothing started before the answer", shadowOf(first).getNextStartedActivity());

        consent.findViewById(R.id.btn_agree_continue).performClick();
        HostApps.awaitBackgroundWork();
        assertFalse(consent.isShowing());
        assertTrue("init service started", startedServices().contains(INIT));
        assertHomeStarted(first);

        ShadowDialog.reset();
        HelloActivity second = start();
        assertNull("no consent dialog at the second start", ShadowDialog.getLatestDialog());
        List<String> started = startedServices();
        assertTrue("init service started", started.contains(INIT));
        assertTrue("home screen pre-inflated", started.contains(INFLATE));
        assertHomeStarted(second);
    }

    /** With none of the quit-dialog A/B modes on, declining closes the launcher and keeps no consent. */
    @Test
    public void decliningTheConsentClosesTheLauncher() throws Exception {
        HelloActivity hello = start();
        Dialog consent = ShadowDialog.getLatestDialog();

        consent.findViewById(R.id.btn_disagree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hello.isFinishing());
        assertFalse(consent.isShowing());
        assertEquals("no quit dialog", consent, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(hello).getNextStartedActivity());
        assertEquals("no service started", List.of(), startedServices());

        ShadowDialog.reset();
        start();
        assertNotNull("asked again at the next start", ShadowDialog.getLatestDialog());
    }

    /** Under 50 MB free on /data the launcher only says so, and closes when that is acknowledged. */
    @Test
    public void withTooLittleFreeStorageTheLauncherStopsAtANotice() throws Exception {
        ShadowStatFs.registerStats("/data", 262144, 10000, 10000); // 40,960,000 bytes free
        HelloActivity hello = start();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.low_memory),
                ((TextView) notice.findViewById(R.id.alert_content)).getText().toString());
        TextView ok = notice.findViewById(R.id.alert_right);
        assertEquals(context.getString(R.string.dialog_i_know), ok.getText().toString());

        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hello.isFinishing());
        assertNull(shadowOf(hello).getNextStartedActivity());
    }

    /** "service action" of each service started since the last call. */
    private List<String> startedServices() {
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(context).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName() + " " + intent.getAction());
        }
        return started;
    }

    /** Starts the manifest's launcher and lets its work settle (a splash load runs in the background). */
    private HelloActivity start() throws Exception {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HelloActivity.class.getName(), launch.getComponent().getClassName());
        HelloActivity hello = Robolectric.buildActivity(HelloActivity.class, launch).setup().get();
        HostApps.awaitBackgroundWork();
        return hello;
    }

    /** No ad config, so no splash ad comes: the launcher opens the home screen itself. */
    private static void assertHomeStarted(HelloActivity hello) {
        Intent home = shadowOf(hello).getNextStartedActivity();
        assertNotNull("home screen started", home);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("hello", home.getStringExtra("from"));
    }
}
