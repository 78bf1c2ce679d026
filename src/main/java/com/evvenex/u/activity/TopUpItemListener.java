/*
 * Stores the amount of the chosen top-up option on the activity and tells its adapter which row to
 * highlight.
 */
package com.evvenex.u.activity;

/**
 * 选择充值金额
 */
public class TopUpItemListener {
	private MyRemainingActivity mActivity;

	public TopUpItemListener(MyRemainingActivity activity) {
		mActivity = activity;
	}

	public void onItemSelected(int position) {
		mActivity.selectedAmount = mActivity.topUps.get(position).getAmount();
		mActivity.adapter.setSelectedIndex(position);
	}
}
