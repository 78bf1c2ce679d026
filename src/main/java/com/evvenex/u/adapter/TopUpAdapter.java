/*
 * Lists the top-up amounts as a single-choice list. A tap only reports its position to
 * TopUpItemListener. The check mark moves only when the caller then passes an index to
 * setSelectedIndex, which stores it and redraws. The marked row is kept here, but deciding which
 * row to select is left to the listener.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.TopUpItemListener;
import com.evvenex.u.model.TopUp;

import java.util.ArrayList;

/**
 * 充值金额列表: 点击选中一个
 */
public class TopUpAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<TopUp> mTopUps;
	private TopUpItemListener mListener;
	/**
	 * No position equals -1, so no row is marked; an index past the end also marks nothing.
	 */
	private int mSelectedIndex = -1;

	public TopUpAdapter(Context context, ArrayList<TopUp> topUps, TopUpItemListener listener) {
		mContext = context;
		mTopUps = topUps;
		mListener = listener;
	}

	/**
	 * Redraws at once so the mark moves to the new index.
	 */
	public void setSelectedIndex(int index) {
		mSelectedIndex = index;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTopUps.size();
	}

	@Override
	public Object getItem(int position) {
		return mTopUps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myremaining_item, null);
		}
		// A present of 0 or less gives an empty second line: amount 100 with present 20 shows
		// 充100元 and 送20元, while with present 0 it shows only 充100元.
		TopUp topUp = mTopUps.get(position);
		((TextView) convertView.findViewById(R.id.topup_amount)).setText("充" + topUp.getAmount() + "元");
		((TextView) convertView.findViewById(R.id.topup_present)).setText(
				topUp.getPresent() > 0 ? "送" + topUp.getPresent() + "元" : "");
		convertView.findViewById(R.id.topup_checked).setVisibility(
				position == mSelectedIndex ? View.VISIBLE : View.INVISIBLE);
		// position is final so the listener can capture it; replacing the listener on each bind
		// keeps a recycled row reporting its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.onItemSelected(position);
			}
		});
		return convertView;
	}
}
