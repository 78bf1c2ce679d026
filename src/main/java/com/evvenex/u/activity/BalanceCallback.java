/*
 * Runs on the handler's thread when the balance request returns: the balance is shown only when
 * Success is "1", and either way the flow continues, to queryPayStatus if paying is set, otherwise
 * to loadTopUps.
 */
package com.evvenex.u.activity;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 余额加载完成: 显示余额; 支付回来先查询充值结果, 否则加载充值金额
 */
public class BalanceCallback extends Handler {
	private MyRemainingActivity mActivity;

	public BalanceCallback(MyRemainingActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JSONObject json = (JSONObject) msg.obj;
		if (json != null && "1".equals(json.optString("Success"))) {
			mActivity.remainingText.setText(json.optJSONObject("CallInfo").optString("balance"));
		}
		if (mActivity.paying) {
			mActivity.queryPayStatus();
		} else {
			mActivity.loadTopUps();
		}
	}
}
