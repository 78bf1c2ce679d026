/*
 * Meant for a worker thread: posts the balance-details request with an empty body and hands the
 * reply to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 请求余额明细
 */
public class DetailsResultTask implements Runnable {
	private Handler mHandler;

	public DetailsResultTask(MyRemainingDetailsActivity activity, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_GETBALANCEDETAILS, "")).sendToTarget();
	}
}
