/*
 * Keeps one process-wide cart as two parallel lists, products and their counts, where index i of
 * each list describes the same line item. Items are matched by skuid alone, so two ProductModel
 * objects with the same skuid share one line. addProduct and removeProduct step a count by one and
 * keep both lists in step, and getTotal reads them together to price the cart.
 */
package com.evvenex.u.util;

import com.evvenex.u.model.ProductModel;

import java.util.ArrayList;

/**
 * 购物车(单例),按skuid区分商品
 */
public class BaseShopCart {
	private static BaseShopCart mInstance;
	/**
	 * Parallel to mAmounts: every add and remove touches both lists at the same index, so their
	 * sizes always match.
	 */
	private ArrayList<ProductModel> mProducts = new ArrayList<ProductModel>();
	private ArrayList<Integer> mAmounts = new ArrayList<Integer>();

	public static synchronized BaseShopCart getInstance() {
		if (mInstance == null) {
			mInstance = new BaseShopCart();
		}
		return mInstance;
	}

	/* 商品种类数 */
	public int getItemAmount() {
		return mProducts.size();
	}

	public ProductModel getItem(int position) {
		return mProducts.get(position);
	}

	/**
	 * Linear search comparing skuid with ==; -1 means the product is absent, which callers treat
	 * as a count of 0.
	 */
	private int indexOf(ProductModel product) {
		for (int i = 0; i < mProducts.size(); i++) {
			if (mProducts.get(i).getSkuid() == product.getSkuid()) {
				return i;
			}
		}
		return -1;
	}

	/* 某商品的数量 */
	public int getProductAmount(ProductModel product) {
		int index = indexOf(product);
		return index < 0 ? 0 : mAmounts.get(index);
	}

	/* 加一件,促销商品不超过限购数量 */
	public void addProduct(ProductModel product) {
		int index = indexOf(product);
		int amount = index < 0 ? 0 : mAmounts.get(index);
		// A promotional item (onsale == 1) stops at its sale amount: with saleamount 2 and 2
		// already in the cart, the call does nothing.
		if (product.getOnsale() == 1 && amount >= product.getSaleamount()) {
			return;
		}
		if (index < 0) {
			mProducts.add(product);
			mAmounts.add(1);
		} else {
			mAmounts.set(index, amount + 1);
		}
	}

	/* 减一件,为0时移除 */
	public void removeProduct(ProductModel product) {
		int index = indexOf(product);
		if (index < 0) {
			return;
		}
		int amount = mAmounts.get(index) - 1;
		// Removing the last unit drops the line from both lists, so no entry with count 0 stays
		// behind.
		if (amount <= 0) {
			mProducts.remove(index);
			mAmounts.remove(index);
		} else {
			mAmounts.set(index, amount);
		}
	}

	/* 总价,促销商品按促销价 */
	public double getTotal() {
		double total = 0;
		for (int i = 0; i < mProducts.size(); i++) {
			ProductModel product = mProducts.get(i);
			String price = product.getOnsale() == 1 ? product.getSaleprice()
					: product.getPrice();
			// Prices are strings parsed here, e.g. saleprice "9.5" with count 2 adds 19.0; a
			// non-numeric string makes Double.valueOf throw.
			total += Double.valueOf(price) * mAmounts.get(i);
		}
		return total;
	}

	public void clear() {
		mProducts.clear();
		mAmounts.clear();
	}
}
