/*
 * Sleeps 500 ms off the main thread, then messages DismissCallback, so the popup closes only after
 * the slide-out animation has had time to play.
 */
package com.evvenex.u.activity;

/**
 * 等地区弹窗的滑出动画结束
 */
public class DismissThread implements Runnable {
	private DismissCallback mHandler;

	public DismissThread(AddAddressActivity activity, DismissCallback handler) {
		mHandler = handler;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mHandler.sendEmptyMessage(0);
	}
}
