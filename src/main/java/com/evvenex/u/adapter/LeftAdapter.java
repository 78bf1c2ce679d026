/*
 * Adapter for the brand list on the left of the category page; the row at mSelected gets a white
 * background and welcome_bg text, and every other row gets color_F0 and black.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.BrandModel;

import java.util.ArrayList;

/**
 * 分类页左边的品牌列表
 */
public class LeftAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<BrandModel> mArrayList;
	/**
	 * Starts at 0, so the first brand is highlighted before any selection is made.
	 */
	private int mSelected = 0; // 当前选中的品牌(右边列表的分组)

	public LeftAdapter(Context context, ArrayList<BrandModel> arrayList) {
		mContext = context;
		mArrayList = arrayList;
	}

	/* 设置选中的品牌 */
	public void setSelected(int groupPosition) {
		// Skips the redraw when the same brand is selected again.
		if (mSelected != groupPosition) {
			mSelected = groupPosition;
			notifyDataSetChanged();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// View holder pattern: the background layout and name text are found once per inflated row
		// and kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.merchants_left_item, null);
			viewHolder.mBgLayout = (LinearLayout) convertView
					.findViewById(R.id.merchants_left_bg);
			viewHolder.mNameText = (TextView) convertView
					.findViewById(R.id.merchants_left_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both colors are set in both branches because rows are recycled; setting only the
		// highlight would leave it on reused rows.
		viewHolder.mNameText.setText(mArrayList.get(position).getBrandName());
		// 选中的品牌高亮
		if (position == mSelected) {
			viewHolder.mBgLayout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.color_white));
			viewHolder.mNameText.setTextColor(mContext.getResources().getColor(
					R.color.welcome_bg));
		} else {
			viewHolder.mBgLayout.setBackgroundColor(mContext.getResources()
					.getColor(R.color.color_F0));
			viewHolder.mNameText.setTextColor(mContext.getResources().getColor(
					R.color.color_black));
		}
		return convertView;
	}

	/**
	 * Caches one row's background layout and name text view.
	 */
	static class ViewHolder {
		private LinearLayout mBgLayout;
		private TextView mNameText;
	}
}
