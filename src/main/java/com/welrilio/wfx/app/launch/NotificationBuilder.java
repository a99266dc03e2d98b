package com.welrilio.wfx.app.launch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.welrilio.wfx.R;

/**
 * Shows a system notification on the app's push channel ("push"), built step by step with
 * {@link Builder}.
 */
public class NotificationBuilder {

    public static final String CHANNEL_ID = "push";

    public static class Builder {

        private String iconName;
        private CharSequence title;
        private CharSequence content;
        private int id;
        /** An importance level of NotificationManager (1 min .. 5 max); 3 is the default. */
        private int priority = NotificationManager.IMPORTANCE_DEFAULT;
        private boolean autoCancel;
        private PendingIntent contentIntent;
        private int defaults;
        private boolean showWhen = true;

        /** The small icon, by the name of a drawable or mipmap of the app (the app icon if none). */
        public Builder setIcon(String iconName) {
            this.iconName = iconName;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setContent(CharSequence content) {
            this.content = content;
            return this;
        }

        /** The notification's id; a later one with the same id replaces it. */
        public Builder setId(int id) {
            this.id = id;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setContentIntent(PendingIntent contentIntent) {
            this.contentIntent = contentIntent;
            return this;
        }

        /** Notification.DEFAULT_* flags (sound, vibration, lights). */
        public Builder setDefaults(int defaults) {
            this.defaults = defaults;
            return this;
        }

        public Builder setShowWhen(boolean showWhen) {
            this.showWhen = showWhen;
            return this;
        }

        public void show(Context context) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            int importance = Math.max(NotificationManager.IMPORTANCE_MIN, Math.min(priority, NotificationManager.IMPORTANCE_MAX));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.push_channel_name), importance);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(iconRes(context))
                    .setContentTitle(title)
                    .setContentText(content)
                    .setAutoCancel(autoCancel)
                    .setContentIntent(contentIntent)
                    .setDefaults(defaults)
                    .setShowWhen(showWhen)
                    // importance 3 (default) is priority 0; each step up or down moves both by one
                    .setPriority(importance - NotificationManager.IMPORTANCE_DEFAULT);
            manager.notify(id, builder.build());
        }

        private int iconRes(Context context) {
            if (iconName != null) {
                int res = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
                if (res == 0) {
                    res = context.getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                }
                if (res != 0) {
                    return res;
                }
            }
            int appIcon = context.getApplicationInfo().icon;
            return appIcon != 0 ? appIcon : android.R.drawable.stat_notify_chat;
        }
    }
}
