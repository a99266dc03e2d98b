/*
 * Stand-in for the WeChat Pay channel (the server's prepaid order handed to WeChat through the
 * WeChat open SDK), a billing service that is not rebuilt here. It sends the pay request to the
 * WeChat SDK stand-in, whose answer ("cancelled" unless a test set it through BillingStandIn)
 * comes back through the app's WXPayEntryActivity to the callback waiting in PayHandleUtil.
 */
package com.galtenor.kxqp.pay.wx;

import android.app.Activity;
import android.content.Context;

import com.galtenor.kxqp.pay.BasePay;
import com.galtenor.kxqp.pay.PayCallBack;
import com.galtenor.kxqp.pay.PayHandleUtil;
import com.galtenor.kxqp.pay.PayType;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * WeChat Pay (types 2 and 5): hands the order to WeChat; the answer arrives later.
 */
public class WxPay extends BasePay {

    private final Context context;

    public WxPay(Context context) {
        this.context = context;
    }

    @Override
    public int pay(Activity activity, Map<String, String> params, PayCallBack callBack) {
        String flag = params == null ? null : params.get("flag");
        IWXAPI api = WXAPIFactory.createWXAPI(activity != null ? activity : context, null);
        PayReq req = new PayReq();
        req.prepayId = flag;
        req.extData = flag;
        PayHandleUtil.waitForWxPayResult(PayType.TYPE_WECHAT, flag, callBack);
        if (!api.sendReq(req)) {
            PayHandleUtil.deliverWxPayResult(PayCallBack.RESULT_FAILED);
            return -1;
        }
        return 0;
    }
}
