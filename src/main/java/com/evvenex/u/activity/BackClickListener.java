/*
 * Finishes whichever Activity it was built with when the attached view is clicked, acting as a
 * title-bar back button.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.view.View;

/**
 * 标题栏返回按钮: 关闭当前页面
 */
public class BackClickListener implements View.OnClickListener {
	private Activity mActivity;

	public BackClickListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
