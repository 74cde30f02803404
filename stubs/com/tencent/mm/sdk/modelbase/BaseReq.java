/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk): the WeChat app can't be had here. A request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
