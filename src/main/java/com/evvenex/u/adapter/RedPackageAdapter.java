/*
 * Shows each RedPackageModel as a row with its title, spend threshold, start time, expiry time and
 * discount. Built with the four-argument constructor in checkout mode, it marks the row at
 * mCheckedIndex and reports row clicks to the callback. The two-argument constructor leaves
 * checkout mode off and the callback null, so those rows have no mark and no click handling.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.TemplateDataChangeCallback;
import com.evvenex.u.model.RedPackageModel;

import java.util.ArrayList;

public class RedPackageAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<RedPackageModel> mRedPackageArrayList;
	/* 下单时选择代金券: 点击一行回调, 标出已选的一行 */
	private boolean mFromCheckout;
	private TemplateDataChangeCallback mCallback;
	/**
	 * The value -1 matches no position, so no row is marked until setCheckedIndex is called; a new
	 * index appears only when rows are next bound.
	 */
	private int mCheckedIndex = -1;

	public RedPackageAdapter(Context context,
			ArrayList<RedPackageModel> redPackages) {
		mContext = context;
		mRedPackageArrayList = redPackages;
	}

	public RedPackageAdapter(Context context,
			ArrayList<RedPackageModel> redPackages, boolean fromCheckout,
			TemplateDataChangeCallback callback) {
		this(context, redPackages);
		mFromCheckout = fromCheckout;
		mCallback = callback;
	}

	public void setCheckedIndex(int index) {
		mCheckedIndex = index;
	}

	@Override
	public int getCount() {
		return mRedPackageArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mRedPackageArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_redpackage_item, null);
			viewHolder.mRedpackageGetTextView = (TextView) convertView
					.findViewById(R.id.redpackage_get);
			viewHolder.mRedpackageTypeTextView = (TextView) convertView
					.findViewById(R.id.redpackage_type);
			viewHolder.mBeginTimeTextView = (TextView) convertView
					.findViewById(R.id.redpackage_begin);
			viewHolder.mEndTimeTextView = (TextView) convertView
					.findViewById(R.id.redpackage_end);
			viewHolder.mDiscount = (TextView) convertView
					.findViewById(R.id.redpackage_money);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mRedpackageGetTextView.setText(mRedPackageArrayList.get(
				position).getTitle());
		// Builds the threshold line; for example, a limit of 50 gives 在线支付,满50元可用.
		viewHolder.mRedpackageTypeTextView.setText("在线支付," + "满"
				+ mRedPackageArrayList.get(
						position).getLimit() + "元可用");
		viewHolder.mBeginTimeTextView.setText(mRedPackageArrayList.get(position)
				.getStart());
		viewHolder.mEndTimeTextView.setText(mRedPackageArrayList.get(position)
				.getExpired());
		viewHolder.mDiscount.setText(mRedPackageArrayList.get(position)
				.getDiscount() + "");
		// The mark view is looked up on each bind instead of being held in the holder, and it is
		// hidden whenever checkout mode is off.
		convertView.findViewById(R.id.redpackage_checked).setVisibility(
				mFromCheckout && position == mCheckedIndex ? View.VISIBLE : View.GONE);
		if (mFromCheckout) {
			// A new listener on each bind captures this position, so a recycled row reports the
			// row it now shows; the callback receives the key "checked" and that position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCallback.templateDataChanged("checked", position);
				}
			});
		}

		return convertView;
	}

	static class ViewHolder {
		private TextView mRedpackageGetTextView;
		private TextView mRedpackageTypeTextView;
		private TextView mBeginTimeTextView;
		private TextView mEndTimeTextView;
		private TextView mDiscount;
	}

}
