/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk): the WeChat app can't be had here. WeChat's answer to a request.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /** 0 done, -1 failed, -2 cancelled by the user, -3 sending failed, -4 refused, -5 unsupported */
    public int errCode;

    public abstract int getType();
}
