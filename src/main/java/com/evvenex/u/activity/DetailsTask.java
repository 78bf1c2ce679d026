/*
 * Only sends an empty message 0 to the handler, leaving the actual loading to whatever that
 * handler does.
 */
package com.evvenex.u.activity;

import android.os.Handler;

/**
 * 开始加载余额明细
 */
public class DetailsTask implements Runnable {
	private Handler mHandler;

	public DetailsTask(MyRemainingDetailsActivity activity, Handler handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		mHandler.sendEmptyMessage(0);
	}
}
