package com.evvenex.u.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
		if (!isShowing() && !isFinishing()) {
			show();
		}
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}

	private boolean isFinishing() {
		return getContext() instanceof Activity
				&& ((Activity) getContext()).isFinishing();
	}
}
