package com.galtenor.kxqp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.example.bytedancebi.BiEventBuilder;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.app.EventReporter;
import com.welrilio.wfx.app.GameUtil;
import com.welrilio.wfx.app.VersionManagerExtend;
import com.welrilio.wfx.launch.InitTaskManager;
import com.welrilio.wfx.launch.SpHelper;

/**
 * The app's init and background service: runs the app's start-up once per process when created,
 * and does the jobs the other parts of the app send it by action (config writes, statistics,
 * icon and backup checks, clone launches asked of this package).
 */
public class SmtServService extends Service {

    private static final String TAG = "SmtServService";
    public static final String ACTION_INIT = "com.galtenor.kxqp.action.init";
    public static final String ACTION_NOTIFICATION_STATISTICS = "com.galtenor.kxqp.action.notification.statistics";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The app's start-up tasks run here, once per process, and with them the created tasks.
        InitTaskManager.getInstance().runStartupTasks(getApplicationContext(), false);
        InitTaskManager.getInstance().runCreatedTasks(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand: " + action);
        if (TextUtils.isEmpty(action) || ACTION_INIT.equals(action)) {
            // Start-up already ran in onCreate.
            return START_NOT_STICKY;
        }
        String pkg = getPackageName();
        if (action.equals(pkg + ".action.write.info")) {
            writeInfo(intent);
        } else if (action.equals(pkg + ".action_check_cache_icon")) {
            ThreadUtil.runInBackground(() -> GameUtil.getInstance().checkCacheIcon(getApplicationContext()));
        } else if (action.equals(pkg + ".action.check_back_up_app")) {
            ThreadUtil.runInBackground(() -> VersionManagerExtend.pullBackupPackage(getApplicationContext(), true));
        } else if (action.equals(ACTION_NOTIFICATION_STATISTICS)) {
            BiEventBuilder.create()
                    .put("da_notification", intent.getStringExtra("notification"))
                    .put("da_notification_index", intent.getIntExtra("index", 0))
                    .send("da_notification_click");
        } else if (action.equals(pkg + ".aciont.stop.foreground.notification")) {
            // The ongoing notification itself belongs to SmtCntService; this service only leaves
            // the foreground when it is switched off.
            if (!intent.getBooleanExtra("open", true)) {
                stopForeground(true);
            }
        } else if (action.equals(pkg + ".action.ext") || action.equals(pkg + ".action.plta64")) {
            startClone(intent);
        }
        return START_NOT_STICKY;
    }

    /**
     * Writes that must happen in this one process: type 7 stores the server's global config;
     * type 8 reports a statistics event (description, prikey1 = id, prikey2 = type).
     */
    private void writeInfo(Intent intent) {
        int type = intent.getIntExtra("type", 0);
        switch (type) {
            case 7:
                SpHelper.putString(this, "global_config_from_server", "config_value",
                        intent.getStringExtra("info"));
                break;
            case 8:
                EventReporter.getInstance().start()
                        .setName(intent.getStringExtra("description"))
                        .setId(intent.getIntExtra("prikey1", 0))
                        .setType(intent.getIntExtra("prikey2", 0))
                        .build()
                        .send(this);
                break;
            default:
                Log.w(TAG, "writeInfo: type " + type + " not handled");
                break;
        }
    }

    /** Starts the clone of "pkg" (apk "path") in space "uid", as the main app asks this package. */
    private void startClone(Intent intent) {
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        PlatSdk.getInstance().startAppNew(getApplicationContext(), intent.getStringExtra("path"), pkg,
                intent.getIntExtra("uid", 0));
    }
}
