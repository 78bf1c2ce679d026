/*
 * Worker-thread task that places a presale order for the activity's productId and quantity, both
 * read at run time, and posts the reply to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 预约下单: 商品与数量
 */
public class SubmitThread implements Runnable {
	private BookingDetailsActivity mActivity;
	private Handler mHandler;

	public SubmitThread(BookingDetailsActivity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_PRESELL_ORDER, BaseJson.wrap(
				"productid:'" + mActivity.productId + "',quantity:'" + mActivity.quantity + "'"))).sendToTarget();
	}
}
