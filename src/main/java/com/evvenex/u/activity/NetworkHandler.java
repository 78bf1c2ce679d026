/*
 * Closes the network prompt page through BeanActivity's shared instance on any message, whatever
 * its what value, such as the 1 that NetworkPollTask sends.
 */
package com.evvenex.u.activity;

import android.os.Handler;
import android.os.Message;

import com.evvenex.u.util.BeanActivity;

/**
 * 网络恢复: 关闭网络提示页面
 */
public class NetworkHandler extends Handler {
	private NetWorkPromptActivity mActivity;

	public NetworkHandler(NetWorkPromptActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		BeanActivity.getInstance().finishActivity(mActivity);
	}
}
