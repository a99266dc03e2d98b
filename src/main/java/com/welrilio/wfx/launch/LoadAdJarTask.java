/*
 * Loads the enabled dynamic jars that are present, in parallel at launch, and lets other code wait
 * for them. The constructor picks the jars and sizes a shared static latch to their count. run
 * hands each jar to ThreadUtil, and each finished load counts the latch down. awaitLoadLatch
 * blocks for up to five seconds, then drops the latch.
 */
package com.welrilio.wfx.launch;

import android.content.Context;
import android.util.Log;

import com.android.app.content.avds.InitFactory;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.JarLoader;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.tae78mti.apkinfo.DualaidApkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 加载后台模块
 */
public class LoadAdJarTask extends BaseTask {

    private List<String> adJarNames;
    /**
     * Static, so awaitLoadLatch waits on the latch made by the latest constructor that found at
     * least one jar. Null means there is nothing to wait for.
     */
    private static volatile CountDownLatch loadLatch;

    public LoadAdJarTask(Context context, int priority) {
        super(context, priority);
        // Jars are selected here rather than in run, so missingJarCount is set as soon as the task
        // is built.
        adJarNames = collectJarNames(context);
        if (adJarNames.size() > 0) {
            loadLatch = new CountDownLatch(adJarNames.size());
        }
    }

    @Override
    public void run() {
        try {
            Context context = this.context;

            for (String jarName : adJarNames) {
                // Each load runs on a ThreadUtil thread. run returns without waiting, so callers
                // use awaitLoadLatch.
                ThreadUtil.execute(() -> {
                    preloadJar(context, jarName);
                });
            }
        } catch (Exception e) {
            Log.d("InitTask", "failed in LoadAdJarTask : "+e.getMessage());
        }

    }

    /**
     * 预装载jar文件
     *
     * @param jarName jar文件名称
     */
    private static void preloadJar(Context context, String jarName) {
        JarLoader.loadJar(context, jarName, InitialData.getJarPath(context, jarName, null));
        try {
            // The latch is counted down after loadJar returns, so a waiter is released only after
            // that jar's load call has finished.
            if (loadLatch != null) {
                loadLatch.countDown();
            }
        } catch (Exception e) {
            Log.d("InitTask", "failed in loadAdJar "+jarName+" : "+e.getMessage());
        }
    }

    private List<String> collectJarNames(Context context) {
        List<String> jarNames = new ArrayList<>();
        // Reset before the scan so the count reflects only this scan. Disabled jars are skipped
        // without being counted.
        InitialData.missingJarCount = 0;
        for (Map.Entry<String, InitFactory.AdJarBean> entry : InitFactory.DYNAMIC_JARS.entrySet()) {
            if (!entry.getValue().enable) {
                continue;
            }
            String jarName = entry.getKey();
            if (!InitialData.hasJar(context, jarName)) {
                InitialData.missingJarCount++;
                continue;
            }
            jarNames.add(jarName);
        }
        return jarNames;
    }

    public static boolean hasLoadedAd(Context context) {
        int oldVersionCode = DualaidApkInfo.getLastApkVersion(context);
        int curVersionCode = DualaidApkInfo.getCurrentApkVersion(context);
        // The last argument is true only when the stored last version is lower than the current
        // one, e.g. 5 < 6 after an update.
        return SpHelper.getBoolean(context, "user_phone_info", "has_load_ad", oldVersionCode < curVersionCode);
    }

    public static void awaitLoadLatch() {
        if (loadLatch != null) {
            long start = System.currentTimeMillis();
            try {
                // The wait is capped at five seconds. A timeout or interrupt is ignored and
                // startup continues.
                loadLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (Exception ignore) {

            }
            // Cleared so later calls return at once, even if some loads are still running.
            loadLatch = null;
            Log.d("InitTask", "LoadAdJarTask parallelLoad : true await : " + (System.currentTimeMillis() - start));
        }
    }
}
