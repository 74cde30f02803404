/*
 * Stand-in for Alipay's SDK (com.alipay.sdk.app.PayTask): the Alipay app and its pay service can't be had here.
 * Payment is not rebuilt: every order is answered unpaid, as by a user who cancelled (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Pays an order signed by the shop; answers in Alipay's form resultStatus={…};memo={…};result={…}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        Log.i("PayTask", activity.getPackageName() + " pay " + orderInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
