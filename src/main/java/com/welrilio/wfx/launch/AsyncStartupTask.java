package com.welrilio.wfx.launch;

import android.content.Context;
import android.util.Log;

import com.welrilio.wfx.app.GameUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Loads the clone engine (VM) off the main thread; {@link #awaitDone()} lets a caller wait until
 * the load has finished.
 */
public class AsyncStartupTask extends BaseTask {

    /** Set by the newest task; null once waited on or when no task was made. */
    private static volatile CountDownLatch doneLatch;

    public AsyncStartupTask(Context context, int priority) {
        super(context, priority);
        doneLatch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        CountDownLatch latch = doneLatch;
        try {
            GameUtil gameUtil = GameUtil.getInstance();
            gameUtil.setContext(context);
            gameUtil.initVm(context);
        } catch (Exception e) {
            Log.d("InitTask", "failed in AsyncStartupTask : " + e.getMessage());
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /** Waits at most 5000 ms for the engine load, as LoadAdJarTask waits for its jars. */
    public static void awaitDone() {
        CountDownLatch latch = doneLatch;
        if (latch == null) {
            return;
        }
        try {
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignore) {
            Thread.currentThread().interrupt();
        }
        doneLatch = null;
    }
}
