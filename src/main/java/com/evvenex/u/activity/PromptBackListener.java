/*
 * Passes the click to BeanActivity's shared exitApp with this prompt activity, so the on-screen
 * back follows the same exit rule as the back key.
 */
package com.evvenex.u.activity;

import android.view.View;

import com.evvenex.u.util.BeanActivity;

/**
 * 网络提示页面的返回: 同返回键, 再按一次退出程序
 */
public class PromptBackListener implements View.OnClickListener {
	private NetWorkPromptActivity mActivity;

	public PromptBackListener(NetWorkPromptActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		BeanActivity.getInstance().exitApp(mActivity);
	}
}
