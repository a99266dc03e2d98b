/*
 * Receives package broadcasts and hands each action to a new background thread, which calls
 * PackageReporter.report when the action is an add, remove or replace and the app-install
 * permission check passes.
 */
package com.quadatix.mirror;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zero.support.common.component.PermissionHelper;

/**
 * 应用安装、卸载、替换广播监听
 */
public class ReportReceiver extends BroadcastReceiver {

    public boolean enabled = false;

    public ReportReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        Log.d("ReportReceiver", "onReceive: action=" + action);
        // onReceive runs on the main thread, so the permission check and report run on a separate
        // thread and this method returns at once.
        new Thread(() -> handlePackageAction(action, context)).start();
    }

    private static void handlePackageAction(final String action, final Context context) {
        // TextUtils.equals treats a null action as unequal, so an intent without an action reports
        // nothing.
        boolean inDB = TextUtils.equals(action, Intent.ACTION_PACKAGE_ADDED) || TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)
                ||
                TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED);
        if (inDB) {
            boolean checkHasAppInstallPermission = PermissionHelper.checkHasAppInstallPermission(context);
            Log.d("ReportReceiver", "onReceive: checkHasAppInstallPermission = " + checkHasAppInstallPermission);
            // Without the permission, matching actions are only logged.
            if (checkHasAppInstallPermission) {
                com.android.packagehelper.PackageReporter.report(context, true);
            }
        }
    }
}
