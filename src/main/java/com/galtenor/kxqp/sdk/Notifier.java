package com.galtenor.kxqp.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galtenor.kxqp.util.ToolUtil;
import com.welrilio.wfx.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Short-lived status-bar notices of the app (e.g. "shortcut created"): a title, a text and how
 * long the notice stays before it is removed.
 */
public class Notifier {

    private static final String CHANNEL_ID = "notifier";
    private static final Notifier INSTANCE = new Notifier();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int nextId = 0x4e00;

    private Notifier() {
    }

    public static Notifier getInstance() {
        return INSTANCE;
    }

    public Builder builder() {
        return new Builder();
    }

    private synchronized int nextId() {
        return nextId++;
    }

    /** One notice. */
    public class Builder {
        private String title;
        private String content;
        private long durationMs;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** How long the notice stays, in milliseconds; 0 or less keeps it until dismissed. */
        public Builder setDuration(long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        /**
         * The text. A JSON object naming an app ("pkg", and "uid" for its space) is shown as that
         * app's name, with the space number when it is above 0.
         */
        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        /** Posts the notice; returns its notification id. */
        public int show(Context context) {
            final NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final int id = nextId();
            if (manager == null) {
                return id;
            }
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= 26) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.notifier_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL_ID);
                if (durationMs > 0) {
                    builder.setTimeoutAfter(durationMs);
                }
            } else {
                builder = new Notification.Builder(context);
            }
            int icon = context.getApplicationInfo().icon != 0
                    ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_more;
            builder.setSmallIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text(context))
                    .setAutoCancel(true);
            manager.notify(id, builder.build());
            if (durationMs > 0 && Build.VERSION.SDK_INT < 26) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        manager.cancel(id);
                    }
                }, durationMs);
            }
            return id;
        }

        private String text(Context context) {
            if (TextUtils.isEmpty(content) || !content.startsWith("{")) {
                return content;
            }
            try {
                JSONObject json = new JSONObject(content);
                String pkg = json.optString("pkg", null);
                if (TextUtils.isEmpty(pkg)) {
                    return content;
                }
                String name = ToolUtil.getAppLabelOf(context, pkg);
                if (TextUtils.isEmpty(name)) {
                    name = pkg;
                }
                int uid = json.optInt("uid", 0);
                return uid > 0 ? name + uid : name;
            } catch (JSONException e) {
                return content;
            }
        }
    }
}
