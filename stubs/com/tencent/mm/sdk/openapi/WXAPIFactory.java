/*
 * Stand-in for WeChat's SDK (com.tencent.mm.sdk): the WeChat app can't be had here.
 * Registration is logged (tag WXAPI). Payment is not rebuilt: a pay request is answered unpaid, as WeChat answers
 * a user who cancelled: the app's .wxapi.WXPayEntryActivity is started with errCode -2, which handleIntent hands back.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    private static final String TAG = "WXAPI";
    private static final String EXTRA_TYPE = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";

    /**
     * The appId given here is ignored in this stub, while WeChat's SDK keeps it for the handle it
     * returns.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i(TAG, "registerApp " + id);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                final int type = intent.getIntExtra(EXTRA_TYPE, 0);
                BaseResp resp = new BaseResp() {
                    @Override
                    public int getType() {
                        return type;
                    }
                };
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                // Only pay requests are handled here; WeChat's SDK also sends other requests, such
                // as shares, which this stub refuses with false.
                if (!(req instanceof PayReq)) {
                    return false;
                }
                PayReq pay = (PayReq) req;
                Log.i(TAG, "sendReq pay appId=" + pay.appId + " partnerId=" + pay.partnerId + " prepayId=" + pay.prepayId
                        + " package=" + pay.packageValue + " sign=" + pay.sign);
                Intent answer = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .putExtra(EXTRA_TYPE, req.getType())
                        .putExtra(EXTRA_ERR_CODE, -2)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(answer);
                return true;
            }
        };
    }
}
