/*
 * Backs the goods list on the order-details screen: each row shows one OrderModel's picture, name,
 * spec, subtotal and count. getView inflates the row layout only when no recycled view is passed
 * in. It then caches the five child views in a ViewHolder stored as the view's tag, so later binds
 * skip findViewById. The list is held by reference, so its current size and contents drive every
 * call.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.util.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 订单详情的商品列表适配器
 */
public class OrderDetailsAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Positions index this list directly, so getCount and getItem follow its size at the moment
	 * they are called.
	 */
	private ArrayList<OrderModel> mArrayList;

	public OrderDetailsAdapter(Context context, ArrayList<OrderModel> array) {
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
		// The id is just the position, so the same item gets a different id if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A null convertView means there is no row to recycle, so the layout is inflated and its
		// child views are looked up once.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.myorderdetails_pager2_item, null);
			viewHolder.mGoodsImage = (ImageView) convertView.findViewById(R.id.goodsImage);
			viewHolder.mGoodsName = (TextView) convertView.findViewById(R.id.goodsName);
			viewHolder.mGoodsWeight = (TextView) convertView.findViewById(R.id.goodsWeight);
			viewHolder.mGoodsPrice = (TextView) convertView.findViewById(R.id.goodsPrice);
			viewHolder.mGoodsNum = (TextView) convertView.findViewById(R.id.goodsNum);
			// The tag carries the holder, so the else branch gets the same child views back
			// without any lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Every field is rebound on each call, because a recycled row still shows the previous
		// item's data.
		OrderModel model = mArrayList.get(position);
		// The shared ImageLoader fills the cached ImageView asynchronously, using the app-wide
		// display options from ImageLoaderUtil.
		ImageLoader.getInstance().displayImage(model.getItemImgurl(),
				viewHolder.mGoodsImage, ImageLoaderUtil.getDisplayImageOptionsoptions());
		viewHolder.mGoodsName.setText(model.getItemSkuname());
		viewHolder.mGoodsWeight.setText(model.getItemAvgweight()); // 规格
		viewHolder.mGoodsPrice.setText(model.getItemTotal()); // 小计
		viewHolder.mGoodsNum.setText(model.getItemOrdercount()); // 数量
		return convertView;
	}

	static class ViewHolder {
		private ImageView mGoodsImage;
		private TextView mGoodsName;
		private TextView mGoodsWeight;
		private TextView mGoodsPrice;
		private TextView mGoodsNum;
	}
}
