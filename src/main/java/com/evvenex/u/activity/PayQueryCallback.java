/*
 * Reports whether the top-up went through, then clears the activity's paying flag and reloads the
 * balance in every case.
 */
package com.evvenex.u.activity;

import android.os.Handler;
import android.os.Message;

import com.evvenex.u.util.ToastUtil;

import org.json.JSONObject;

/**
 * 充值结果: 提示后刷新余额
 */
public class PayQueryCallback extends Handler {
	private MyRemainingActivity mActivity;

	public PayQueryCallback(MyRemainingActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		JSONObject json = (JSONObject) msg.obj;
		// info stays null when the reply is missing or Success is not 1; only has_paid equal to 1
		// counts as success.
		JSONObject info = json == null || !"1".equals(json.optString("Success")) ? null
				: json.optJSONObject("CallInfo");
		ToastUtil.show(mActivity, info != null && "1".equals(info.optString("has_paid")) ? "充值成功！" : "充值未完成");
		mActivity.paying = false;
		mActivity.loadRemaining();
	}
}
