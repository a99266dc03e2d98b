/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here: a request sent to WeChat.
 */
package com.tencent.mm.opensdk.modelbase;

/** A request to WeChat; its type says which (5 is a pay). */
public abstract class BaseReq {

    public String transaction;

    public abstract int getType();
}
