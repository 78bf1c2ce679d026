/*
 * A dialog showing the loading layout in the loadingDialog style. Touches outside it never cancel
 * it, and the back key cancels it only when cancelable is true. showDialog and dismissDialog check
 * isShowing first, so repeated calls are harmless.
 */
package com.evvenex.u.util;

import android.app.Dialog;
import android.content.Context;

import com.evvenex.u.R;

/**
 * 加载动画
 */
public class LoadingAnim extends Dialog {

	public LoadingAnim(Context context, boolean cancelable) {
		super(context, R.style.loadingDialog);
		setContentView(R.layout.loadinganim);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(false);
	}

	public void showDialog() {
		if (!isShowing()) {
			show();
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
