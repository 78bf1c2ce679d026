/*
 * A holder for one coupon: id, type, title, threshold, discount and a validity window whose start
 * and expiry are strings. User id and status can be set but not read back.
 */
package com.evvenex.u.model;

/**
 * 红包(优惠券)
 */
public class RedPackageModel {
	private int mId;
	private int mUserId;
	private int mType;
	private int mStatus;
	private String mTitle;
	/**
	 * Whole units as an int, for example a limit of 100 with a discount of 10; this class does no
	 * check against an order total.
	 */
	private int mLimit; // 满多少元可用
	private int mDiscount; // 优惠金额
	/**
	 * Start and expiry are kept as raw strings; this class does no date parsing or comparison.
	 */
	private String mStart;
	private String mExpired;

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public void setUserId(int userId) {
		this.mUserId = userId;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getLimit() {
		return mLimit;
	}

	public void setLimit(int limit) {
		this.mLimit = limit;
	}

	public int getDiscount() {
		return mDiscount;
	}

	public void setDiscount(int discount) {
		this.mDiscount = discount;
	}

	public String getStart() {
		return mStart;
	}

	public void setStart(String start) {
		this.mStart = start;
	}

	public String getExpired() {
		return mExpired;
	}

	public void setExpired(String expired) {
		this.mExpired = expired;
	}
}
