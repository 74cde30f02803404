/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk): the WeChat app can't be had here. The types of requests and answers.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
