/*
 * Feeds the home page list, where each row is a HomePageItem holding one or two products. getView
 * inflates a single layout that contains both a one-product block and a two-product block, and
 * caches every child view in a ViewHolder. It then shows whichever block matches the row's size
 * and fills in the image, name, weight and price fields. The holder is also the click listener: it
 * keeps the row's current item, and a tap opens GoodsDetailsActivity with the tapped product's ID.
 * clear, addItem and setData only change the backing list, and the list shows the change after
 * notifyDataSetChanged.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.activity.GoodsDetailsActivity;
import com.evvenex.u.model.HomePageItem;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.SetControlsHeightAndWidth;

import java.util.ArrayList;

/**
 * @Description: 主页的Adattper
 */

public class HomePageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HomePageItem> mArrayList;

	public HomePageAdapter(Context context) {
		this.mContext = context;
		this.mArrayList = new ArrayList<HomePageItem>();
	}

	public void clear() {
		this.mArrayList.clear();
	}

	public void addItem(HomePageItem item) {
		this.mArrayList.add(item);
	}

	/**
	 * This swaps in the caller's own list object, so later clear or addItem calls modify that list
	 * as well.
	 */
	public void setData(ArrayList<HomePageItem> mArrayList) {
		this.mArrayList = mArrayList;
	}

	@Override
	public int getCount() {
		return this.mArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift when rows are added or removed ahead of a
		// row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;

		// Inflation and the many findViewById lookups happen only for a new view; a recycled view
		// reuses the holder kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fragment_homepage_item, null);
			// 单个
			viewHolder.mTypeLayout1 = (LinearLayout) convertView
					.findViewById(R.id.item_type1);
			viewHolder.mTypeLayout2 = (LinearLayout) convertView
					.findViewById(R.id.item_type2);
			viewHolder.mImage1 = (ImageView) convertView
					.findViewById(R.id.productimage);
			viewHolder.mNameText1 = (TextView) convertView
					.findViewById(R.id.productname);
			viewHolder.mWeight = (TextView) convertView
					.findViewById(R.id.productweight);
			viewHolder.mPriceText1 = (TextView) convertView
					.findViewById(R.id.productprice);
			viewHolder.mOldPriceText1 = (TextView) convertView
					.findViewById(R.id.productoldprice);
			viewHolder.oldxh1 = (TextView) convertView.findViewById(R.id.oldxh);
			viewHolder.oldxBg1 = (LinearLayout) convertView.findViewById(R.id.oldxbg);
			viewHolder.mOnSaleIsTrue = (LinearLayout) convertView
					.findViewById(R.id.onsaleIsTrue);
			// 两个
			viewHolder.mImage2_1 = (ImageView) convertView
					.findViewById(R.id.image2_1);
			viewHolder.mNameText2_1 = (TextView) convertView
					.findViewById(R.id.name2_1);
			viewHolder.mWeightText2_1 = (TextView) convertView
					.findViewById(R.id.weight2_1);
			viewHolder.mPriceText2_1 = (TextView) convertView
					.findViewById(R.id.price2_1);
			viewHolder.mOldPriceText2_1 = (TextView) convertView
					.findViewById(R.id.oldprice2_1);
			viewHolder.mOnSaleIsTrueLayout2_1 = (RelativeLayout) convertView
					.findViewById(R.id.onsaleIsTrue2_1);
			viewHolder.oldxbg2_1=(LinearLayout) convertView
					.findViewById(R.id.oldxbg2_1);
			viewHolder.oldxh2_1=(TextView) convertView
					.findViewById(R.id.oldxh2_1);

			viewHolder.mImage2_2 = (ImageView) convertView
					.findViewById(R.id.image2_2);
			viewHolder.mNameText2_2 = (TextView) convertView
					.findViewById(R.id.name2_2);
			viewHolder.mWeightText2_2 = (TextView) convertView
					.findViewById(R.id.weight2_2);
			viewHolder.mPriceText2_2 = (TextView) convertView
					.findViewById(R.id.price2_2);
			viewHolder.mOldPriceText2_2 = (TextView) convertView
					.findViewById(R.id.oldprice2_2);
			viewHolder.mOnSaleIsTrueLayout2_2 = (RelativeLayout) convertView
					.findViewById(R.id.onsaleIsTrue2_2);
			viewHolder.oldxbg2_2=(LinearLayout) convertView
					.findViewById(R.id.oldxbg2_2);
			viewHolder.oldxh2_2=(TextView) convertView
					.findViewById(R.id.oldxh2_2);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The item is reassigned on every call because a recycled view carries the holder of an
		// earlier row, and onClick must act on the row now shown.
		viewHolder.item = mArrayList.get(position);
		// The item is read like a product list. Size 1 shows the single block and size 2 shows the
		// pair block. Any other size enters neither branch, leaving the visibility and texts from
		// the view's previous use.
		if (viewHolder.item.size() == 1) {
			// 单个
			viewHolder.mTypeLayout1.setVisibility(View.VISIBLE);
			viewHolder.mTypeLayout2.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(
					viewHolder.item.get(0).getImgurl(), viewHolder.mImage1,
					ImageLoaderUtil.getDisplayImageOptionsoptions());
			viewHolder.mNameText1.setText(viewHolder.item.get(0).getSkuname());
			// The single block shows getSpec here, while the pair block below shows getAvgweight
			// in the matching field.
			viewHolder.mWeight.setText(viewHolder.item.get(0).getSpec());
			// 判断是否促销
			if (viewHolder.item.get(0).getOnsale() == 1) {
				viewHolder.mOnSaleIsTrue.setVisibility(View.VISIBLE);
				viewHolder.mPriceText1.setText(viewHolder.item.get(0)
						.getSaleprice());
				viewHolder.mOldPriceText1.setText(viewHolder.item.get(0)
						.getPrice());
			} else {
				viewHolder.mOnSaleIsTrue.setVisibility(View.GONE);
				viewHolder.mPriceText1
						.setText(viewHolder.item.get(0).getPrice());
				viewHolder.mOldPriceText1.setText("0");
			}
			// The listener covers the whole single block, but in the pair block only the two
			// images get it, so only the images open the details screen there.
			viewHolder.mTypeLayout1.setOnClickListener(viewHolder);

			// 根据老价格的长度，动态设置横线的长度
			SetControlsHeightAndWidth.setHorizontalPrice(viewHolder.oldxBg1,viewHolder.oldxh1);
		} else if (viewHolder.item.size() == 2) {
			// 两个
			viewHolder.mTypeLayout1.setVisibility(View.GONE);
			viewHolder.mTypeLayout2.setVisibility(View.VISIBLE);
			// 一个合一个的赋值显示
			ImageLoader.getInstance().displayImage(
					viewHolder.item.get(0).getImgurl(),
					viewHolder.mImage2_1,
					ImageLoaderUtil.getDisplayImageOptionsoptions());
			viewHolder.mNameText2_1.setText(viewHolder.item.get(0).getSkuname());
			viewHolder.mWeightText2_1.setText(viewHolder.item.get(0).getAvgweight());
			// This applies the same on-sale rule as the single block to the first product of the
			// pair.
			if (viewHolder.item.get(0).getOnsale() == 1) {// 促销
				viewHolder.mOnSaleIsTrueLayout2_1.setVisibility(View.VISIBLE);
				viewHolder.mPriceText2_1.setText(viewHolder.item.get(0).getSaleprice());
				viewHolder.mOldPriceText2_1.setText(viewHolder.item.get(0).getPrice());

			} else {
				viewHolder.mOnSaleIsTrueLayout2_1.setVisibility(View.GONE);
				viewHolder.mPriceText2_1.setText(viewHolder.item.get(0).getPrice());
				viewHolder.mOldPriceText2_1.setText("0");
			}
			// 根据老价格的长度，动态设置横线的长度
			SetControlsHeightAndWidth.setHorizontalPrice(viewHolder.oldxbg2_1,viewHolder.oldxh2_1);
			viewHolder.mImage2_1.setOnClickListener(viewHolder);

			// The second product, item.get(1), fills the views with the 2_2 suffix; a size-2 item
			// guarantees that index exists.
			ImageLoader.getInstance().displayImage(
					viewHolder.item.get(1).getImgurl(),
					viewHolder.mImage2_2,
					ImageLoaderUtil.getDisplayImageOptionsoptions());
			viewHolder.mNameText2_2.setText(viewHolder.item.get(1).getSkuname());
			viewHolder.mWeightText2_2.setText(viewHolder.item.get(1).getAvgweight());
			if (viewHolder.item.get(1).getOnsale() == 1) {
				viewHolder.mOnSaleIsTrueLayout2_2.setVisibility(View.VISIBLE);
				viewHolder.mPriceText2_2.setText(viewHolder.item.get(1).getSaleprice());
				viewHolder.mOldPriceText2_2.setText(viewHolder.item.get(1).getPrice());
			} else {
				viewHolder.mOnSaleIsTrueLayout2_2.setVisibility(View.GONE);
				viewHolder.mPriceText2_2.setText(viewHolder.item.get(1).getPrice());
				viewHolder.mOldPriceText2_2.setText("0");
			}
			// 根据老价格的长度，动态设置横线的长度
			SetControlsHeightAndWidth.setHorizontalPrice(viewHolder.oldxbg2_2,viewHolder.oldxh2_2);
			viewHolder.mImage2_2.setOnClickListener(viewHolder);
		}
		return convertView;
	}

	/**
	 * This is a non-static inner class so that onClick can call the adapter's
	 * toGoodsDetailsActivity and use its context.
	 */
	class ViewHolder implements View.OnClickListener {
		HomePageItem item;
		private ImageView mImage2_1;
		private TextView mNameText2_1;
		private TextView mWeightText2_1;
		private TextView mPriceText2_1;
		private TextView mOldPriceText2_1;
		private RelativeLayout mOnSaleIsTrueLayout2_1;
		private ImageView mImage2_2;
		private TextView mNameText2_2;
		private TextView mWeightText2_2;
		private TextView mPriceText2_2;
		private TextView mOldPriceText2_2;
		private RelativeLayout mOnSaleIsTrueLayout2_2;
		private LinearLayout mTypeLayout1;
		private LinearLayout mTypeLayout2;
		private ImageView mImage1;
		private TextView mNameText1;
		private TextView mWeight;
		private TextView mPriceText1;
		private TextView mOldPriceText1;
		private LinearLayout mOnSaleIsTrue;
		private LinearLayout oldxBg1;
		private TextView oldxh1;
		private LinearLayout oldxbg2_1;
		private TextView oldxh2_1;
		private LinearLayout oldxbg2_2;
		private TextView oldxh2_2;

		@Override
		public void onClick(View v) {
			// The view ID picks the product index: the single block and the first image map to
			// index 0, and the second image maps to index 1. Any other ID is ignored.
			switch (v.getId()) {
			case R.id.item_type1:
				toGoodsDetailsActivity(item.get(0));
				break;

			case R.id.image2_1:
				toGoodsDetailsActivity(item.get(0));
				break;

			case R.id.image2_2:
				toGoodsDetailsActivity(item.get(1));
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 跳转到商品详情页面
	 */
	private void toGoodsDetailsActivity(ProductModel productModel) {
		// Only the product ID is passed, under the "productId" extra, so the details screen must
		// read that key. The activity is launched from the context given to the adapter's
		// constructor.
		Intent intent = new Intent(mContext, GoodsDetailsActivity.class);
		intent.putExtra("productId", productModel.getId());
		mContext.startActivity(intent);

	}

	private ArrayList<ProductModel> mItemArrayList;
	private int mType;
}
