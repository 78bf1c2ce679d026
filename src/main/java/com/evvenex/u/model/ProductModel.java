/*
 * Holds one product record with ids, names, prices, a sale window and presale details, each stored
 * as given through plain accessors. Prices, weights and dates are strings, while the ids, the
 * on-sale flag and the sale amount are ints. BrandModel and HomePageItem keep these objects in
 * lists, and since Object's equals applies, they match products by identity.
 */
package com.evvenex.u.model;

public class ProductModel {
	private int mId;
	private int mSkuid;
	private String mSkuname;
	/**
	 * Price and sale price are text, so a caller must parse them before comparing or summing.
	 */
	private String mPrice;
	/**
	 * Brand id and name are stored on each product; nothing here keeps them in step with the
	 * BrandModel list that holds the product.
	 */
	private int mBrandid;
	private String mBrandName;
	private String mAvgWeight;
	private String mAvgnum;
	private String mAvgPrice;
	private String mSpec;
	private String mRemark;
	private String mImgurl;
	private String mFirstCode;
	/**
	 * mOnsale is an int with no range enforced; any value given to setOnsale is stored.
	 */
	private int mOnsale;
	private String mSalePrice;
	private int mSaleaMount;
	/**
	 * Sale start and expiry are strings; nothing here checks that the start comes before the
	 * expiry.
	 */
	private String mSaleStart;
	private String mSaleexpired;
	private String mRef;
	private int mClientid;

	/**
	 * mRef and mClientid stay null and 0 until their setters run.
	 */
	public String getRef() {
		return mRef;
	}
	public void setRef(String mRef) {
		this.mRef = mRef;
	}
	public int getClientid() {
		return mClientid;
	}
	public void setClientid(int mClientid) {
		this.mClientid = mClientid;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getSkuid() {
		return mSkuid;
	}

	public void setSkuid(int skuid) {
		this.mSkuid = skuid;
	}

	public String getSkuname() {
		return mSkuname;
	}

	public void setSkuname(String skuname) {
		this.mSkuname = skuname;
	}

	public String getPrice() {
		return mPrice;
	}

	public void setPrice(String price) {
		this.mPrice = price;
	}

	public int getBrandid() {
		return mBrandid;
	}

	public void setBrandid(int brandid) {
		this.mBrandid = brandid;
	}

	public String getBrandname() {
		return mBrandName;
	}

	public void setBrandname(String brandname) {
		this.mBrandName = brandname;
	}

	public String getAvgweight() {
		return mAvgWeight;
	}

	public void setAvgweight(String avgweight) {
		this.mAvgWeight = avgweight;
	}

	public String getAvgnum() {
		return mAvgnum;
	}

	public void setAvgnum(String avgnum) {
		this.mAvgnum = avgnum;
	}

	public String getAvgprice() {
		return mAvgPrice;
	}

	public void setAvgprice(String avgprice) {
		this.mAvgPrice = avgprice;
	}

	public String getSpec() {
		return mSpec;
	}

	public void setSpec(String spec) {
		this.mSpec = spec;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public String getImgurl() {
		return mImgurl;
	}

	public void setImgurl(String imgurl) {
		this.mImgurl = imgurl;
	}

	/**
	 * The first code is stored as given, with no case or length rule applied.
	 */
	public String getFirstcode() {
		return mFirstCode;
	}

	public void setFirstcode(String firstcode) {
		this.mFirstCode = firstcode;
	}

	public int getOnsale() {
		return mOnsale;
	}

	public void setOnsale(int onsale) {
		this.mOnsale = onsale;
	}

	public String getSaleprice() {
		return mSalePrice;
	}

	public void setSaleprice(String saleprice) {
		this.mSalePrice = saleprice;
	}

	public int getSaleamount() {
		// The sale amount is an int, unlike the string price fields.
		return mSaleaMount;
	}

	public void setSaleamount(int saleamount) {
		this.mSaleaMount = saleamount;
	}

	public String getSalestart() {
		return mSaleStart;
	}

	public void setSalestart(String salestart) {
		this.mSaleStart = salestart;
	}

	public String getSaleexpired() {
		return mSaleexpired;
	}

	public void setSaleexpired(String saleexpired) {
		this.mSaleexpired = saleexpired;
	}


	/* 预售商品 */
	private String mFeature;// 特点
	/**
	 * Days before shipping and the sold count are text, not numbers.
	 */
	private String mDealydelierydays;// 几天后发货
	private String mSelledNum;// 已出售
	private String mCashBack;// 返现
	/**
	 * These four fields have setters only; no method in this class returns their values.
	 */
	private String mSalesataus;
	private String mFoodtechnology;
	private String mStoragemethod;
	private String mPackagegrade;

	public String getFeature() {
		return mFeature;
	}

	public void setFeature(String feature) {
		this.mFeature = feature;
	}

	public String getDealydelierydays() {
		return mDealydelierydays;
	}

	public void setDealydelierydays(String dealydelierydays) {
		this.mDealydelierydays = dealydelierydays;
	}

	public String getSelledNum() {
		return mSelledNum;
	}

	public void setSelledNum(String selledNum) {
		this.mSelledNum = selledNum;
	}

	/**
	 * Shares its name with OrderModel.getCashBack but reads a separate field on the product.
	 */
	public String getCashBack() {
		return mCashBack;
	}

	public void setCashBack(String cashBack) {
		this.mCashBack = cashBack;
	}

	public void setSalesataus(String salesataus) {
		this.mSalesataus = salesataus;
	}

	public void setFoodtechnology(String foodtechnology) {
		this.mFoodtechnology = foodtechnology;
	}

	public void setStoragemethod(String storagemethod) {
		this.mStoragemethod = storagemethod;
	}

	public void setPackagegrade(String packagegrade) {
		this.mPackagegrade = packagegrade;
	}
}
