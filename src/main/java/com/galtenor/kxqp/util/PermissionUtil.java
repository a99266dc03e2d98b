package com.galtenor.kxqp.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helpers: looks a permission up on the device and asks an activity for the
 * permissions it still lacks.
 */
public class PermissionUtil {

    /** Storage, the permission the app asks for when a caller names none. */
    private static final String[] DEFAULT_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private PermissionUtil() {
    }

    /** The outcome of a permission request. */
    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }

    /** The device's definition of {@code permission}, or null when the device does not know it. */
    public static PermissionInfo findPermission(Context context, String permission) {
        try {
            return context.getPackageManager().getPermissionInfo(permission, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Returns true when all {@code permissions} (storage when null) are granted already. Otherwise
     * asks for the missing ones with {@code requestCode} and returns false; the answer reaches the
     * activity's onRequestPermissionsResult. Storage needs no grant from Android 11 on (scoped
     * storage), and a context that is not an activity cannot ask, so it gets false.
     */
    public static boolean requestPermissionsIfNeeded(Context context, int requestCode, String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions != null ? permissions : DEFAULT_PERMISSIONS) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue;
            }
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(missing.toArray(new String[0]), requestCode);
        }
        return false;
    }
}
