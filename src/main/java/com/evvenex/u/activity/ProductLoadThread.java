/*
 * Worker-thread task that requests presale detail for the activity's productId, read at run time,
 * and hands the reply to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 请求预售商品详情
 */
public class ProductLoadThread implements Runnable {
	private BookingDetailsActivity mActivity;
	private Handler mHandler;

	public ProductLoadThread(BookingDetailsActivity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_PRESELL_DETAIL,
				BaseJson.wrap("id:'" + mActivity.productId + "'"))).sendToTarget();
	}
}
