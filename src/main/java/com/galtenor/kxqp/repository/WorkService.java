package com.galtenor.kxqp.repository;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

public class WorkService extends Service {
    private Context context;
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        context=this;
        // Background-priority looper thread so inflation work stays off the main thread.
        final HandlerThread handlerThread=new HandlerThread("WorkServiceWorker",Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        handler=new Handler(handlerThread.getLooper());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // Returns the base result for the intent; intents without an action or with another action
        // do nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            switch (action) {
                case "action.inflate.main.layout":
                    initRepository();
                    break;
            }
        }
    }

    private void initRepository() {
        Log.d("WorkService",String.format("AppListContentProvider/initRepository:thread(%s)",
                Thread.currentThread().getName()));
        //多线程inflate
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // The named layout is loaded before the default one, so both are prepared in
                    // this fixed order on the same thread.
                    ViewRepository.getInstance(context.getApplicationContext()).inflate("ly_mainactivity");
                    ViewRepository.getInstance(context.getApplicationContext()).inflate();
                }
            }).start();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ViewRepository.getInstance(context.getApplicationContext()).inflate("ly_mainactivity");
                    ViewRepository.getInstance(context.getApplicationContext()).inflate();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the worker looper; work still queued is dropped.
        handler.getLooper().quit();
    }
}
