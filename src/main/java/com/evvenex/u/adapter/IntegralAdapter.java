/*
 * Adapter for the points-gift list: each row shows the gift title, its cost in points and a state
 * worked out against the user's points.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.model.Integral;

import java.util.ArrayList;

/**
 * 积分礼品列表
 */
public class IntegralAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Integral> mIntegrals;
	private int mPoints;

	public IntegralAdapter(Context context, ArrayList<Integral> integrals, String points) {
		mContext = context;
		mIntegrals = integrals;
		// Points arrive as a string; null counts as 0, so any unredeemed gift with a positive cost
		// then shows as not enough points.
		mPoints = points == null ? 0 : Integer.valueOf(points);
	}

	@Override
	public int getCount() {
		return mIntegrals.size();
	}

	@Override
	public Object getItem(int position) {
		return mIntegrals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_myintegral_item, null);
		}
		// State is checked in order: a non-zero gift value means already redeemed; otherwise a
		// cost at or below the points is redeemable, e.g. with 500 points a 500 gift shows 兑换 and
		// a 600 gift shows 积分不足.
		Integral integral = mIntegrals.get(position);
		((TextView) convertView.findViewById(R.id.gift_title)).setText(integral.getGift_title());
		((TextView) convertView.findViewById(R.id.gift_credit)).setText(integral.getGift_credit() + "积分");
		// 已兑换、可兑换、积分不足
		String state = integral.getGift() != 0 ? "已兑换" : integral.getGift_credit() <= mPoints ? "兑换" : "积分不足";
		((TextView) convertView.findViewById(R.id.gift_state)).setText(state);
		return convertView;
	}
}
