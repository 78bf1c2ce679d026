/*
 * Backs an expandable list whose groups are brands and whose children are the products of each
 * brand, all read from the list passed in. Each child row shows the product's image, name, spec,
 * sale amount and price, and picks sale or regular pricing from the product's onsale flag. A
 * per-row holder is also the row's click listener and keeps the bound product. Tapping the image
 * opens the goods details screen, and the plus and minus buttons change that product's count in
 * the shared cart singleton. The cart's item total is pushed to the home page after each bind and
 * each cart change.
 */
package com.evvenex.u.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.activity.GoodsDetailsActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.model.BrandModel;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.SetControlsHeightAndWidth;
import com.evvenex.u.util.ToastUtils;

import java.util.ArrayList;

public class RightAdapter extends BaseExpandableListAdapter {

	/**
	 * Brand groups in display order; group positions index straight into this list, and child
	 * positions index into each brand's products.
	 */
	private ArrayList<BrandModel> mArrayList;
	private Context mContext;
	/**
	 * Shared cart instance; row counts are read from it on every bind and every click, so a
	 * redrawn row reflects cart changes made elsewhere.
	 */
	private BaseShopCart mCart = BaseShopCart.getInstance();

	public RightAdapter(Context mContext, ArrayList<BrandModel> mArrayList) {
		super();
		this.mContext = mContext;
		this.mArrayList = mArrayList;
	}

	
	@Override
	public ProductModel getChild(int groupPosition, int childPosition) {
		return mArrayList.get(groupPosition).getProduct(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * Scans from the first group and returns the first match, so with duplicate brand ids the
	 * earliest wins. An id that matches nothing also yields 0, the same result as a match at the
	 * first group. Example: ids [7, 9, 9], searching 9 gives 1, searching 4 gives 0.
	 */
	public int getGroupPositionByid(int brandId){
		for (int i = 0; i < mArrayList.size(); i++) {
			if (mArrayList.get(i).getBrandId()==brandId) {
				return i;
			}	
		}
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		ProductModel model = getChild(groupPosition, childPosition);
		// Inflate and look up views only when no recycled row is given; otherwise the holder
		// stored in the view's tag already holds them.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.merchants_right_item, null);
			// 展示
			holder.mImgIcon = (ImageView) convertView.findViewById(R.id.image);
			holder.mProductTypeImg = (TextView) convertView.findViewById(R.id.product_type);
			holder.mProductNameText = (TextView) convertView.findViewById(R.id.product_name);
			holder.mWeightText = (TextView) convertView.findViewById(R.id.weight);
			holder.mSalesText = (TextView) convertView.findViewById(R.id.sales);
			holder.mPriceText = (TextView) convertView.findViewById(R.id.price);
			holder.mSaleIsTrue=(RelativeLayout) convertView.findViewById(R.id.saleistrue);
			holder.mOriginalPriceText = (TextView) convertView.findViewById(R.id.original_price);
			holder.oldxbgLayout = (LinearLayout) convertView.findViewById(R.id.oldxbg);
			holder.mOldxhText = (TextView) convertView.findViewById(R.id.oldxh);
			// 操作
			holder.mReductionGoneLayout = (LinearLayout) convertView.findViewById(R.id.reductiongone);
			holder.mReductionImg = (ImageView) convertView.findViewById(R.id.product_reduction);
			holder.mProductNumText = (TextView) convertView.findViewById(R.id.product_num);
			holder.mProductAddImg = (ImageView) convertView.findViewById(R.id.product_add);
			holder.mIsOnsaleImage=(ImageView) convertView.findViewById(R.id.IsOnsale);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 利用 UniversalImageLoader框架加载图片
		ImageLoader.getInstance().displayImage(model.getImgurl(), holder.mImgIcon,
				ImageLoaderUtil.getDisplayImageOptionsoptions());
		holder.mProductNameText.setText(model.getSkuname());
		holder.mWeightText.setText(model.getSpec());
		holder.mSalesText.setText(model.getSaleamount() + "");
		// An onsale value of exactly 1 shows the sale price with the regular price beside it and
		// reveals the sale badge and sale block. Any other value shows the regular price in both
		// fields and hides both.
		if (model.getOnsale()==1) {
			holder.mPriceText.setText(model.getSaleprice());
			
			
			holder.mOriginalPriceText.setText(model.getPrice());
			holder.mIsOnsaleImage.setVisibility(View.VISIBLE);
			holder.mSaleIsTrue.setVisibility(View.VISIBLE);
		}else{
			holder.mPriceText.setText(model.getPrice());
			holder.mOriginalPriceText.setText(model.getPrice());
			holder.mIsOnsaleImage.setVisibility(View.GONE);
			holder.mSaleIsTrue.setVisibility(View.GONE);
		}
		

		// 该商品的数量大于0，则减号按钮可见，否则，不可见。
		if (mCart.getProductAmount(model) > 0) {
			holder.mReductionGoneLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mReductionGoneLayout.setVisibility(View.GONE);
		}

		// Recycled rows keep their old holder, so the product and listeners are set again on each
		// bind; clicks then act on the product now shown, not the one the row held before.
		holder.setmProductModel(model);
		holder.mImgIcon.setOnClickListener(holder);
		holder.mReductionImg.setOnClickListener(holder);
		holder.mProductAddImg.setOnClickListener(holder);

		holder.mProductNumText.setText(mCart.getProductAmount(model) +""); 
		// 把购物车总商品个数传入主页
		HomePageActivity.setUpDateShopCartNum(mCart.getItemAmount());
		SetControlsHeightAndWidth.setHorizontalPrice(holder.oldxbgLayout, holder.mOldxhText);
		return convertView;
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		
		return mArrayList.get(groupPosition).getSize();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return mArrayList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		
		return mArrayList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		// Group ids come from brand ids, while child ids are plain positions; hasStableIds reports
		// false.
		return mArrayList.get(groupPosition).getBrandId();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TypeViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.merchants_header_item2, null);
			holder = new TypeViewHolder();
			holder.mTypeName = (TextView) convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (TypeViewHolder) convertView.getTag();
		}
		holder.mTypeName.setText(mArrayList.get(groupPosition).getBrandName());	
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return false;
	}
	
	
	
	
	/**
	 * Inner class, so clicks use the adapter's context and cart; each holder belongs to one row
	 * view and to whichever product that view last bound.
	 */
	class ViewHolder implements View.OnClickListener {
		// 展示
		private ImageView mImgIcon;
		private TextView mProductTypeImg;
		private TextView mProductNameText;
		private TextView mWeightText;
		private TextView mSalesText;
		private TextView mPriceText;
		private RelativeLayout mSaleIsTrue;
		private TextView mOriginalPriceText;

