/*
 * Shows the result of a WeChat payment. onCreate sets up the layout and a navbar whose back button
 * closes the page, then hands the launching intent to the SDK, which calls back into onResp.
 * onResp maps the payment error code to a title and a message. A code of 0 also sets
 * MainActivity.payIfSucceed. onNewIntent sends later intents through the same path.
 */
package com.bratetro.ruralone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.bratetro.ruralone.R;
import com.bratetro.ruralone.activity.MainActivity;
import com.bratetro.ruralone.view.CustomNavbar;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * WEIXIN-支付回调页
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private CustomNavbar navbar;

	private IWXAPI api;

	private TextView wx_achieve_tv;

	/**
	 * Last payment error code seen; it is written by onResp.
	 */
	private int code;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		wx_achieve_tv=(TextView)findViewById(R.id.wx_achieve_tv);
		navbar=new CustomNavbar(WXPayEntryActivity.this);
		navbar.showBack(true);
		navbar.showTitle(true);
		navbar.setBackImg(R.mipmap.navbar_back);
		navbar.setOnBackClickListener(new CustomNavbar.OnBackClickListener() {
			@Override
			public void onBackClick() {
				finish();
			}
		});
		api = WXAPIFactory.createWXAPI(this, WxapiConstants.APP_ID);
		// Must come after the navbar and text view are set up, because handleIntent can call
		// onResp, which uses both.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls return the newest one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; any other response type leaves the page unchanged.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			code=resp.errCode;
			// For example, errCode -2 shows the cancel texts, while -1, -3, -4 and -5 all show the
			// failure texts. Any code outside -5 to 0 hits the default case and changes nothing on
			// screen.
			switch (code) {
				case -5:
					navbar.setTitleStr("支付失败");
					wx_achieve_tv.setText("对不起，支付失败。");
					break;
				case -4:
					navbar.setTitleStr("支付失败");
					wx_achieve_tv.setText("对不起，支付失败。");
					break;
				case -3:
					navbar.setTitleStr("支付失败");
					wx_achieve_tv.setText("对不起，支付失败。");
					break;
				case -2:
					navbar.setTitleStr("支付取消");
					wx_achieve_tv.setText("支付已取消，请返回。");
					break;
				case -1:
					navbar.setTitleStr("支付失败");
					wx_achieve_tv.setText("对不起，支付失败。");
					break;
				case 0:
					// Only errCode 0 sets this static flag, and nothing here resets it.
					MainActivity.payIfSucceed=true;
					navbar.setTitleStr("支付成功");
					wx_achieve_tv.setText("支付成功，返回查看。");
					break;
				default:
					break;
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key closes the page directly, the same as the navbar back button.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
