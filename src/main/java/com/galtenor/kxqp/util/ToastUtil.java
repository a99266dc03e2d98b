package com.galtenor.kxqp.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short messages as Toasts from any thread; a new message replaces the one on screen.
 * Callers use several names (show, showToast, showRes, showText, ...) for the same job.
 */
public class ToastUtil {

    public static final int DEFAULT_DURATION = Toast.LENGTH_SHORT;
    /** The plain toast type. */
    public static final int TYPE_NORMAL = 0;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Toast current;

    public static void show(Context context, CharSequence text) {
        show(context, text, DEFAULT_DURATION);
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId), DEFAULT_DURATION);
    }

    public static void show(Context context, int resId, int duration) {
        show(context, context.getString(resId), duration);
    }

    public static void show(Context context, CharSequence text, int duration) {
        final Context appContext = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        Runnable task = () -> {
            if (current != null) {
                current.cancel();
            }
            current = Toast.makeText(appContext, text, duration);
            current.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }

    public static void showLong(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_LONG);
    }

    public static void showRes(Context context, int resId) {
        show(context, resId);
    }

    public static void showText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToastText(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, CharSequence text) {
        show(context, text);
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    /** longDuration picks Toast.LENGTH_LONG over LENGTH_SHORT. */
    public static void showToast(Context context, int resId, boolean longDuration) {
        show(context, resId, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /** Only TYPE_NORMAL is used; it shows the plain short toast. */
    public static void showToast(Context context, int resId, int type) {
        show(context, resId, DEFAULT_DURATION);
    }
}
