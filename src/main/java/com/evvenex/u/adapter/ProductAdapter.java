/*
 * Fills the presale product list, one ProductModel per row, with picture, name, feature, price,
 * sold count and cashback. getView reuses a recycled row when one is given and otherwise inflates
 * a new one. It then looks up and overwrites every child view on each call. Display text is built
 * by concatenation: price 9.9, 120 sold and a cashback of 2 show as ￥9.9, 已售120 and 返现2元.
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
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 预售商品列表
 */
public class ProductAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference; getCount follows this list, so rows match the caller's list once
	 * notifyDataSetChanged runs.
	 */
	private List<ProductModel> mProducts;

	public ProductAdapter(Context context, List<ProductModel> products) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_booking_item, null);
		}
		ProductModel product = mProducts.get(position);
		ImageLoader.getInstance().displayImage(product.getImgurl(),
				(ImageView) convertView.findViewById(R.id.product_image),
				ImageLoaderUtil.getDisplayImageOptionsoptions());
		((TextView) convertView.findViewById(R.id.product_name)).setText(product.getSkuname());
		((TextView) convertView.findViewById(R.id.product_feature)).setText(product.getFeature());
		((TextView) convertView.findViewById(R.id.product_price)).setText("￥" + product.getPrice());
		((TextView) convertView.findViewById(R.id.product_sold)).setText("已售" + product.getSelledNum());
		((TextView) convertView.findViewById(R.id.product_cashback)).setText("返现" + product.getCashBack() + "元");
		return convertView;
	}
}