		private LinearLayout oldxbgLayout;

		private TextView mOldxhText;
		// 操作
		private LinearLayout mReductionGoneLayout;
		private ImageView mReductionImg;
		private TextView mProductNumText;
		private ImageView mProductAddImg;
		
		private ImageView mIsOnsaleImage;
		

		private ProductModel mProductModel;

		public ProductModel getmProductModel() {
			return mProductModel;
		}

		public void setmProductModel(ProductModel mProductModel) {
			this.mProductModel = mProductModel;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.image:
				Intent mIntent = new Intent(mContext, GoodsDetailsActivity.class);
				// The details screen receives the product id under the key productId.
				mIntent.putExtra("productId", mProductModel.getId());
				mContext.startActivity(mIntent);
				break;

			case R.id.product_reduction:
				// 点击了减号按钮，在当前商品的数量基础上减1，同时读取该商品的数量，如果该商品的数量大于0，减号按钮可见，否则，不可见。
				mCart.removeProduct(mProductModel);
				mProductNumText.setText(mCart.getProductAmount(mProductModel) + "");
				// 把购物车总商品个数传入主页
				HomePageActivity.setUpDateShopCartNum(mCart.getItemAmount());
				if (mCart.getProductAmount(mProductModel) > 0) {
					mReductionGoneLayout.setVisibility(View.VISIBLE);
				} else {
					mReductionGoneLayout.setVisibility(View.GONE);
				}
				break;

			case R.id.product_add:
				// 点击了加号按钮，在当前商品的数量基础上加1，同时读取该商品的数量，如果该商品的数量大于0，减号按钮可见，否则，不可见。
				mCart.addProduct(mProductModel);
				// The label still shows the count from before the click, so equal numbers mean
				// addProduct did not raise the amount, and the limit toast appears. Example: label
				// "3" and cart still 3 after the add shows the toast; cart at 4 does not.
				if (mCart.getProductAmount(mProductModel) == Integer.valueOf(mProductNumText.getText().toString())) {
					ToastUtils.showToast(mContext, "此产品为促销产品,限购"+mProductModel.getSaleamount()+"件");
				}
				// The label is updated only after the comparison above, which needs the old value.
				mProductNumText.setText(mCart.getProductAmount(mProductModel) + "");
				// 把购物车总商品个数传入主页
				HomePageActivity.setUpDateShopCartNum(mCart.getItemAmount());
				if (mCart.getProductAmount(mProductModel) > 0) {
					mReductionGoneLayout.setVisibility(View.VISIBLE);
				} else {
					mReductionGoneLayout.setVisibility(View.GONE);
				}
				break;
			}
		}
	}
	

	
	
	/**
	 * Holds the brand name view of a group header row.
	 */
	class TypeViewHolder{
		private TextView mTypeName;
	}
}
