package com.welrilio.wfx.launch;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galtenor.kxqp.util.PermissionUtil;
import com.galtenor.kxqp.util.StringResUtil;
import com.galtenor.kxqp.util.ToastUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.app.launch.AlertDialogBuilder;

/**
 * Runtime permission requests made before a clone starts: the rationale dialog, the banner that
 * explains a system prompt while it is up, and the pending callback that the requesting activity's
 * onRequestPermissionsResult hands the answer to.
 */
public class PermissionCallbacks {
    private static final String TAG = "PermissionCallbacks";

    public static final int REQUEST_PHONE = 1;
    public static final int REQUEST_LOCATION = 3;
    public static final int REQUEST_STORAGE = 4;

    /** Answer of the request in flight; the activity calls it once and clears it. */
    public static PermissionUtil.PermissionListener pendingCallback;
    /** Set while the activity handles a refused storage request. */
    public static boolean denied;
    /** An install to replay once the storage permission is granted (pkg, uid, apkPath, ...). */
    public static Bundle pendingArgs;
    /** The package whose install was replayed after the grant. */
    public static String pendingPkg;

    private static volatile boolean requesting;

    /** Marks whether the pre-launch permission steps are waiting for a system prompt. */
    public static void setRequesting(boolean value) {
        requesting = value;
    }

    /** Whether the pre-launch permission steps are waiting for a system prompt. */
    public static boolean hasPendingDialog() {
        return requesting;
    }

    /**
     * The banner explaining a permission prompt; arrayRes holds its title and its description.
     */
    public static View createView(Context context, int arrayRes) {
        View view = LayoutInflater.from(context).inflate(R.layout.permission_explain_view, null);
        try {
            String[] texts = context.getResources().getStringArray(arrayRes);
            if (texts.length > 0) {
                ((TextView) view.findViewById(R.id.permission_explain_title)).setText(texts[0]);
            }
            if (texts.length > 1) {
                ((TextView) view.findViewById(R.id.permission_explain_desc)).setText(texts[1]);
            }
        } catch (Resources.NotFoundException e) {
            Log.w(TAG, "createView: no texts for " + arrayRes);
        }
        return view;
    }

    /** Lays the banner over the top of the activity's window. */
    public static void showView(Context context, View view) {
        if (view == null || view.getParent() != null || !isAlive(context)) {
            return;
        }
        ViewGroup decor = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        decor.addView(view, lp);
    }

    public static void dismissView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Explains why a permission is wanted. The left button runs onRefuse (go on without it), the
     * right one runs onAgree (ask the system). Without a live activity onRefuse runs at once.
     */
    public static void showRationale(Context context, String message, final Runnable onRefuse,
                                     final Runnable onAgree) {
        if (!isAlive(context)) {
            run(onRefuse);
            return;
        }
        new AlertDialogBuilder.DialogBuilder()
                .setContent(message)
                .setLeftText(StringResUtil.getString(context, R.string.dialog_cancel))
                .setRightText(StringResUtil.getString(context, R.string.permission_go_01))
                .setCancelable(false)
                .setAutoDismiss(true)
                .setClickListener(new AlertDialogBuilder.DialogClickListener() {
                    @Override
                    public void onClickLeft(Dialog dialog) {
                        run(onRefuse);
                    }

                    @Override
                    public void onClickRight(Dialog dialog) {
                        run(onAgree);
                    }
                })
                .show(context);
    }

    public static void requestPhonePermission(Context context, PermissionUtil.PermissionListener listener) {
        request(context, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE, listener);
    }

    public static void requestStoragePermission(Context context, int requestCode,
                                                PermissionUtil.PermissionListener listener) {
        request(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode, listener);
    }

    public static void requestLocationPermission(Context context, PermissionUtil.PermissionListener listener) {
        request(context, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION, listener);
    }

    /**
     * After a refusal: a permission the system will no longer prompt for gets a toast pointing to
     * the system settings.
     */
    public static void handleResult(Context context, String[] permissions, int[] grantResults,
                                    int requestCode) {
        if (!(context instanceof Activity) || permissions == null || grantResults == null) {
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permissions[i])) {
                Log.d(TAG, "handleResult: " + permissions[i] + " refused for good, code " + requestCode);
                ToastUtil.show(context, R.string.permission_denied_go_settings);
                return;
            }
        }
    }

    /**
     * Asks once for storage before a clone is launched from a shortcut. Returns true when the
     * question is put: cancelling it runs onCancel, any answer to the system prompt runs onContinue
     * (a clone also runs without storage). Returns false when there is nothing to ask.
     */
    public static boolean checkPermission(final Context context, String pkg, final Runnable onContinue,
                                          final Runnable onCancel) {
        if (!isAlive(context) || ContextHolder.hasStoragePermission(context, false)) {
            return false;
        }
        if (SpHelper.getBoolean(context, "permission_file", "check_once_permission_for_shortcut", false)) {
            return false;
        }
        SpHelper.putBoolean(context, "permission_file", "check_once_permission_for_shortcut", true);
        Log.d(TAG, "checkPermission: ask storage before " + pkg);
        String message = String.format(StringResUtil.getString(context, R.string.permission_for_main_sd),
                StringResUtil.getString(context, R.string.app_name));
        showRationale(context, message, onCancel, () -> {
            final View banner = createView(context, R.array.write_external_storage);
            requestStoragePermission(context, REQUEST_STORAGE, new PermissionUtil.PermissionListener() {
                @Override
                public void onGranted() {
                    dismissView(banner);
                    run(onContinue);
                }

                @Override
                public void onDenied() {
                    dismissView(banner);
                    run(onContinue);
                }
            });
            showView(context, banner);
        });
        return true;
    }

    /**
     * Answers at once when everything is granted or there is no activity to ask from; otherwise
     * leaves the listener in pendingCallback and shows the system prompt.
     */
    private static void request(Context context, String[] permissions, int requestCode,
                                PermissionUtil.PermissionListener listener) {
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            if (listener != null) {
                listener.onGranted();
            }
            return;
        }
        if (!isAlive(context)) {
            if (listener != null) {
                listener.onDenied();
            }
            return;
        }
        requesting = true;
        pendingCallback = listener;
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    private static boolean isAlive(Context context) {
        return context instanceof Activity && !((Activity) context).isFinishing();
    }

    private static void run(Runnable r) {
        if (r != null) {
            r.run();
        }
    }
}
