package com.galtenor.kxqp.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread (a main-looper Handler), on a cached background pool, on one
 * serial worker, or on a task thread (postTask) that a screen can drop with quit/release.
 * Callers use many names for these; each name is one line below.
 */
public class ThreadUtil {

    private static final String TAG = "ThreadUtil";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    /** IO work runs in submission order: ShortCutActivity's resume check reads what its app lookup filled. */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private static HandlerThread taskThread;
    private static Handler taskHandler;

    // ---- main thread: runs at once when already on it, else posts ----
    public static void runOnUiThread(Runnable r) { onMain(r); }
    public static void runOnMainThread(Runnable r) { onMain(r); }
    public static void runOnMain(Runnable r) { onMain(r); }
    public static void runOnUi(Runnable r) { onMain(r); }
    public static void runUi(Runnable r) { onMain(r); }

    // ---- main thread: always posted ----
    public static void post(Runnable r) { MAIN.post(r); }
    public static void postToMain(Runnable r) { MAIN.post(r); }
    public static void postDelayed(Runnable r, long delayMillis) { MAIN.postDelayed(r, delayMillis); }
    public static void runDelayed(Runnable r, long delayMillis) { MAIN.postDelayed(r, delayMillis); }

    // ---- background pool ----
    public static void runAsync(Runnable r) { POOL.execute(r); }
    public static void runInBackground(Runnable r) { POOL.execute(r); }
    public static void runOnBackground(Runnable r) { POOL.execute(r); }
    public static void runBackground(Runnable r) { POOL.execute(r); }
    public static void runOnWorker(Runnable r) { POOL.execute(r); }
    public static void runOnWorkThread(Runnable r) { POOL.execute(r); }
    public static void runOnWorkerThread(Runnable r) { POOL.execute(r); }
    public static void runOnSubThread(Runnable r) { POOL.execute(r); }
    public static void runOnStartThread(Runnable r) { POOL.execute(r); }
    public static void runOnTaskThread(Runnable r) { POOL.execute(r); }
    public static void runInit(Runnable r) { POOL.execute(r); }
    public static void runIo(Runnable r) { IO.execute(r); }
    public static void runOnIo(Runnable r) { IO.execute(r); }
    public static void runOnIdle(Runnable r) { POOL.execute(r); }
    public static void runOnPool(Runnable r) { POOL.execute(r); }
    public static void runOnThreadPool(Runnable r) { POOL.execute(r); }
    public static void execute(Runnable r) { POOL.execute(r); }
    public static void executeInBackground(Runnable r) { POOL.execute(r); }

    // ---- one serial worker, in submission order ----
    public static void runSerial(Runnable r) { SERIAL.execute(r); }
    public static void runOnSerialThread(Runnable r) { SERIAL.execute(r); }
    public static void runOnSingleWorker(Runnable r) { SERIAL.execute(r); }

    // ---- task thread ----
    public static void postTask(Runnable r) { taskHandler().post(r); }
    public static void postTask(Runnable r, long delayMillis) { taskHandler().postDelayed(r, delayMillis); }

    /** Drops the work still queued on the task thread; tag names the caller in the log. */
    public static synchronized void quit(String tag) {
        Log.d(TAG, "quit: " + tag);
        if (taskHandler != null) {
            taskHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Stops the task thread; the next postTask starts a new one. */
    public static synchronized void release() {
        if (taskThread != null) {
            taskThread.quitSafely();
            taskThread = null;
            taskHandler = null;
        }
    }

    private static synchronized Handler taskHandler() {
        if (taskHandler == null) {
            taskThread = new HandlerThread("ThreadUtil-task");
            taskThread.start();
            taskHandler = new Handler(taskThread.getLooper());
        }
        return taskHandler;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
