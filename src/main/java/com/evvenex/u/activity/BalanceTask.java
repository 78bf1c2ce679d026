/*
 * Meant for a worker thread: posts the balance request with an empty body and sends whatever
 * HttpUtils.post returns to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 加载余额
 */
public class BalanceTask implements Runnable {
	private Handler mHandler;

	public BalanceTask(MyRemainingActivity activity, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_GETBALANCE, "")).sendToTarget();
	}
}
