/*
 * Binds a flat list of products to cart rows, using the same row layout and the same sale or
 * regular price switch as the brand product list. Row counts come from the shared cart. Only the
 * plus and minus buttons get listeners here. Each click changes the cart, then rewrites the cart
 * screen's static total text, shortfall text and button visibility. The total is shown rounded
 * half up to two decimals. While the total stays below the cart screen's initial price, a
 * shortfall block replaces the settlement button.
 */
package com.evvenex.u.adapter;

import android.content.Context;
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
import com.evvenex.u.activity.ShopCartActivity;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.SetControlsHeightAndWidth;
import com.evvenex.u.util.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ShopCartAdapter extends BaseAdapter {

	/**
	 * Rows in display order; positions index straight into this list.
	 */
	private ArrayList<ProductModel> mArrayList;
	private Context mContext;
	/**
	 * Shared cart singleton; both counts and totals shown here are read back from it after each
	 * change.
	 */
	private BaseShopCart mCart = BaseShopCart.getInstance();


	public ShopCartAdapter(Context mContext, ArrayList<ProductModel> mArrayList) {
		super();
		this.mContext = mContext;
		this.mArrayList = mArrayList;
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
		// Ids are positions, so they shift whenever items are added to or removed from the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflate and find views only for a new row; a recycled row brings its holder in the tag.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.merchants_right_item, null);
			// 展示
			holder.mImgIcon = (ImageView) convertView.findViewById(R.id.image);
			holder.mProductTypeImg = (TextView) convertView.findViewById(R.id.product_type);
			holder.mProductNameText = (TextView) convertView.findViewById(R.id.product_name);
			holder.mWeightText = (TextView) convertView.findViewById(R.id.weight);
			holder.mSalesText = (TextView) convertView.findViewById(R.id.sales);
			holder.mPriceText = (TextView) convertView.findViewById(R.id.price);//售价
			holder.mSaleIsTrue=(RelativeLayout) convertView.findViewById(R.id.saleistrue);
			holder.mOriginalPriceText = (TextView) convertView.findViewById(R.id.original_price);//原价 中间有根线
			holder.oldxbgLayout = (LinearLayout) convertView.findViewById(R.id.oldxbg);
			holder.mOldxhText = (TextView) convertView.findViewById(R.id.oldxh);
			// 操作
			holder.mReductionGoneLayout = (LinearLayout) convertView.findViewById(R.id.reductiongone);
			holder.mReductionImg = (ImageView) convertView.findViewById(R.id.product_reduction);
			holder.mProductNumText = (TextView) convertView.findViewById(R.id.product_num);
			holder.mProductAddImg = (ImageView) convertView.findViewById(R.id.product_add);
			holder.mIsOnsale=(ImageView) convertView.findViewById(R.id.IsOnsale);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(mArrayList.get(position).getImgurl(), holder.mImgIcon,
				ImageLoaderUtil.getDisplayImageOptionsoptions());
		holder.mProductNameText.setText(mArrayList.get(position).getSkuname());// 名称
		holder.mWeightText.setText(mArrayList.get(position).getSpec());
		holder.mSalesText.setText(mArrayList.get(position).getSaleamount() + "");// 销量
		// Only an onsale value of exactly 1 shows the sale price and reveals the sale block and
		// badge; otherwise the regular price fills both fields and both are hidden.
		if (mArrayList.get(position).getOnsale()==1) {
			holder.mPriceText.setText(mArrayList.get(position).getSaleprice());//售价
			holder.mOriginalPriceText.setText(mArrayList.get(position).getPrice());//原价
			holder.mSaleIsTrue.setVisibility(View.VISIBLE);
			holder.mIsOnsale.setVisibility(View.VISIBLE);
		}else{
			holder.mPriceText.setText(mArrayList.get(position).getPrice());//售价
			holder.mOriginalPriceText.setText(mArrayList.get(position).getPrice());//原价
			holder.mSaleIsTrue.setVisibility(View.GONE);
			holder.mIsOnsale.setVisibility(View.GONE);
		}
		

		// 该商品的数量大于0，则减号按钮可见，否则，不可见。
		if (mCart.getProductAmount(mArrayList.get(position)) > 0) {
			holder.mReductionGoneLayout.setVisibility(View.VISIBLE);
		} else {
			holder.mReductionGoneLayout.setVisibility(View.GONE);
		}
		holder.mProductNumText.setText(mCart.getProductAmount(mArrayList.get(position)) + "");  //产品数量
		SetControlsHeightAndWidth.setHorizontalPrice(holder.oldxbgLayout, holder.mOldxhText);
		// Views are recycled, so the product is rebound and listeners reattached on every call;
		// otherwise a click would change the product the row showed earlier.
		holder.setCartModel(mArrayList.get(position));
		holder.mReductionImg.setOnClickListener(holder);
		holder.mProductAddImg.setOnClickListener(holder);
		return convertView;
	}

	/**
	 * Inner class, so clicks reach the adapter's context and cart; it also writes static views
	 * owned by the cart screen, which must exist before any click.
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
		private ImageView mIsOnsale;

		private ProductModel mCartModel;

		public ProductModel getCartModel() {
			return mCartModel;
		}

		public void setCartModel(ProductModel mCartModel) {
			this.mCartModel = mCartModel;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.product_reduction:
				// 点击了减号按钮，在当前商品的数量基础上减1，同时读取该商品的数量，如果该商品的数量大于0，减号按钮可见，否则，不可见。
				mCart.removeProduct(mCartModel);
				mProductNumText.setText(mCart.getProductAmount(mCartModel) + "");
				if (mCart.getProductAmount(mCartModel) > 0) {
					mReductionGoneLayout.setVisibility(View.VISIBLE);
				} else {
					mReductionGoneLayout.setVisibility(View.GONE);
				}

				// 已点击了减号按钮，修改特惠金额。
				BigDecimal bigDecimaSubtractionl = new BigDecimal(mCart.getTotal());
				BigDecimal bigDecimalsetScaleSubtraction = bigDecimaSubtractionl.setScale(2, BigDecimal.ROUND_HALF_UP);
				ShopCartActivity.mPriceText.setText(bigDecimalsetScaleSubtraction + "");

				// 当差额大于0的时候，差Xlayout可见，否则不可见。
				if ((ShopCartActivity.mInitialPrice - mCart.getTotal()) > 0) {
					ShopCartActivity.mPoorLayout.setVisibility(View.VISIBLE);
					ShopCartActivity.mSettlementBtn.setVisibility(View.GONE);
					double Subtraction = (ShopCartActivity.mInitialPrice - mCart.getTotal());
					BigDecimal bigDecimalSubtractionl = new BigDecimal(Subtraction);
					BigDecimal bigDecimalsetScaleSubtraction1 = bigDecimalSubtractionl.setScale(2, BigDecimal.ROUND_HALF_UP);
					ShopCartActivity.mPoorPriceText.setText(bigDecimalsetScaleSubtraction1 + "");

				} else {
					ShopCartActivity.mPoorLayout.setVisibility(View.GONE);
					ShopCartActivity.mSettlementBtn.setVisibility(View.VISIBLE);

				}

				break;

			case R.id.product_add:
				mCart.addProduct(mCartModel);
				// The label still holds the pre-click count, so an unchanged cart count after
				// addProduct means the add had no effect and the limit toast appears; e.g. label
				// "2", cart still 2.
				if (mCart.getProductAmount(mCartModel) == Integer.valueOf(mProductNumText.getText().toString())) {
					ToastUtils.showToast(mContext, "此产品为促销产品,限购"+mCartModel.getSaleamount()+"件");
				}
				// Set the label only after the comparison, which needs the old value.
				mProductNumText.setText(mCart.getProductAmount(mCartModel) + "");
				if (mCart.getProductAmount(mCartModel) > 0) {
					mReductionGoneLayout.setVisibility(View.VISIBLE);
				} else {
					mReductionGoneLayout.setVisibility(View.GONE);
				}
				// 已点击了加号按钮，修改特惠金额。
				BigDecimal bigDecimalAdd = new BigDecimal(mCart.getTotal());
				BigDecimal bigDecimalsetScaleAdd = bigDecimalAdd.setScale(2, BigDecimal.ROUND_HALF_UP);
				ShopCartActivity.mPriceText.setText(bigDecimalsetScaleAdd + "");

				if ((ShopCartActivity.mInitialPrice - mCart.getTotal()) > 0) {
					ShopCartActivity.mPoorLayout.setVisibility(View.VISIBLE);
					ShopCartActivity.mSettlementBtn.setVisibility(View.GONE);
					double Add = (ShopCartActivity.mInitialPrice - mCart.getTotal());
					BigDecimal bigDecimalAdd1 = new BigDecimal(Add);
					BigDecimal bigDecimalsetScaleAdd1 = bigDecimalAdd1.setScale(2, BigDecimal.ROUND_HALF_UP);
					ShopCartActivity.mPoorPriceText.setText(bigDecimalsetScaleAdd1 + "");
				} else {
					ShopCartActivity.mPoorLayout.setVisibility(View.GONE);
					ShopCartActivity.mSettlementBtn.setVisibility(View.VISIBLE);
				}

				break;

			}

		}
	}
}
