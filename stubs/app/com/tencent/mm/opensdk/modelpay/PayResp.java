/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here: the answer to a pay request.
 */
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/** WeChat Pay's answer: the request's prepay id and extra data with the error code. */
public class PayResp extends BaseResp {

    public String prepayId;
    public String extData;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
