/*
 * Requests the presale list and posts whatever HttpUtils.post returns to the handler, as the
 * object of a message whose what is 0.
 */
package com.evvenex.u.fragment;

import android.os.Handler;

import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 请求预售商品列表
 */
public class ProductLoadRunnable implements Runnable {
	private Handler mHandler;

	public ProductLoadRunnable(BookingFragment fragment, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		// The post runs on whichever thread runs this; sendToTarget then delivers the result on
		// the handler's thread.
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_PRESELL_LIST, "")).sendToTarget();
	}
}
