/*
 * Adapter for a list of residential communities, showing each entry's domain name and address in
 * two text views.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.CityModel;

import java.util.ArrayList;

/**
 * 小区列表(搜索结果和历史记录)的Adapter
 */
public class DistributerAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Shared by reference with the caller, so changes made to that list appear once the adapter is
	 * refreshed.
	 */
	private ArrayList<CityModel> mArrayList;

	public DistributerAdapter(Context context, ArrayList<CityModel> arrayList) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// View holder pattern: the two text views are found once per inflated row and kept in its
		// tag, so recycled rows skip findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_changeaddress_listview_item, null);
			viewHolder.mSiteNameText = (TextView) convertView
					.findViewById(R.id.sitename);
			viewHolder.mSiteAddressText = (TextView) convertView
					.findViewById(R.id.siteaddress);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.mSiteNameText.setText(mArrayList.get(position)
				.getDomainname());
		viewHolder.mSiteAddressText.setText(mArrayList.get(position)
				.getAddress());
		return convertView;
	}

	/**
	 * Caches one row's name and address text views.
	 */
	static class ViewHolder {
		private TextView mSiteNameText;
		private TextView mSiteAddressText;
	}
}
