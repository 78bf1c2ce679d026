/*
 * Binds distribution points to radio-button rows for a single-choice dialog. The choice is kept in
 * the static selectedPosition rather than in the views: each bind checks only the row whose
 * position equals it, and a row click rewrites it and rebinds every visible row, which unchecks
 * the old one.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.DistributerModel;

import java.util.ArrayList;

/**
 * 选择配送点对话框的Adapter: 单选
 */
public class DialogDistributerAdapter extends BaseAdapter {
	/**
	 * Static, so every instance shares it and it keeps its value after the dialog closes; it
	 * starts at 0, so the first row is preselected.
	 */
	public static int selectedPosition = 0; // 当前选中的行

	private Context mContext;
	private ArrayList<DistributerModel> mArrayList;

	public DialogDistributerAdapter(Context context,
			ArrayList<DistributerModel> arrayList) {
		mContext = context;
		mArrayList = arrayList;
	}

	@Override
	public int getCount() {
		return mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Recycled rows reuse the holder stored as the tag and skip the findViewById lookups.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.alertdistributer_item, null);
			viewHolder.mRadioBtn = (RadioButton) convertView
					.findViewById(R.id.radioBtn);
			viewHolder.mDistributerText = (TextView) convertView
					.findViewById(R.id.distributer);
			viewHolder.mDistanceText = (TextView) convertView
					.findViewById(R.id.distance);
			viewHolder.mAddressText = (TextView) convertView
					.findViewById(R.id.distributeraddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		DistributerModel model = mArrayList.get(position);
		viewHolder.mDistributerText.setText(model.getSitename());
		viewHolder.mDistanceText.setText(model.getDistance() + "km");
		viewHolder.mAddressText.setText(model.getAddress());
		// Set on every bind, because a recycled row may still show the check of the row it last
		// displayed.
		viewHolder.mRadioBtn.setChecked(position == selectedPosition);
		// 点击一行,选中该配送点
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		private RadioButton mRadioBtn;
		private TextView mDistributerText;
		private TextView mDistanceText;
		private TextView mAddressText;
	}
}
