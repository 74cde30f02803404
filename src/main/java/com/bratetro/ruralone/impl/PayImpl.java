/*
 * Starts a payment from JSON sent by the page, through either the Alipay SDK or the WeChat SDK.
 * The Alipay path runs PayTask on a worker thread, pulls resultStatus out of its reply and hands
 * that number to the listener on the UI thread. The WeChat path builds a signed unified-order
 * request on a worker thread, posts it as XML and reads the XML reply; back on the UI thread it
 * either shows a payment-failed toast or signs and sends a PayReq carrying the returned prepay id.
 * Only the Alipay path reports through the listener.
 */
package com.bratetro.ruralone.impl;

import android.app.Activity;
import android.util.Log;
import android.util.Xml;

import com.alipay.sdk.app.PayTask;
import com.bratetro.ruralone.util.LoggerUtils;
import com.bratetro.ruralone.util.ToastService;
import com.bratetro.ruralone.wxapi.WxapiConstants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 支付：支付宝与微信支付
 */
public class PayImpl {
    private static final String TAG = "PayImpl";
    //微信统一下单地址，可由系统属性wxpay.unifiedorder.url改指别处
    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";

    private Activity activity;
    /**
     * Called only from alipay, once per Alipay attempt and on the UI thread, so it must be
     * non-null whenever that path runs.
     */
    private OnAlipayThreadOverListener listener;

