/*
 * Runs app initialization in two phases, startup and created, each only once on the shared
 * instance; repeat calls return at once because the flag is set before the tasks are built. Each
 * phase builds a list of PrioritizedTask objects and dispatches them by priority. Priority 0 work
 * finishes before the run call returns, while the rest continues on other threads. awaitOnCreated
 * blocks until the async startup work and the ad jar loading latch are released.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.AbTestSwitch;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import java.util.ArrayList;
import java.util.List;

public class InitTaskManager {

    private boolean initStarted = false;
    private boolean createdStarted = false;

    private static InitTaskManager instance = new InitTaskManager();

    public static InitTaskManager getInstance() {
        return instance;
    }

    public void runStartupTasks(Context context, boolean isRunningInAllProgress) {
        if (initStarted) {
            return;
        }
        initStarted = true;
        List<PrioritizedTask> tasks =
                buildStartupTasks(context, isRunningInAllProgress);
        runTasks(tasks);
    }

    public void runCreatedTasks(Context context) {
        if (createdStarted) {
            return;
        }
        createdStarted = true;
        List<PrioritizedTask> tasks = buildCreatedTasks(context);
        runTasks(tasks);
    }

    /**
     * In pure mode only the ad jar latch is awaited, matching buildStartupTasks, which leaves out
     * AsyncStartupTask there.
     */
    public void awaitOnCreated() {
        Log.d("InitTaskManager", "awaitOnCreated: start");
        if (!DualaidApkInfo.isPureMode()) {
            AsyncStartupTask.awaitDone();
        }
        LoadAdJarTask.awaitLoadLatch();
        Log.d("InitTaskManager", "awaitOnCreated: end");
    }

    /**
     * List order matters for the priority 0 tasks, which run inline in order: native file cleanup,
     * then ad jar loading when hasLoadedAd is true, then MainStartupTask.
     */
    private List<PrioritizedTask> buildStartupTasks(Context context,
                                                    boolean isRunningInAllProgress) {
        List<PrioritizedTask> tasks = new ArrayList<>();
        tasks.add(new IdleStartupTask(context, 1));
        tasks.add(new NativeFileCleanTask(context, 0));
        if (LoadAdJarTask.hasLoadedAd(context)) {
            tasks.add(new LoadAdJarTask(context, 0));
        }
        if (!DualaidApkInfo.isPureMode()) {
            tasks.add(new PreloadStartupTask(context, 2));
            tasks.add(new AsyncStartupTask(context, 1));
        }
        tasks.add(new MainStartupTask(context, 0));
        if (AbTestSwitch.isWechatEnabled()) {
            tasks.add(new WechatStartupTask(context, 1));
        }

        return tasks;
    }

    private List<PrioritizedTask> buildCreatedTasks(Context context) {
        List<PrioritizedTask> tasks = new ArrayList<>();
        tasks.add(new CreatedStartupTask(context, 1));

        return tasks;
    }

    private void runTasks(List<PrioritizedTask> tasks) {
        if (tasks == null) {
            return;
        }
        for (PrioritizedTask task : tasks) {
            if (task == null) {
                continue;
            }
            // priority 0 runs directly on the main thread, the others are dispatched
            switch (task.getPriority()) {
                case 0:
                    // Java assertions are off unless enabled, so this usually checks nothing;
                    // priority 0 tasks still expect to be on the main thread.
                    assert Looper.getMainLooper() == Looper.myLooper();
                    task.run();
                    break;
                case 2:
                    ThreadUtil.runOnSerialThread(task);
                    break;
                case 3:
                    ThreadUtil.runOnThreadPool(task);
                    break;
                case 1:
                    ThreadUtil.runInBackground(task);
                    break;
                // Any other priority value is skipped without running the task.
                default:
                    break;
            }
        }
    }
}
