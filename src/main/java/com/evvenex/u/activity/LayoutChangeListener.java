/*
 * One-shot layout listener: after the first global layout it unregisters itself, so it does not
 * fire on later layout passes, and places the indicator now that the tab positions are measured.
 */
package com.evvenex.u.activity;

import android.view.ViewTreeObserver;

/**
 * 地区弹窗布局完成后, 按 tab 的实际位置放置指示条
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
	private AddAddressActivity mActivity;

	public LayoutChangeListener(AddAddressActivity activity) {
		mActivity = activity;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		mActivity.backgroundLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		mActivity.animateIndicator();
	}
}
