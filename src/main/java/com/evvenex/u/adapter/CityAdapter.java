/*
 * Adapter for the province, city or district list in the region popup: each row shows a name, and
 * a tap reports checked with the row position to the callback, which decides what the tap means.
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
import com.evvenex.u.model.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 省、市、区列表, 点击一行回调给页面
 */
public class CityAdapter extends BaseAdapter {
	private Context mContext;
	private List<City> mCities = new ArrayList<City>();
	private TemplateDataChangeCallback mCallback;

	public CityAdapter(Context context, TemplateDataChangeCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	/**
	 * Holds the given list by reference; RegionLoadCallback passes the activity's cities list, so
	 * both share one list.
	 */
	public void setCities(List<City> cities) {
		mCities = cities;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCities.size();
	}

	@Override
	public Object getItem(int position) {
		return mCities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.popuwindow_city_item, null);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(mCities.get(position).getName());
		// Set again on each bind because a recycled row must report its new position, not the one
		// it was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.templateDataChanged("checked", position);
			}
		});
		return convertView;
	}
}
