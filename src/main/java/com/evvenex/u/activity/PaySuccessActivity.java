/*
 * Closes the payment flow. The on-screen back button and the order button both open
 * MyOrderDetailsActivity with the extra "PaySuccessIntent" set to "PaySuccess", then finish this
 * screen. The hardware back key instead finishes CompleteOrderActivity when its static reference
 * is set, and then this screen.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.evvenex.u.R;

public class PaySuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paysuccess);

		findViewById(R.id.paysuccess_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PaySuccessActivity.this,
								MyOrderDetailsActivity.class);
						intent.putExtra("PaySuccessIntent", "PaySuccess");
						startActivity(intent);
						finish();
					}
				});
		findViewById(R.id.paysuccess_queryorder).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(PaySuccessActivity.this,
								MyOrderDetailsActivity.class);
						intent.putExtra("PaySuccessIntent", "PaySuccess");
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * 按下退出键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 按手机返回退出键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 结束此前的支付页面
			if (CompleteOrderActivity.FinishActivity != null) // 从我的订单支付时未打开过
			CompleteOrderActivity.FinishActivity.finish();
			// This screen is finished before super.onKeyDown, which still receives the event.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
