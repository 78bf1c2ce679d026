/*
 * Wraps an insertion-ordered product list for one home page entry; get throws
 * IndexOutOfBoundsException for positions outside 0 to size() minus 1.
 */
package com.evvenex.u.model;

import java.util.ArrayList;

public class HomePageItem {
	private ArrayList<ProductModel> mArrayList;
	private int mType;
	public int HOME_PAGE_ITEM_TYPE1 = 1;
	public int HOME_PAGE_ITEM_TYPE2 = 2;
	public HomePageItem(){
		mArrayList = new ArrayList<ProductModel>();
		mType = 0;
	}
	public void add(ProductModel productModel){
		mArrayList.add(productModel);
	}
	public ProductModel get(int position){
		return mArrayList.get(position);
	}
	public int size(){
		return mArrayList.size();
	}
}
