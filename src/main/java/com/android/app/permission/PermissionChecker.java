package com.android.app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.welrilio.wfx.app.PackageInfoStore;

import java.util.Arrays;

/**
 * All-files access (MANAGE_EXTERNAL_STORAGE, Android 11+): a clone can only have it through this
 * app, so before such a clone starts this app asks for it.
 */
public class PermissionChecker {

    /**
     * True when the clone of pkg in space uid asks for all-files access and this app does not
     * have it yet.
     */
    public static boolean hasPermission(Context context, int uid, String pkg) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || Environment.isExternalStorageManager()) {
            return false;
        }
        PackageInfo info = PackageInfoStore.FakeLocationProvider.getInstance()
                .getPackageInfo(uid, pkg, PackageManager.GET_PERMISSIONS);
        if (info == null || info.requestedPermissions == null) {
            try {
                info = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return info.requestedPermissions != null
                && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * True when this app cannot be given all-files access: before Android 11, or when its manifest
     * does not declare the permission (the settings page would not offer it).
     */
    public static boolean isRestricted(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return true;
        }
        try {
            PackageInfo own = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            return own.requestedPermissions == null
                    || !Arrays.asList(own.requestedPermissions).contains(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
