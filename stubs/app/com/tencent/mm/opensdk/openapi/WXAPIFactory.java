/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here. Its WeChat answers every pay request "cancelled by the user" (the billing
 * stand-in's answer; only a test can change it through BillingStandIn): it keeps the answer and
 * starts the app's .wxapi.WXPayEntryActivity, as WeChat does, whose handleIntent then delivers it.
 * An intent that this stand-in did not start carries no answer.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.galtenor.kxqp.pay.BillingStandIn;
import com.galtenor.kxqp.pay.PayCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

/** Creates the app's WeChat handle. */
public class WXAPIFactory {

    private static final String TAG = "WXAPIFactory";
    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String ENTRY_SUFFIX = ".wxapi.WXPayEntryActivity";
    private static final String EXTRA_ANSWER_ID = "wxapi_standin_answer_id";

    /** The answer waiting for the entry activity, and the id its intent carries. */
    private static BaseResp pendingResp;
    private static long pendingId;
    private static long lastId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof PayReq)) {
                return false;
            }
            String entry = findEntryActivity();
            if (entry == null) {
                Log.d(TAG, "sendReq: the app has no " + ENTRY_SUFFIX);
                return false;
            }
            PayReq payReq = (PayReq) req;
            PayResp resp = new PayResp();
            int answer = BillingStandIn.takeAnswer();
            resp.errCode = answer == PayCallBack.RESULT_PAID ? BaseResp.ErrCode.ERR_OK
                    : answer == PayCallBack.RESULT_CANCELLED ? BaseResp.ErrCode.ERR_USER_CANCEL
                    : BaseResp.ErrCode.ERR_COMM;
            resp.prepayId = payReq.prepayId;
            resp.extData = payReq.extData;
            resp.transaction = payReq.transaction;
            long id;
            synchronized (WXAPIFactory.class) {
                id = ++lastId;
                pendingResp = resp;
                pendingId = id;
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context.getPackageName(), entry));
            intent.putExtra(EXTRA_ANSWER_ID, id);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            long id = intent.getLongExtra(EXTRA_ANSWER_ID, 0L);
            BaseResp resp;
            synchronized (WXAPIFactory.class) {
                if (id == 0L || id != pendingId || pendingResp == null) {
                    return false;
                }
                resp = pendingResp;
                pendingResp = null;
            }
            handler.onResp(resp);
            return true;
        }

        private String findEntryActivity() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                if (info.activities != null) {
                    for (ActivityInfo activity : info.activities) {
                        if (activity.name != null && activity.name.endsWith(ENTRY_SUFFIX)) {
                            return activity.name;
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "findEntryActivity", e);
            }
            return null;
        }
    }
}
