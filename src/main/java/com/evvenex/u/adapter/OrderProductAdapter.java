/*
 * Lists the products of a presale order, one OrderModel per row, with picture, name, spec, price,
 * count and cashback. getView reuses a recycled row when one is given and otherwise inflates a new
 * one. It looks up each child by id on every call, since there is no holder. Price, count and
 * cashback get fixed text around the value: a total of 12.5 shows as ￥12.5, a count of 3 as x3,
 * and a cashback of 2 as 返现2元.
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
import com.evvenex.u.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 预售订单的商品
 */
public class OrderProductAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderModel> mProducts;

	public OrderProductAdapter(Context context, List<OrderModel> products) {
		mContext = context;
		mProducts = products;
	}

	@Override
	public int getCount() {
		return mProducts.size();
	}

	@Override
	public Object getItem(int position) {
		return mProducts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only the inflation is skipped on reuse; the findViewById lookups below run on every
		// bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.order_product_item, null);
		}
		// All six views are overwritten each time, so a recycled row never keeps the previous
		// product's picture or text.
		OrderModel product = mProducts.get(position);
		ImageLoader.getInstance().displayImage(product.getItemImgurl(),
				(ImageView) convertView.findViewById(R.id.product_image),
				ImageLoaderUtil.getDisplayImageOptionsoptions());
		((TextView) convertView.findViewById(R.id.product_name)).setText(product.getItemSkuname());
		((TextView) convertView.findViewById(R.id.product_spec)).setText(product.getItemAvgweight());
		((TextView) convertView.findViewById(R.id.product_price)).setText("￥" + product.getItemTotal());
		((TextView) convertView.findViewById(R.id.product_count)).setText("x" + product.getItemOrdercount());
		((TextView) convertView.findViewById(R.id.product_cashback)).setText("返现" + product.getCashBack() + "元");
		return convertView;
	}
}
