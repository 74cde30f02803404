/*
 * Groups the WeChat app id, merchant values, payment callback address and order description;
 * APP_ID is the value that AppRegister and WXPayEntryActivity pass to the SDK.
 */
package com.bratetro.ruralone.wxapi;

public class WxapiConstants {
	// APP_ID 替换为你的应用从官方网站申请到的合法appId
	public static final String APP_ID = "YOUR_WX_APP_ID";
	// API密钥，在商户平台设置
	public static final String API_KEY = "YOUR_WX_API_KEY";
	//商户号，也使用在微信支付平台申请通过后的商户ID
	public static final String MCH_ID = "YOUR_WX_MCH_ID";
	//回调的url
	public static final String WX_NOTIFY_URL = "http://app.shop.example/tzyh/wxpay/app_notify_url.php";
	// 微信统一下单商品说明参数
	public static final String BODY = "《田字一号》充值";
}
