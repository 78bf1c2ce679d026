/*
 * Opens BookingDetailsActivity for the tapped presale product, passing the product's id under the
 * ProductId extra.
 */
package com.evvenex.u.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.evvenex.u.activity.BookingDetailsActivity;

/**
 * 点击预售商品: 打开商品详情 (底部空白行除外)
 */
public class ProductItemClickListener implements AdapterView.OnItemClickListener {
	private BookingFragment mFragment;

	public ProductItemClickListener(BookingFragment fragment) {
		mFragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Example: with 5 products, a tap at position 5 or later does nothing.
		if (position < mFragment.products.size()) {
			mFragment.startActivity(new Intent(mFragment.context, BookingDetailsActivity.class)
					.putExtra("ProductId", mFragment.products.get(position).getId()));
		}
	}
}
