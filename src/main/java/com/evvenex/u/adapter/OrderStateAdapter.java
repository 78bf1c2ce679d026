/*
 * Renders an order's status history as a vertical timeline, one OrderModel per row. getView builds
 * a fresh row on every call and hides the connector above the first row and below the last. It
 * then hands the row's icon and three text views to OrderDetailsUtil.setOrderStatus, together with
 * the whole list and the row's position, and that call fills them in.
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
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.util.OrderDetailsUtil;

import java.util.ArrayList;

/**
 * 订单状态时间线的适配器
 */
public class OrderStateAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<OrderModel> mArrayList;

	public OrderStateAdapter(Context context, ArrayList<OrderModel> array) {
		this.mContext = context;
		this.mArrayList = array;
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
		// OrderDetailsUtil 置灰后不会恢复,每行都重新生成,不复用
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.myorderdetails_pager1_item, null);
		// viewTop and viewBottom are the connector segments drawn above and below the state icon.
		View viewTop = view.findViewById(R.id.viewTop);
		ImageView imageState = (ImageView) view.findViewById(R.id.imageState);
		View viewBottom = view.findViewById(R.id.viewBottom);
		TextView textState = (TextView) view.findViewById(R.id.textState);
		TextView promptText = (TextView) view.findViewById(R.id.promptText);
		TextView orderTime = (TextView) view.findViewById(R.id.orderTime);

		// 时间线: 第一行上方、最后一行下方不画连线
		if (position == 0) {
			viewTop.setVisibility(View.INVISIBLE);
		}
		// With a single entry both conditions hold, so row 0 shows neither connector.
		if (position == mArrayList.size() - 1) {
			viewBottom.setVisibility(View.INVISIBLE);
		}

		// A helper is built for each row and used once; nothing keeps a reference to it
		// afterwards.
		new OrderDetailsUtil(mContext, mArrayList, position, imageState,
				textState, orderTime, promptText).setOrderStatus();
		return view;
	}
}
