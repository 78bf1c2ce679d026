/*
 * Binds a list of red-packet models into grid cells. getCount and getItem read straight from the
 * list given to the constructor. getView inflates a cell once, caches its six child views in a
 * ViewHolder stored as the view's tag, and on every call fills them from the model at that
 * position.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.RedPackageModel;

import java.util.ArrayList;

/**
* @Description: 跟随订单填写GrideView的适配器 显示红包
*/ 
 
public class CompleteOrderGridViewAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * This holds the caller's list by reference, so a null list makes getCount throw, and the
	 * caller's later edits show once the grid refreshes.
	 */
	private ArrayList<RedPackageModel> mArrayList;

	public CompleteOrderGridViewAdapter(Context mContext,
			ArrayList<RedPackageModel> mArrayList) {
		super();
		this.mContext = mContext;
		this.mArrayList = mArrayList;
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
		// The position doubles as the ID, so IDs change whenever items are inserted or removed
		// before a given row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a fresh view pays for inflation and findViewById; a recycled view gets its holder
		// back from the tag set below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_completeorder_grideviewitem, null);
			viewHolder.mRedPackage_bg=(ImageView) convertView.findViewById(R.id.redPackage_bg);
			viewHolder.mLimit=(TextView) convertView.findViewById(R.id.limit);
			viewHolder.mDiscount=(TextView) convertView.findViewById(R.id.discount);
			viewHolder.mType=(TextView) convertView.findViewById(R.id.type);
			viewHolder.mStartTime=(TextView) convertView.findViewById(R.id.startTime);
			viewHolder.mExpiredTime=(TextView) convertView.findViewById(R.id.expiredTime);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mRedPackage_bg.setBackgroundResource(R.drawable.reapackage_bg);
		// Appending "" makes a String, so setText shows the value as text instead of treating a
		// number as a string resource ID.
		viewHolder.mLimit.setText(mArrayList.get(position).getLimit()+"");
		viewHolder.mDiscount.setText(mArrayList.get(position).getDiscount()+"");
		viewHolder.mType.setText(mArrayList.get(position).getTitle());
		viewHolder.mStartTime.setText(mArrayList.get(position).getStart());
		viewHolder.mExpiredTime.setText(mArrayList.get(position).getExpired());
		return convertView;
	}
	static class ViewHolder {
		private ImageView mRedPackage_bg;
		private TextView mLimit;
		private TextView mDiscount;
		private TextView mType;
		private TextView mStartTime;
		private TextView mExpiredTime;
	}
}
