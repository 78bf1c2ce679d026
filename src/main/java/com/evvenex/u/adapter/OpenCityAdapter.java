/*
 * Shows each CityModel's region name as a single text row, reusing row views and their holders
 * through the view tag.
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

public class OpenCityAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Kept by reference, so getCount and getView read the caller's list as it is at that moment.
	 */
	private ArrayList<CityModel> mOpenCityArrayList;

	public OpenCityAdapter(Context context,
			ArrayList<CityModel> array_OpenCity) {
		mContext = context;
		mOpenCityArrayList = array_OpenCity;
	}

	@Override
	public int getCount() {
		return mOpenCityArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOpenCityArrayList.get(position);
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
					R.layout.popuwindow_opencity_item, null);
			viewHolder.mOpenCityTextView = (TextView) convertView
					.findViewById(R.id.openCity);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The text is set on every call, including recycled rows, so a reused row never keeps an
		// earlier city's name.
		viewHolder.mOpenCityTextView.setText(mOpenCityArrayList.get(position)
				.getRegionName());

		return convertView;
	}

	static class ViewHolder {
		private TextView mOpenCityTextView;
	}

}
