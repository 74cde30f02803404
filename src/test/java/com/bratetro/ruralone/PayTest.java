/*
 * Drives each payment path through the page's androidPay bridge call, then waits on the looper
 * until a toast or a started activity shows the outcome. Alipay orders go to PayTask, which
 * answers unpaid unless PaidPayTask is shadowed in. WeChat orders go first to a local
 * unified-order server, whose key decides whether the order is accepted, and then to sendReq,
 * which starts WXPayEntryActivity. The result page is also fed hand-made answers through onResp.
 */
package com.bratetro.ruralone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bratetro.ruralone.fragment.HomeFragment;
import com.bratetro.ruralone.util.CgiUrl;
import com.bratetro.ruralone.wxapi.WXPayEntryActivity;
import com.bratetro.ruralone.wxapi.WxapiConstants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import wxpay.UnifiedOrderServer;

public class PayTest extends AppTestSupport {
    private static final String ALIPAY = "{\"type\":\"alipay\",\"orderInfo\":\"out_trade_no=T100&total_amount=9.90&sign=abc\"}";
    private static final String WXPAY = "{\"type\":\"wxpay\",\"out_trade_no\":\"T100\",\"total_fee\":990}";

    /** Test code alone makes Alipay answer paid. */
    @Implements(PayTask.class)
    public static class PaidPayTask {
        /**
         * Static, so it outlives a test; the test that changes it ends by setting it back to 9000.
         */
        static String resultStatus = "9000";

        @Implementation
        protected String pay(String orderInfo, boolean showLoading) {
            return "resultStatus={" + resultStatus + "};memo={};result={}";
        }
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static BaseResp payResp(int errCode) {
        BaseResp resp = new BaseResp() {
            @Override
            public int getType() {
                return ConstantsAPI.COMMAND_PAY_BY_WX;
            }
        };
        resp.errCode = errCode;
        return resp;
    }

    private static String text(WXPayEntryActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    /** The page pays by WeChat while the unified-order stand-in, keyed with apiKey, answers. */
    private void payByWeChat(String apiKey, BooleanSupplier done) throws Exception {
        // The server checks the order's sign against this key, so a server given another key
        // answers FAIL with a sign error; that is the refusal wxpayOrderRefusedSaysPayFailed
        // relies on.
        UnifiedOrderServer server = new UnifiedOrderServer(apiKey);
        System.setProperty("wxpay.unifiedorder.url", server.url());
        try {
            bridge(visit(CgiUrl.HOME, ORDER), "androidPay", WXPAY);
            idleUntil(done);
        } finally {
            System.clearProperty("wxpay.unifiedorder.url");
            server.stop();
        }
    }

    @Test
    public void alipayUnpaidSaysPayFailed() throws Exception {
        bridge(visit(CgiUrl.HOME, ORDER), "androidPay", ALIPAY);
        // Without the shadow, PayTask answers resultStatus 6001, which the app reports with a
        // failure toast.
        idleUntil(() -> toast() != null);
        assertEquals("支付失败", toast());
    }

    @Test
    @Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void alipayPaidGoesToAccount() throws Exception {
        HomeFragment fragment = visit(CgiUrl.HOME, ORDER);
        PaidPayTask.resultStatus = "8000";
        bridge(fragment, "androidPay", ALIPAY);
        idleUntil(() -> toast() != null);
        assertEquals("支付异常，请联系客服", toast());

        PaidPayTask.resultStatus = "9000";
        bridge(fragment, "androidPay", ALIPAY);
        // Waits for this exact text because the toast from the 8000 call is still the latest one,
        // so a non-null check would pass at once.
        idleUntil(() -> "支付成功".equals(toast()));
        assertEquals("支付成功", toast());
        // Success keeps the home history at HOME alone and calls the page's toAccount_assets
        // function through a javascript: URL.
        assertEquals(Arrays.asList(CgiUrl.HOME), fragment.loadHistoryUrls_home);
        assertEquals("javascript:toAccount_assets()", fragment.mWebView.getUrl());
    }

    @Test
    public void wxpayOrdersThenWeChatAnswersTheResultPage() throws Exception {
        // Done once an activity is started; sendReq starts WXPayEntryActivity with errCode -2.
        payByWeChat(WxapiConstants.API_KEY, () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The prepay id is wx plus 32 word characters, as the server's hyphen-free UUID gives, and
        // the sign must be 32 uppercase hex digits.
        assertTrue(ShadowLog.getLogsForTag("WXAPI").stream().anyMatch(log -> log.msg.matches("sendReq pay appId=" + WxapiConstants.APP_ID + " partnerId=" + WxapiConstants.MCH_ID
                        + " prepayId=wx\\w{32} package=Sign=WXPay sign=[0-9A-F]{32}")));
        // Built from the captured intent, so its errCode -2 reaches the page and gives the
        // cancelled title and text.
        WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals("支付取消", text(result, R.id.navbar_title));
        assertEquals("支付已取消，请返回。", text(result, R.id.wx_achieve_tv));
    }

    @Test
    public void wxpayOrderRefusedSaysPayFailed() throws Exception {
        payByWeChat("another merchant's key", () -> toast() != null);
        assertEquals("支付失败", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resultPageShowsEachErrCodeAndCloses() {
        // Parallel arrays: position i holds a code and its expected title and text, so 0 shows
        // success, -2 shows cancel and every other code shows failure.
        int[] codes = {0, -1, -2, -3, -4, -5};
        String[] titles = {"支付成功", "支付失败", "支付取消", "支付失败", "支付失败", "支付失败"};
        String[] texts = {"支付成功，返回查看。", "对不起，支付失败。", "支付已取消，请返回。", "对不起，支付失败。", "对不起，支付失败。", "对不起，支付失败。"};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity result = Robolectric.setupActivity(WXPayEntryActivity.class);
            result.onResp(payResp(codes[i]));
            assertEquals(titles[i], text(result, R.id.navbar_title));
            assertEquals(texts[i], text(result, R.id.wx_achieve_tv));
        }
        WXPayEntryActivity result = Robolectric.setupActivity(WXPayEntryActivity.class);
        result.findViewById(R.id.navbar_back).performClick();
        assertTrue(result.isFinishing());
        result = Robolectric.setupActivity(WXPayEntryActivity.class);
        result.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(result.isFinishing());
    }

    @Test
    public void paidWeChatResultReturnsToAccount() {
        HomeFragment fragment = visit(CgiUrl.HOME, ORDER);
        // The answer goes to a separate page, and the home's move to the account is checked only
        // after the main activity has been paused and resumed.
        Robolectric.setupActivity(WXPayEntryActivity.class).onResp(payResp(0));
        controller.pause().resume();
        assertEquals(Arrays.asList(CgiUrl.HOME), fragment.loadHistoryUrls_home);
        assertEquals("javascript:toAccount_assets()", fragment.mWebView.getUrl());
    }

    @Test
    public void weChatRefreshRegistersTheApp() {
        // Cleared first so that get(0) is the registration this broadcast causes, not an earlier
        // one.
        ShadowLog.clear();
        activity.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertEquals("registerApp " + WxapiConstants.APP_ID, ShadowLog.getLogsForTag("WXAPI").get(0).msg);
    }
}
