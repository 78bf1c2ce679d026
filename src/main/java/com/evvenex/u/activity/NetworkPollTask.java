/*
 * Timer task that checks connectivity on each run and sends message 1 to the activity's handler
 * only once a connection is present.
 */
package com.evvenex.u.activity;

import java.util.TimerTask;

/**
 * 定时检查网络, 恢复后通知页面
 */
public class NetworkPollTask extends TimerTask {
	private NetWorkPromptActivity mActivity;

	public NetworkPollTask(NetWorkPromptActivity activity) {
		mActivity = activity;
	}

	@Override
	public void run() {
		if (mActivity.isNetworkConnected()) {
			mActivity.handler.sendEmptyMessage(1);
		}
	}
}
