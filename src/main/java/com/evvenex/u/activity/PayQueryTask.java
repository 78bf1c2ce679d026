/*
 * Worker-thread task that asks the server about the transaction id stored in the activity's prefs
 * and sends the reply to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 查询充值结果
 */
public class PayQueryTask implements Runnable {
	private MyRemainingActivity mActivity;
	private Handler mHandler;

	public PayQueryTask(MyRemainingActivity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_TOPUPQUERY,
				BaseJson.wrap("transaction_id:'" + mActivity.prefs.getTransactionId() + "'"))).sendToTarget();
	}
}
