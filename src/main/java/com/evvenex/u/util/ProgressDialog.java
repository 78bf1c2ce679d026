/*
 * A dialog with the CustomProgressDialog style and one line of text. showDialog and dismissDialog
 * make repeated calls harmless, and showDialog also skips showing once the activity behind the
 * dialog is finishing.
 */
package com.evvenex.u.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.evvenex.u.R;

/**
 * 带文字的加载框
 */
public class ProgressDialog extends Dialog {
	private TextView mMessageText;

	public ProgressDialog(Context context, boolean cancelable,
			boolean canceledOnTouchOutside) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.custom_dialog_progress);
		mMessageText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(canceledOnTouchOutside);
	}

	public void setMessage(String message) {
		mMessageText.setText(message);
	}

	public void showDialog() {
		// Showing a dialog over a finishing activity can fail to add its window, so this check
		// comes before show().
		if (!isShowing() && !isFinishing()) {
			show();
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	// 带主题的对话框的 getContext() 是包装, 创建它的 Activity 在其内
	private boolean isFinishing() {
		Context context = ((ContextWrapper) getContext()).getBaseContext();
		return context instanceof Activity
				&& ((Activity) context).isFinishing();
	}
}
