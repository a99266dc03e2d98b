/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here: the receiver of WeChat's requests and answers.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/** Gets what WeChat sends back to the app's entry activity. */
public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
