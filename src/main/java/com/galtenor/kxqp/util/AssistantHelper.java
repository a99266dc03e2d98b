package com.galtenor.kxqp.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.dualaid.common.SpM;
import com.welrilio.wfx.launch.AbiManager;
import com.welrilio.wfx.launch.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The 32/64-bit assistant app (&lt;pkg&gt;.b32 or .b64) that hosts clones the main app cannot run:
 * whether it is installed and ready, what is installed, and starting a clone's copy in it.
 */
public class AssistantHelper {

    private static final String TAG = "AssistantHelper";
    private static final String SP_FILE = "assistant_info";

    private AssistantHelper() {
    }

    /**
     * After {@code pkg} was started in space {@code uid}: when the clone also lives in the
     * assistant and was not reinstalled from the mirror copy here, starts the assistant's copy in
     * the background through the assistant's {@code <assistant>.act.action.ext} entry.
     */
    public static void startAssistant(Context context, String pkg, int uid, boolean inAssistant) {
        if (!inAssistant || TextUtils.isEmpty(pkg)) {
            return;
        }
        if (SpM.getBoolean(context, SP_FILE, mirrorKey(pkg, uid), false)) {
            Log.d(TAG, "startAssistant: installed from mirror here " + pkg + ", " + uid);
            return;
        }
        if (!AbiManager.checkAssistantPkgInstalled(context, false)) {
            Log.d(TAG, "startAssistant: assistant not installed");
            return;
        }
        String assistantPkg = AbiManager.getAssistantPkgName(context);
        Intent intent = new Intent(assistantPkg + ".act.action.ext");
        intent.setPackage(assistantPkg);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pre_start", true);
        intent.putExtra("type", 2);
        intent.putExtra("spkg", context.getPackageName());
        intent.putExtra("pkg", pkg);
        intent.putExtra("uid", uid);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startAssistant: " + e);
        }
    }

    /** Notes that {@code pkg} in space {@code uid} now runs from the mirror copy in the main app. */
    public static void onMirrorInstalled(String pkg, int uid) {
        Context context = ContextHolder.getContext();
        if (context != null && !TextUtils.isEmpty(pkg)) {
            SpM.putBoolean(context, SP_FILE, mirrorKey(pkg, uid), true);
        }
    }

    /** Reads again whether the assistant is installed and which version it has. */
    public static void refresh(Context context) {
        Log.d(TAG, "refresh: installed = " + AbiManager.checkAssistantPkgInstalled(context, false));
    }

    /**
     * Whether the assistant is installed in a usable version; when it is, {@code onReady} runs,
     * and when not and {@code showTip}, the install dialog is shown.
     */
    public static boolean isReady(Context context, int uid, boolean showTip, Runnable onReady) {
        boolean ready = AbiManager.checkAssistantPkgInstalled(context)
                && !AbiManager.checkUpdateAssistantPkg(context);
        Log.d(TAG, "isReady: " + ready + ", uid = " + uid);
        if (ready) {
            if (onReady != null) {
                onReady.run();
            }
        } else if (showTip) {
            AbiManager.showDialogForInstallAssistantPkg(context,
                    AbiManager.checkAssistantPkgInstalled(context), null);
        }
        return ready;
    }

    /** Package, version, path and install times of the assistant, one per line; null when absent. */
    public static String dumpInfo(Context context) {
        String assistantPkg = AbiManager.getAssistantPkgName(context);
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(assistantPkg, 0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            return "package: " + info.packageName
                    + "\nversionName: " + info.versionName
                    + "\nversionCode: " + info.versionCode
                    + "\nsourceDir: " + (info.applicationInfo != null ? info.applicationInfo.sourceDir : null)
                    + "\nfirstInstallTime: " + format.format(new Date(info.firstInstallTime))
                    + "\nlastUpdateTime: " + format.format(new Date(info.lastUpdateTime));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String mirrorKey(String pkg, int uid) {
        return "mirror_installed_" + pkg + "_" + uid;
    }
}
