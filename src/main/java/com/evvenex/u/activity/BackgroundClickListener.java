/*
 * Passes a click on the region popup's background to AddAddressActivity.slideOutPopup, which does
 * the actual closing.
 */
package com.evvenex.u.activity;

import android.view.View;

/**
 * 点击地区弹窗外的背景: 关闭弹窗
 */
public class BackgroundClickListener implements View.OnClickListener {
	private AddAddressActivity mActivity;

	public BackgroundClickListener(AddAddressActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.slideOutPopup();
	}
}
