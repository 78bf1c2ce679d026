/*
 * Finishes the balance-details activity it was built with when the attached view is clicked.
 */
package com.evvenex.u.activity;

import android.view.View;

/**
 * 余额明细: 返回
 */
public class DetailsBackListener implements View.OnClickListener {
	private MyRemainingDetailsActivity mActivity;

	public DetailsBackListener(MyRemainingDetailsActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.finish();
	}
}
