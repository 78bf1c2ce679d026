/*
 * Handler that dismisses the activity's popupWindow on any message, running on the thread whose
 * looper it was created with.
 */
package com.evvenex.u.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 关闭地区弹窗
 */
public class DismissCallback extends Handler {
	private AddAddressActivity mActivity;

	public DismissCallback(AddAddressActivity activity) {
		mActivity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		mActivity.popupWindow.dismiss();
	}
}
