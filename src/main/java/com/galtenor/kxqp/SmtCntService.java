package com.galtenor.kxqp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.welrilio.wfx.R;

/**
 * Keeps the connection to running clones in a foreground service. The action
 * {@code <pkg>.aciont.stop.foreground.notification} with the boolean extra {@code open} shows
 * (true) or removes (false) its ongoing notification.
 */
public class SmtCntService extends Service {

    private static final String TAG = "SmtCntService";
    private static final String CHANNEL_ID = "smt_cnt_foreground";
    private static final int NOTIFICATION_ID = 10086;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onStartCommand: " + action);
        if ((getPackageName() + ".aciont.stop.foreground.notification").equals(action)) {
            boolean open = intent.getBooleanExtra("open", true);
            if (open) {
                showForeground();
            } else {
                stopForeground(true);
                stopSelf(startId);
            }
        }
        return START_NOT_STICKY;
    }

    private void showForeground() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.smt_cnt_channel_name), NotificationManager.IMPORTANCE_LOW);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_sync;
        builder.setSmallIcon(icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(getString(R.string.smt_cnt_notification_text))
                .setOngoing(true);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch,
                    Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        startForeground(NOTIFICATION_ID, builder.build());
    }
}
