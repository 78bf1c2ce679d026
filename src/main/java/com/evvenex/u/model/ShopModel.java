/*
 * Holds one shop record: identity and display text, service switches, delivery thresholds and
 * costs, rating and sales count, and discount or gift terms. Each field is read and written
 * through a plain accessor with no validation. Ints are 0, the float score is 0.0 and strings are
 * null until set.
 */
package com.evvenex.u.model;

public class ShopModel {
	private int mId;// 店铺id
	private String mContact;// 联系人
	private String mLogo;// 店铺logo
	private int mType;// 店铺类型
	private String mBanner;// 店铺banner
	/**
	 * The service switches are ints, so any value is stored; the class does not limit them to two
	 * states.
	 */
	private int mPayonline;// 在线支付是否开通
	private int mPayondelivery;// 货到付款是否开通
	private int mSamedaydelivery;// 当日达是否开通
	private String mShop_name;// 店铺名称
	private String mShop_desc;// 店铺展示文字
	/**
	 * The score is a float, so a value like 4.5 keeps its fraction, unlike the int counts and
	 * amounts.
	 */
	private float mScore;// 好评度
	private int mOrder_count;// 总销量
	/**
	 * Minimum order, free-delivery level, delivery fee and delivery time are whole ints, so
	 * fractional amounts cannot be stored in them.
	 */
	private int mMin_order;// 起送金额
	private int mFree_delivery;// 免费配送金额
	private int mDelivery_cost;// 配送费
	private int mDelivery_time;// 配送时间
	/**
	 * Discount and gift limits and values are strings, whereas the delivery amounts above are
	 * ints, so comparing them needs parsing.
	 */
	private String mDiscount_limit;// 折扣限额
	private String mDiscount;// 折扣
	private String mGift_limit;// 赠送限额
	private String mGift;// 赠送文字
	/**
	 * mOnsale and mIsopen are int flags stored without checks.
	 */
	private int mOnsale;// 是否优惠店铺
	private int mIsopen;// 是否营业
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	}
	public String getContact() {
		return mContact;
	}
	public void setContact(String contact) {
		this.mContact = contact;
	}
	public String getLogo() {
		return mLogo;
	}
	public void setLogo(String logo) {
		this.mLogo = logo;
	}
	/**
	 * The type is an int code; this class defines no allowed values.
	 */
	public int getType() {
		return mType;
	}
	public void setType(int type) {
		this.mType = type;
	}
	public String getBanner() {
		return mBanner;
	}
	public void setBanner(String banner) {
		this.mBanner = banner;
	}
	public int getPayonline() {
		return mPayonline;
	}
	public void setPayonline(int payonline) {
		this.mPayonline = payonline;
	}
	public int getPayondelivery() {
		return mPayondelivery;
	}
	public void setPayondelivery(int payondelivery) {
		this.mPayondelivery = payondelivery;
	}
	public int getSamedaydelivery() {
		return mSamedaydelivery;
	}
	public void setSamedaydelivery(int samedaydelivery) {
		this.mSamedaydelivery = samedaydelivery;
	}
	public String getShop_name() {
		return mShop_name;
	}
	public void setShop_name(String shop_name) {
		this.mShop_name = shop_name;
	}
	public String getShop_desc() {
		return mShop_desc;
	}
	public void setShop_desc(String shop_desc) {
		this.mShop_desc = shop_desc;
	}
	public float getScore() {
		return mScore;
	}
	/**
	 * Stores any float, including a negative value or NaN; no bounds are applied.
	 */
	public void setScore(float score) {
		this.mScore = score;
	}
	public int getOrder_count() {
		return mOrder_count;
	}
	/**
	 * The total sales count is an int, and this setter replaces it rather than adding to it.
	 */
	public void setOrder_count(int order_count) {
		this.mOrder_count = order_count;
	}
	public int getMin_order() {
		return mMin_order;
	}
	public void setMin_order(int min_order) {
		this.mMin_order = min_order;
	}
	public int getFree_delivery() {
		return mFree_delivery;
	}
	public void setFree_delivery(int free_delivery) {
		this.mFree_delivery = free_delivery;
	}
	public int getDelivery_cost() {
		return mDelivery_cost;
	}
	public void setDelivery_cost(int delivery_cost) {
		this.mDelivery_cost = delivery_cost;
	}
	public int getDelivery_time() {
		return mDelivery_time;
	}
	public void setDelivery_time(int delivery_time) {
		this.mDelivery_time = delivery_time;
	}
	public String getDiscount_limit() {
		return mDiscount_limit;
	}
	public void setDiscount_limit(String discount_limit) {
		this.mDiscount_limit = discount_limit;
	}
	public String getDiscount() {
		return mDiscount;
	}
	public void setDiscount(String discount) {
		this.mDiscount = discount;
	}
	public String getGift_limit() {
		return mGift_limit;
	}
	public void setGift_limit(String gift_limit) {
		this.mGift_limit = gift_limit;
	}
	public String getGift() {
		return mGift;
	}
	public void setGift(String gift) {
		this.mGift = gift;
	}
	public int getOnsale() {
		return mOnsale;
	}
	public void setOnsale(int onsale) {
		this.mOnsale = onsale;
	}
	public int getIsopen() {
		return mIsopen;
	}
	public void setIsopen(int isopen) {
		this.mIsopen = isopen;
	}
	
}
