/*
 * Fetches the top-up amounts with an empty param body and passes the reply, null on failure, to
 * the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 加载充值金额
 */
public class TopUpListTask implements Runnable {
	private Handler mHandler;

	public TopUpListTask(MyRemainingActivity activity, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_GETTOPUPLIST, "")).sendToTarget();
	}
}
