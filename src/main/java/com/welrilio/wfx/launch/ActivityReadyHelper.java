package com.welrilio.wfx.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.wra.PMW;
import com.galtenor.kxqp.util.FileUtil;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.GameUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * Readiness of the clone engine (VM): starts it early, lets callers wait for it, and runs work
 * once it is up.
 */
public class ActivityReadyHelper {

    private static final String TAG = "ActivityReadyHelper";

    private static final int STATUS_IDLE = 0;
    private static final int STATUS_LOADING = 1;
    private static final int STATUS_READY = 2;

    /** The folder under the app's data dir that held the engine's 32-bit native files. */
    public static final String nativeDirName = "app_native";

    /** 0 idle, 1 loading, 2 ready. */
    public static volatile int status = STATUS_IDLE;

    private static volatile String readyPackage;
    private static ActivityReadyHelper helper;

    private ActivityReadyHelper() {
    }

    public static synchronized ActivityReadyHelper getHelper(Context context) {
        if (helper == null) {
            helper = new ActivityReadyHelper();
        }
        return helper;
    }

    /** Starts the engine in the background so it is ready when first needed. */
    public static void preload(Context context) {
        if (context == null || status != STATUS_IDLE) {
            return;
        }
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        status = STATUS_LOADING;
        ThreadUtil.runAsync(() -> getHelper(app).waitReady(app, true));
    }

    /**
     * Brings the engine up and, when block is set, waits for it. True when it is ready; the host
     * package is then {@link #getReadyPackage()}.
     */
    public boolean waitReady(Context context, boolean block) {
        PMW pmw = PMW.getInstance();
        if (context != null && context.getApplicationContext() instanceof Application) {
            Application app = (Application) context.getApplicationContext();
            pmw.start(app);
        }
        if (block) {
            pmw.waitForServiceReady();
        }
        boolean ready = pmw.isServiceReady();
        if (ready) {
            status = STATUS_READY;
            if (context != null) {
                readyPackage = context.getPackageName();
            }
        } else if (status == STATUS_LOADING) {
            status = STATUS_IDLE;
        }
        Log.d(TAG, "waitReady: " + ready);
        return ready;
    }

    /** Loads the VM through GameUtil in the background. */
    public static void initVm(Context context) {
        if (context == null) {
            return;
        }
        GameUtil gameUtil = GameUtil.getInstance();
        gameUtil.setContext(context);
        gameUtil.startVmInit(context, null);
    }

    /** Whether GameUtil has loaded the VM in this process. */
    public static boolean hasVmLoaded(Context context) {
        return GameUtil.isVmLoaded();
    }

    /** Whether the engine service is up. */
    public static boolean isVmRunning(Context context) {
        return PMW.getInstance().isServiceReady();
    }

    /**
     * The engine part ("vmInfo") of the global config the server last sent, or null when there is
     * none.
     */
    public static VmConfigBean getVmConfig(Context context) {
        if (context == null) {
            return null;
        }
        String config = SpHelper.getString(context, "global_config_from_server", "config_value", "");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            JSONObject vm = new JSONObject(config).optJSONObject("vmInfo");
            if (vm == null) {
                return null;
            }
            VmConfigBean.VmInfo info = new VmConfigBean.VmInfo();
            info.setCount(vm.optInt("count", 0));
            info.setPkgName(vm.optString("pkgName", ""));
            VmConfigBean bean = new VmConfigBean();
            bean.setVmInfo(info);
            return bean;
        } catch (Exception e) {
            Log.w(TAG, "getVmConfig: " + e);
            return null;
        }
    }

    /** The package hosting the ready engine, or null before it is ready. */
    public static String getReadyPackage() {
        return readyPackage;
    }

    /**
     * Runs r on the activity's UI thread once the engine is ready; the wait happens in the
     * background. Nothing runs when the activity is finishing by then.
     */
    public static void runWhenReady(final Activity activity, final Runnable r) {
        if (activity == null || r == null) {
            return;
        }
        if (status == STATUS_READY && PMW.getInstance().isServiceReady()) {
            activity.runOnUiThread(r);
            return;
        }
        final Context app = activity.getApplicationContext();
        ThreadUtil.runAsync(() -> {
            getHelper(app).waitReady(app, true);
            activity.runOnUiThread(() -> {
                if (!activity.isFinishing()) {
                    r.run();
                }
            });
        });
    }

    /** Deletes a file or a directory with all it holds. */
    public static void deleteFiles(File file) {
        FileUtil.deleteAll(file);
    }
}
