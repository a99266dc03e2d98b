package com.galtenor.kxqp.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.kxqp.PlatSdk;

import java.util.HashSet;
import java.util.Set;

/**
 * A clone the user asked to open while it was still being added: it is kept as the waiting
 * package and started as soon as its install ends.
 */
public class WaitStartManager {

    private static final String TAG = "WaitStartManager";

    private static volatile String waitStartPkg = "";
    /** "pkg_uid" of starts made for a waiting package and not yet reported. */
    private static final Set<String> startedAfterWait = new HashSet<>();
    private static volatile WaitStartManager instance;

    private final Context context;

    private WaitStartManager(Context context) {
        this.context = context;
    }

    public static WaitStartManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WaitStartManager.class) {
                if (instance == null) {
                    Context app = context.getApplicationContext();
                    instance = new WaitStartManager(app != null ? app : context);
                }
            }
        }
        return instance;
    }

    public static String getWaitStartPkg() {
        return waitStartPkg;
    }

    public static void setWaitStartPkg(String pkg) {
        waitStartPkg = pkg == null ? "" : pkg;
    }

    /**
     * Whether this start of {@code pkg} in space {@code uid} is one that waited for the install;
     * a start made by {@link #start} counts once.
     */
    public static boolean isWaitStart(Context context, String pkg, int uid) {
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        synchronized (startedAfterWait) {
            if (startedAfterWait.remove(pkg + "_" + uid)) {
                return true;
            }
        }
        return TextUtils.equals(waitStartPkg, pkg);
    }

    /** Starts the package that waited for its install. */
    public void start(int uid, String pkg) {
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        Log.d(TAG, "start: " + pkg + ", " + uid);
        synchronized (startedAfterWait) {
            startedAfterWait.add(pkg + "_" + uid);
        }
        PlatSdk.getInstance().startAppNew(context, null, pkg, uid);
    }
}
