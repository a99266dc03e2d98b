package com.welrilio.wfx.launch;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.util.ThreadUtil;

/**
 * The request for the free three-day VIP trial: FreeTrialUtil asks the server, while
 * FreeVipDialogManager shows a loading dialog until the answer is set; the answer also goes to
 * the listener.
 */
public class FreeVipRequest {

    private static final String TAG = "FreeVipRequest";

    /** The server granted the trial. */
    public static final int STATUS_GRANTED = 1;
    /** The server did not grant it (e.g. this user had it already). */
    public static final int STATUS_NOT_GRANTED = 2;
    /** The request failed. */
    public static final int STATUS_FAILED = 3;

    public interface ResultListener {
        void onResult(int status);
    }

    private FreeVipRequest() {
    }

    /** Asks for the trial and starts FreeVipDialogManager's wait for the answer. */
    public static void openTrialVip(Context context, final ResultListener listener) {
        final FreeVipDialogManager manager = FreeVipDialogManager.getInstance();
        FreeTrialUtil.getInstance(context).tryVipFreeTrial(new AppLockChecker.FreeTrialCallback() {
            @Override
            public void onTrialResult(boolean beforeTrial, boolean success) {
                finish(manager, listener, success ? STATUS_GRANTED : STATUS_NOT_GRANTED);
            }

            @Override
            public void onError() {
                finish(manager, listener, STATUS_FAILED);
            }
        });
        Message msg = manager.uiHandler.obtainMessage(100, context);
        manager.uiHandler.sendMessage(msg);
    }

    private static void finish(final FreeVipDialogManager manager, final ResultListener listener, final int status) {
        ThreadUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "openTrialVip: status=" + status);
                manager.setVipStatus(status);
                if (listener != null) {
                    listener.onResult(status);
                }
            }
        });
    }
}
