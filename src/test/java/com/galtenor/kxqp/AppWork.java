package com.galtenor.kxqp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.galtenor.kxqp.util.PermissionAndPrivacy;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.launch.AsyncStartupTask;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Test helpers for flows that cross screens and threads: {@link #settle} lets the work the app
 * hands to ThreadUtil (pool, serial and IO workers, task thread) and the main looper run until all
 * are quiet; {@link #open} runs one of this app's screens as Android would and {@link #next} names
 * the screen it went on to.
 */
public final class AppWork {
    private AppWork() {
    }

    /**
     * Each Robolectric test is a new process to the app: drops the singletons that keep the
     * previous test's application or screens (the application itself, the app-lock prefs, the
     * launch dialog, the external-engine receiver, the free-trial stores) and the shortcut
     * screen's launch guard.
     */
    public static void freshProcess() throws Exception {
        forget(com.welrilio.wfx.launch.ContextHolder.class, "application");
        forget(com.welrilio.wfx.launch.FreeTrialChecker.class, "instance");
        forget(com.welrilio.wfx.launch.FreeTrialUtil.class, "instance");
        forget(com.welrilio.wfx.launch.LockAppManager.class, "instance");
        forget(com.welrilio.wfx.ads.launch.LaunchWindowAnimation.class, "instance");
        forget(com.welrilio.wfx.app.GameUtil.class, "extReceiver");
        ShortCutActivity.setLaunchingApp(false);
    }

    /**
     * A fresh process (see {@link #freshProcess}) on a phone with shared storage at sdcard whose
     * user agreed to the terms and allowed what the app asked, after the app's start-up work.
     */
    public static void startedApp(Application context, File sdcard) throws Exception {
        HostApps.forgetSpaceCount();
        freshProcess();
        ShadowEnvironment.addExternalDir(sdcard.getAbsolutePath());
        shadowOf(context).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
        PermissionAndPrivacy.setUserAgreed(context, true);
        new AsyncStartupTask(context, 1).run();
    }

    private static void forget(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the queued work until every thread has been quiet for a few polls, at most 5 s. */
    public static void settle() throws Exception {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field("POOL");
        ExecutorService serial = (ExecutorService) field("SERIAL");
        ExecutorService io = (ExecutorService) field("IO");
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Handler task = (Handler) field("taskHandler");
            if (task != null) {
                shadowOf(task.getLooper()).idle();
            }
            Future<?> serialMarker = serial.submit(() -> { });
            Future<?> ioMarker = io.submit(() -> { });
            Thread.sleep(10);
            boolean idle = serialMarker.isDone() && ioMarker.isDone() && pool.getActiveCount() == 0
                    && pool.getQueue().isEmpty() && pool.getTaskCount() == pool.getCompletedTaskCount()
                    && shadowOf(Looper.getMainLooper()).isIdle();
            quiet = idle ? quiet + 1 : 0;
        }
    }

    /** Lets settle() run, then moves the clock on by seconds (delayed posts run) and settles again. */
    public static void settleFor(int seconds) throws Exception {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    /**
     * Opens the screen intent names as Android would: a screen that finishes in onCreate is not
     * started or resumed. Its work then runs for 3 s of clock time.
     */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        settleFor(3);
        return controller.get();
    }

    /** The next activity the screen (or the application) was asked to start, or null. */
    public static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Object field(String name) throws ReflectiveOperationException {
        Field field = ThreadUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
