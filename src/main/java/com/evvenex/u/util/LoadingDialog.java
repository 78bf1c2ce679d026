/*
 * Same loading dialog as LoadingAnim, with showLoading as another name for showDialog.
 */
package com.evvenex.u.util;

import android.content.Context;

/**
 * 加载动画
 */
public class LoadingDialog extends LoadingAnim {

	public LoadingDialog(Context context, boolean cancelable) {
		super(context, cancelable);
	}

	public void showLoading() {
		showDialog();
	}
}
