/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here: the app's handle on WeChat.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/** Sends requests to WeChat and reads its answers from the intents it starts the app with. */
public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
