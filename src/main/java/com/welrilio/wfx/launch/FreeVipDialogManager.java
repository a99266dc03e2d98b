/*
 * Shows a loading dialog while a free trial VIP request is pending. It polls the shared vipStatus
 * on the main thread once a second until a positive status arrives or ten seconds pass.
 * openTryThreeDayVip clears the status and starts the request, setVipStatus records the result,
 * and a handler message with what 100 carrying a Context runs each poll. finishLoading closes both
 * dialogs and turns a status code into a toast.
 */
package com.welrilio.wfx.launch;

import com.galtenor.kxqp.util.LoadingDialog;
import com.galtenor.kxqp.util.ToastUtil;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.util.StringResUtil;
import com.welrilio.wfx.R;
import com.welrilio.wfx.info.PhoneInfoUser;

public class FreeVipDialogManager {

    private Dialog loadingDialog;
    private LoadingDialog loadingHelper;

    /**
     * -1 means no result yet; any value above 0 ends polling and is passed on as the toast code.
     */
    private int vipStatus = -1;
    /**
     * Set when the loading helper is first shown in a polling run, and measured against the ten
     * second limit.
     */
    private long startTime;

    private static FreeVipDialogManager instance;

    public static FreeVipDialogManager getInstance() {
        if (instance == null) {
            synchronized (FreeVipDialogManager.class) {
                if (instance == null) {
                    instance = new FreeVipDialogManager();
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the main looper, so polling and all dialog work happen on the UI thread.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    if (msg.obj != null && msg.obj instanceof Context) {
                        checkStatus((Context) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Example: the first poll at 0 ms shows the helper and stores startTime, and each later poll
     * re-posts itself 1000 ms later. The first poll more than 10000 ms after startTime shows a
     * network error toast and hides the dialogs instead.
     */
    private void checkStatus(Context context) {
        Log.d("FreeVipDialogUtil", "checkStatus: " + vipStatus);
        if (vipStatus > 0) {
            finishLoading(true, vipStatus, context);
        } else {
            if (loadingHelper == null) {
                loadingHelper = LoadingDialog.create();
            }
            if (!loadingHelper.isShowing()) {
                loadingHelper.show(context);
                loadingHelper.setMessage(R.string.dialog_loading);
                startTime = System.currentTimeMillis();
            }
            // Clears any queued poll so at most one is pending.
            uiHandler.removeMessages(100);
            // abs keeps the elapsed time non-negative if the clock moves backwards.
            long isOverTime = Math.abs(System.currentTimeMillis() - startTime);
            // give up polling after ten seconds
            if (isOverTime > 10 * 1000) {
                ToastUtil.show(context,
                        StringResUtil.getString(context, R.string.network_error_retry));
                hideLoading(context);
            } else {
                Message msg = uiHandler.obtainMessage(100);
                msg.obj = context;
                uiHandler.sendMessageDelayed(msg, 1000);
            }
        }
    }

    public void hideLoading(Context context) {
        finishLoading(false, -1, context);
    }

    public void finishLoading(boolean isShowToast, int toastCode, Context context) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (loadingHelper != null) {
            loadingHelper.dismiss();
        }
        if (isShowToast) {
            int toastContentId = 0;
            // Code 2 shows its toast only when PayUtil.isFreePay is false; codes other than 1, 2
            // and 3 show no toast.
            if (toastCode == 2 && !PayUtil.isFreePay(context)) {
                toastContentId = R.string.free_trial_toast_2;
            } else if (toastCode == 1) {
                toastContentId = R.string.get_vip_success;
            } else if (toastCode == 3) {
                toastContentId = R.string.network_error_retry;
            }
            if (toastContentId > 0) {
                ToastUtil.showToast(context, toastContentId, ToastUtil.TYPE_NORMAL);
            }
        }
        loadingDialog = null;
    }

    public void openTryThreeDayVip(Context context, FreeVipRequest.ResultListener resultListener) {
        Log.d("FreeVipDialogUtil", "openTryThreeDayVip: ");
        // Reset first so a status left from an earlier attempt cannot end the next poll at once.
        vipStatus = -1;
        if (!PhoneInfoUser.isAvailable(context)) {
            ToastUtil.show(context,
                    StringResUtil.getString(context, R.string.umcsdk_network_error));
            return;
        }
        FreeVipRequest.openTrialVip(context, resultListener);
    }

    public void setVipStatus(int status) {
        this.vipStatus = status;
    }
}
