/*
 * Receives WeChat's reply after a payment. Each intent, whether delivered at creation or later, is
 * passed to the WeChat API, which calls back onReq or onResp, and both callbacks close the
 * activity. On success it opens the payment-success page unless the paid transaction matches the
 * one stored in shared preferences. Otherwise it shows a toast saying that payment did not finish.
 */
package com.evvenex.u.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvenex.u.activity.PaySuccessActivity;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.wx.PayWX;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果的回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the same app id as PayWX, so the reply can be matched to the request.
		api = WXAPIFactory.createWXAPI(this, PayWX.APP_ID);
		if (!api.handleIntent(getIntent(), this)) {
			// 不是微信的回调
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so a reply delivered to an existing
		// instance is the one handled.
		setIntent(intent);
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// 支付只收微信的回应,微信不向本页发请求
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 is WeChat's success code; cancel and failure codes take the else branch.
		if (resp.errCode == 0) {
			// 支付成功; 充值的结果由余额页面查询后告知
			if (!new BaseSharedPreferences(this).getTransactionId().equals(((PayResp) resp).prepayId)) {
				Intent intent = new Intent(this, PaySuccessActivity.class);
				startActivity(intent);
			}
		} else {
			// 取消或失败,订单仍为待支付,可在我的订单中再付
			ToastUtils.showToast(this, "支付未完成");
		}
		finish();
	}
}
