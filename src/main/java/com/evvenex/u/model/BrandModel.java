/*
 * Keeps a brand's id, name and an insertion-ordered product list, read back by index through
 * getProduct for indexes below getSize.
 */
package com.evvenex.u.model;

import java.util.ArrayList;

public class BrandModel {
	private int mBrandId;
	private String mBrandName;
	private ArrayList<ProductModel> mProductList;
	public BrandModel(int BrandId, String BrandName){
		 mBrandId = BrandId;
		 mBrandName = BrandName;
		 mProductList = new ArrayList<ProductModel>();
	}
	public int getBrandId(){
		return mBrandId;
	}
	public String getBrandName(){
		return mBrandName;
	}
	public void addProduct(ProductModel pModel){
		mProductList.add(pModel);
	}
	public void removeProduct(ProductModel pModel){
		// Drops only the first entry equal to pModel, which for ProductModel means the same
		// object, since Object's equals applies; a product not in the list is ignored.
		mProductList.remove(pModel);
	}
	public ProductModel getProduct(int index){
		return mProductList.get(index);
	}
	public int getSize(){
		return mProductList.size();
	}
	public void clear(){
		mProductList.clear();
	}
}
