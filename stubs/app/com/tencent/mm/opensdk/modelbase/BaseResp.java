/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk), WeChat Pay's billing SDK, which is not
 * rebuilt here: WeChat's answer to a request.
 */
package com.tencent.mm.opensdk.modelbase;

/** WeChat's answer to a request: its type and error code (0 done, -2 cancelled by the user). */
public abstract class BaseResp {

    /** Error codes of an answer. */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public abstract int getType();
}
