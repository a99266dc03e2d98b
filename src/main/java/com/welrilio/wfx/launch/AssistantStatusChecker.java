package com.welrilio.wfx.launch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.packagehelper.PackageManagerHelper;
import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ThreadUtil;
import com.welrilio.wfx.R;

/**
 * Checks the assistant package (the app's companion build for the other ABI, "<pkg>.b32" or
 * "<pkg>.b64") before a clone is installed into or run by it.
 */
public class AssistantStatusChecker {

    /** Told when the check is over and its waiting dialog, if any, is gone. */
    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Whether the assistant is installed in a usable version. assistantPkg null or empty means
     * the one this ABI needs (AbiManager.getAssistantPkgName); another name is only looked up.
     */
    public static boolean isAssistantReady(Context context, String assistantPkg) {
        if (context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(assistantPkg) && !TextUtils.equals(assistantPkg, AbiManager.getAssistantPkgName(context))) {
            return PackageManagerHelper.getPackageInfo(context, assistantPkg, true) != null;
        }
        return AbiManager.checkAssistantPkgInstalled(context, false) && !AbiManager.checkUpdateAssistantPkg(context);
    }

    /**
     * Re-reads the assistant's install state (see isAssistantReady) off the main thread, behind a
     * waiting dialog when context is a live activity, then calls listener.onDismiss on the main
     * thread; the caller decides from the fresh state.
     */
    public static void checkAssistant(final Context context, final String assistantPkg, final DismissListener listener) {
        final boolean showDialog = context instanceof Activity && ActivityUtil.isUsable(context);
        final LoadingDialog dialog = LoadingDialog.getInstance();
        if (showDialog) {
            dialog.init(context);
            dialog.show(R.string.dialog_loading);
        }
        ThreadUtil.runSerial(new Runnable() {
            @Override
            public void run() {
                isAssistantReady(context, assistantPkg);
                ThreadUtil.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (showDialog) {
                            dialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
            }
        });
    }
}
