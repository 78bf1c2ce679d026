/*
 * Lists balance-history entries. Rows of type 2 are payments: the order code is appended to the
 * title and the money shows as a minus expenditure. Every other type is shown as a top-up with its
 * amount and present, for example +100 (送20). The insert time is shown exactly as stored.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.TopUpDetails;

import java.util.ArrayList;

/**
 * 余额明细列表
 */
public class TopUpDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TopUpDetails> mDetails;

	public TopUpDetailsAdapter(Context context, ArrayList<TopUpDetails> details) {
		mContext = context;
		mDetails = details;
	}

	@Override
	public int getCount() {
		return mDetails.size();
	}

	@Override
	public Object getItem(int position) {
		return mDetails.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myremaining_details_item, null);
		}
		// Only type 2 takes the payment format in both fields; any other type value, not just 1,
		// takes the top-up format.
		TopUpDetails detail = mDetails.get(position);
		((TextView) convertView.findViewById(R.id.detail_title)).setText(detail.getType() == 2
				? detail.getTitle() + " " + detail.getOrdercode() : detail.getTitle());
		// 支付为支出, 充值为充值金额加赠送金额
		((TextView) convertView.findViewById(R.id.detail_money)).setText(detail.getType() == 2
				? "-" + detail.getExpenditure() : "+" + detail.getAmount() + " (送" + detail.getPresent() + ")");
		((TextView) convertView.findViewById(R.id.detail_time)).setText(detail.getInserttime());
		return convertView;
	}
}
