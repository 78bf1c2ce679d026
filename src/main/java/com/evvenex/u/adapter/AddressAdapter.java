/*
 * Adapter for the delivery-address list. Each row shows contact, phone and address, with a check
 * mark on the address whose id matches the one saved in BaseSharedPreferences. Tapping a row saves
 * it as the delivery address and reports refreashData to the callback; the edit button opens
 * AddAddressActivity with the address marked for editing; the delete button reports removeItem.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.AddAddressActivity;
import com.evvenex.u.activity.TemplateDataChangeCallback;
import com.evvenex.u.model.Address;
import com.evvenex.u.util.BaseSharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 收货地址列表: 点击一行选为收货地址, 编辑打开修改页面, 侧滑后删除
 */
public class AddressAdapter extends BaseAdapter {
	private Context mContext;
	private List<Address> mAddresses = new ArrayList<Address>();
	private TemplateDataChangeCallback mCallback;
	private BaseSharedPreferences mPrefs;

	public AddressAdapter(Context context, TemplateDataChangeCallback callback) {
		mContext = context;
		mCallback = callback;
		mPrefs = new BaseSharedPreferences(context);
	}

	/**
	 * Holds the given list itself, so later changes to it show on the next refresh.
	 */
	public void setAddresses(List<Address> addresses) {
		mAddresses = addresses;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myaddress_item, null);
		}
		// Rows are recycled, so every bind sets all texts, visibilities and listeners again, and
		// the listeners capture this position's address.
		final Address address = mAddresses.get(position);
		((TextView) convertView.findViewById(R.id.address_contact)).setText(address.getContact());
		((TextView) convertView.findViewById(R.id.address_tel)).setText(address.getTel());
		((TextView) convertView.findViewById(R.id.address_text)).setText(address.getAddress());
		// 当前选中的收货地址
		convertView.findViewById(R.id.address_checked).setVisibility(
				address.getId().equals(mPrefs.getAddressId()) ? View.VISIBLE : View.GONE);
		// Hidden on every bind, so a row, recycled or new, starts without its delete button.
		convertView.findViewById(R.id.delete_btn).setVisibility(View.GONE);

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPrefs.setDeliveryAddress(address.getId(), address.getContact(), address.getTel(),
						address.getAddress());
				// The address is saved before the callback fires, so a refresh that follows
				// already shows the check mark on it.
				mCallback.templateDataChanged("refreashData", position);
			}
		});
		convertView.findViewById(R.id.address_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The editor flag travels with the address in the intent extra under KEY.
				address.setEditor(true);
				mContext.startActivity(new Intent(mContext, AddAddressActivity.class).putExtra("KEY", address));
			}
		});
		convertView.findViewById(R.id.delete_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.templateDataChanged("removeItem", position);
			}
		});
		return convertView;
	}
}
