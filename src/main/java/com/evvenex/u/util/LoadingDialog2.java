/*
 * A loading dialog with text, built on this package's ProgressDialog. setLoadingText sets the
 * message, and showLoading calls showDialog.
 */
package com.evvenex.u.util;

import android.content.Context;

/**
 * 带文字的加载框
 */
public class LoadingDialog2 extends ProgressDialog {

	public LoadingDialog2(Context context, boolean cancelable,
			boolean canceledOnTouchOutside) {
		super(context, cancelable, canceledOnTouchOutside);
	}

	public void setLoadingText(String text) {
		setMessage(text);
	}

	public void showLoading() {
		showDialog();
	}
}
