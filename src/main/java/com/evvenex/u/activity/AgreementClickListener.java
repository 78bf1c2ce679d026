/*
 * Shows a dialog with the fixed top-up agreement text on click; the OK button has no listener, so
 * tapping it only closes the dialog.
 */
package com.evvenex.u.activity;

import android.app.AlertDialog;
import android.view.View;

/**
 * 查看充值协议
 */
public class AgreementClickListener implements View.OnClickListener {
	private MyRemainingActivity mActivity;

	public AgreementClickListener(MyRemainingActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(mActivity.context).setTitle("充值协议")
				.setMessage("充值金额与赠送金额存入账户余额，可用于支付订单，不可提现。")
				.setPositiveButton("确定", null).show();
	}
}
