/*
 * Plain data holder for a points gift record: int counts and flags, plus start and end times kept
 * as strings. Each field has a getter and setter that store the value as given, with no checks or
 * parsing. The time formats are whatever the caller supplies, and nothing links the gift claim
 * window to the gift period.
 */
package com.evvenex.u.model;

/**
 * 积分
 */
public class Integral {
	/** 编号 */
	private int id;

	/** 积分赠送类型 */
	private int gift_type;

	/** 积分数量 */
	private int gift_credit;

	/** 赠送份数 */
	private int gift;

	/** 赠送标题 */
	private String gift_title;

	/** 限时赠送数量 */
	private int gift_limit;

	/** 领取开始时间 */
	private String gift_starttime;

	/** 领取截止时间 */
	private String gift_expired;

	/** 赠送开始时间 */
	private String starttime;

	/** 赠送结束时间 */
	private String expired;

	/** 是否删除 */
	private int isdel;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getGift_type() {
		return gift_type;
	}

	public void setGift_type(int gift_type) {
		this.gift_type = gift_type;
	}

	public int getGift_credit() {
		return gift_credit;
	}

	public void setGift_credit(int gift_credit) {
		this.gift_credit = gift_credit;
	}

	public int getGift() {
		return gift;
	}

	public void setGift(int gift) {
		this.gift = gift;
	}

	public String getGift_title() {
		return gift_title;
	}

	public void setGift_title(String gift_title) {
		this.gift_title = gift_title;
	}

	public int getGift_limit() {
		return gift_limit;
	}

	public void setGift_limit(int gift_limit) {
		this.gift_limit = gift_limit;
	}

	public String getGift_starttime() {
		return gift_starttime;
	}

	public void setGift_starttime(String gift_starttime) {
		this.gift_starttime = gift_starttime;
	}

	public String getGift_expired() {
		return gift_expired;
	}

	public void setGift_expired(String gift_expired) {
		this.gift_expired = gift_expired;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getExpired() {
		return expired;
	}

	public void setExpired(String expired) {
		this.expired = expired;
	}

	public int getIsdel() {
		return isdel;
	}

	/**
	 * Stored as given; nothing here limits it to particular values.
	 */
	public void setIsdel(int isdel) {
		this.isdel = isdel;
	}

}
