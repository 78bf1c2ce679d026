/*
 * Worker-thread task that places a top-up order for the amount fixed at construction and the
 * activity's payMethod as read at run time, then posts the reply as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

/**
 * 充值: 向服务器下单 (prepay)
 */
public class PayRequestTask implements Runnable {
	private MyRemainingActivity mActivity;
	private int mAmount;
	private Handler mHandler;

	public PayRequestTask(MyRemainingActivity activity, int amount, Handler handler) {
		mActivity = activity;
		mAmount = amount;
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.obtainMessage(0, HttpUtils.post(Constant.M_TOPUP,
				BaseJson.wrap("amount:'" + mAmount + "',platform:'" + mActivity.payMethod + "'"))).sendToTarget();
	}
}
