/*
 * A Runnable for a worker thread: it waits PAUSE milliseconds, then sends an empty message so the
 * callback rechecks the network.
 */
package com.evvenex.u.crashhandler;

/**
 * 断网后稍等再检查一次网络
 */
public class NetworkRecheckTask implements Runnable {
	/** 等待时长(毫秒) */
	static final long PAUSE = 2000L;
	private NetworkRecheckCallback mCallback;

	public NetworkRecheckTask(ConnectionChangeReceiver receiver,
			NetworkRecheckCallback callback) {
		mCallback = callback;
	}

	@Override
	public void run() {
		try {
			Thread.sleep(PAUSE);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Sent even when the wait was interrupted, so the recheck still happens.
		mCallback.sendEmptyMessage(0);
	}
}