    public PayImpl(Activity activity, OnAlipayThreadOverListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param payinfo 页面传来的支付信息（JSON）
     */
    public void openPay(String payinfo) {
        // Malformed JSON or a missing key for the chosen type (orderInfo, or out_trade_no and
        // total_fee) throws JSONException, which is logged and toasted, and no payment starts.
        try {
            JSONObject jsonObject = new JSONObject(payinfo);
            String type = jsonObject.getString("type");
            if (type.equals("alipay")) {
                alipay(jsonObject.getString("orderInfo"));
            } else if (type.equals("wxpay")) {
                wxpay(jsonObject.getString("out_trade_no"), jsonObject.getInt("total_fee"));
            } else {
                ToastService.showToast("支付失败", activity);
            }
        } catch (JSONException e) {
            LoggerUtils.show(TAG, "支付信息有误：" + e.getMessage(), Log.ERROR);
            ToastService.showToast("支付失败", activity);
        }
    }

    private void alipay(final String orderInfo) {
        // pay returns only with the finished result, so it runs off the UI thread; each call
        // starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                final int code = resultStatus(result);
                // The listener runs on the UI thread, so it may touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.AlipayOver(code);
                    }
                });
            }
        }).start();
    }

    //从resultStatus={9000};memo={…};result={…}中取出resultStatus
    private static int resultStatus(String result) {
        // Worked example: "resultStatus={9000};memo={};result={}" splits into three parts; the
        // first starts with the 14-character prefix and ends with "}", so the text between them,
        // "9000", parses to 9000, and the first matching part wins.
        for (String part : result.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                try {
                    return Integer.parseInt(part.substring("resultStatus={".length(), part.length() - 1));
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        // No matching part gives 0, as a non-numeric value does, so a 0 here cannot be told apart
        // from a real status of 0.
        return 0;
    }

    private void wxpay(final String outTradeNo, final int totalFee) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A TreeMap keeps keys in ascending order, which sign needs for its key=value
                // string and which also fixes the order of the elements post writes.
                Map<String, String> order = new TreeMap<>();
                order.put("appid", WxapiConstants.APP_ID);
                order.put("mch_id", WxapiConstants.MCH_ID);
                // 32 hex characters: a random UUID with its four dashes removed.
                order.put("nonce_str", nonce());
                order.put("body", WxapiConstants.BODY);
                order.put("out_trade_no", outTradeNo);
                order.put("total_fee", String.valueOf(totalFee));
                order.put("spbill_create_ip", "127.0.0.1");
                order.put("notify_url", WxapiConstants.WX_NOTIFY_URL);
                order.put("trade_type", "APP");
                // The signature is computed before "sign" is inserted, so it covers every other
                // field but not itself, and this must stay the last put.
                order.put("sign", sign(order));
                // Stays null on every failure path below, and null is what the UI thread treats as
                // failure.
                String prepayId = null;
                try {
                    Map<String, String> answer = post(System.getProperty("wxpay.unifiedorder.url", UNIFIED_ORDER_URL), order);
                    // Both return_code and result_code must read SUCCESS; a missing key reads as
                    // null and fails the check.
                    if ("SUCCESS".equals(answer.get("return_code")) && "SUCCESS".equals(answer.get("result_code"))) {
                        prepayId = answer.get("prepay_id");
                    } else {
                        LoggerUtils.show(TAG, "统一下单失败：" + answer.get("return_msg"), Log.ERROR);
                    }
                } catch (Exception e) {
                    LoggerUtils.show(TAG, "统一下单失败：" + e, Log.ERROR);
                }
                final String prepay_id = prepayId;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (prepay_id == null) {
                            ToastService.showToast("支付失败", activity);
                        } else {
                            // Success here only means the PayReq reached the WeChat SDK; no final
                            // payment outcome comes back through this class.
                            sendPayReq(prepay_id);
                        }
                    }
                });
            }
        }).start();
    }

    private void sendPayReq(String prepayId) {
        PayReq req = new PayReq();
        req.appId = WxapiConstants.APP_ID;
        req.partnerId = WxapiConstants.MCH_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonce();
        // Seconds since the epoch: the millisecond clock divided by 1000 with the remainder
        // dropped.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // Signed again under its own lowercase key names with a fresh nonce rather than the
        // unified-order one; the TreeMap orders them appid, noncestr, package, partnerid,
        // prepayid, timestamp.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", req.appId);
        params.put("partnerid", req.partnerId);
        params.put("prepayid", req.prepayId);
        params.put("package", req.packageValue);
        params.put("noncestr", req.nonceStr);
        params.put("timestamp", req.timeStamp);
        req.sign = sign(params);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WxapiConstants.APP_ID);
        // The app id is registered on this freshly created IWXAPI before sendReq.
        api.registerApp(WxapiConstants.APP_ID);
        api.sendReq(req);
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    //微信签名：按参数名排序的key=value以&相连，末尾加&key=API_KEY，取MD5并转大写
    private static String sign(Map<String, String> sortedParams) {
        // Worked example: {a=1, b=2} with API key K builds "a=1&b=2&key=K"; values go in raw, so
        // an empty value still adds "k=&".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(WxapiConstants.API_KEY);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, md5) reads the 16 bytes as a positive number and %032X pads it back to
            // 32 uppercase hex digits, so a digest starting with zero bytes keeps its leading
            // zeros.
            return String.format("%032X", new BigInteger(1, md5));
        } catch (Exception e) {
            // MD5 is required of every Java platform, so this only wraps a checked exception that
            // should not occur.
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> post(String url, Map<String, String> params) throws Exception {
        // Each entry becomes an element named by its key with the value inside a CDATA section,
        // all under one root element named xml, in the map's iteration order.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        xml.append("</xml>");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        // Connecting and reading each give up after 10 seconds by throwing to wxpay's catch.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
        // The request body is written and its stream closed before the reply is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        Map<String, String> answer = new HashMap<>();
        // getInputStream throws for an HTTP error status, which also ends in wxpay's catch.
        try (InputStream in = connection.getInputStream()) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Depth 2 is a direct child of the root; nextText returns its text, CDATA
                // included, deeper elements are skipped, and a repeated name keeps the last value.
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    answer.put(parser.getName(), parser.nextText());
                }
            }
        } finally {
            // Disconnects even when reading or parsing throws.
            connection.disconnect();
        }
        return answer;
    }

    /**
     * 支付宝支付结束的监听，code为支付宝的resultStatus
     */
    public interface OnAlipayThreadOverListener {
        /**
         * code is the parsed resultStatus, or 0 when none could be parsed.
         */
        void AlipayOver(int code);
    }
}
