package com.android.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat Pay's result entry: WeChat starts it with the pay's answer, which it hands to the pay
 * callback waiting in PayHandleUtil (0 paid, 1 cancelled, 2 failed), then it closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, null);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        if (!api.handleIntent(intent, this)) {
            Log.d(TAG, "handle: no answer in " + intent);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: type=" + resp.getType() + ", errCode=" + resp.errCode);
        if (resp.getType() == PayReq.TYPE) {
            int result;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                result = PayCallBack.RESULT_PAID;
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                result = PayCallBack.RESULT_CANCELLED;
            } else {
                result = PayCallBack.RESULT_FAILED;
            }
            PayHandleUtil.deliverWxPayResult(result);
        }
        finish();
    }
}
