package com.welrilio.wfx.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.platforms.GaltenorAppInfo;
import com.galtenor.kxqp.util.PermissionUtil;
import com.welrilio.wfx.app.config.AppPackageConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The last step before a clone starts: a clone runs with the host's runtime permissions, so the
 * ones the cloned app asks for (camera, microphone, location) are requested from the host first,
 * once per package. Also tells which apps take long to start.
 */
public class LaunchGate {
    private static final String TAG = "LaunchGate";
    private static final int REQUEST_GATE = 5;
    private static final String SP_FILE = "launch_gate";

    /** Runtime permissions a clone may need that the host can hold for it. */
    private static final List<String> GATED_PERMISSIONS = Arrays.asList(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION);

    /** Apps whose first start inside a clone can take minutes (WeChat, QQ). */
    public static boolean isSpecialPkg(String pkg) {
        return pkg != null && AppPackageConfig.APP_PKGS.contains(pkg);
    }

    /**
     * Returns true when it takes over: the host is asked for the missing permissions and then, on
     * any answer, runs next. Returns false when there is nothing to ask (the caller goes on).
     */
    public static boolean checkGate(Context context, GaltenorAppInfo info, final Runnable next) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || info == null) {
            return false;
        }
        String pkg = info.getAppPackageName();
        if (TextUtils.isEmpty(pkg) || SpHelper.getBoolean(context, SP_FILE, "asked_" + pkg, false)) {
            return false;
        }
        String[] missing = missingPermissions(context, info);
        Log.d(TAG, "checkGate: " + pkg + ", missing = " + Arrays.toString(missing));
        if (missing.length == 0) {
            return false;
        }
        SpHelper.putBoolean(context, SP_FILE, "asked_" + pkg, true);
        PermissionCallbacks.pendingCallback = new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                if (next != null) {
                    next.run();
                }
            }

            @Override
            public void onDenied() {
                if (next != null) {
                    next.run();
                }
            }
        };
        ActivityCompat.requestPermissions((Activity) context, missing, REQUEST_GATE);
        return true;
    }

    /** Gated permissions the cloned app asks for, the host declares and the host lacks. */
    private static String[] missingPermissions(Context context, GaltenorAppInfo info) {
        List<String> cloneWants = requested(context, info);
        List<String> hostDeclares = hostRequested(context);
        List<String> missing = new ArrayList<>();
        for (String permission : GATED_PERMISSIONS) {
            if (cloneWants.contains(permission) && hostDeclares.contains(permission)
                    && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private static List<String> requested(Context context, GaltenorAppInfo info) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        String path = info.getPath();
        if (!TextUtils.isEmpty(path) && path.endsWith(".apk")) {
            pi = pm.getPackageArchiveInfo(path, PackageManager.GET_PERMISSIONS);
        }
        if (pi == null) {
            try {
                pi = pm.getPackageInfo(info.getAppPackageName(), PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return new ArrayList<>();
            }
        }
        return pi.requestedPermissions == null ? new ArrayList<String>() : Arrays.asList(pi.requestedPermissions);
    }

    private static List<String> hostRequested(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                return Arrays.asList(pi.requestedPermissions);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return new ArrayList<>();
    }
}
