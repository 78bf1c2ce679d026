/*
 * A holder for one top-up package; only amount and present can be read, and the other fields are
 * write-only record data.
 */
package com.evvenex.u.model;

/**
 * 充值金额 (套餐)
 */
public class TopUp {
	private int mId;
	/**
	 * Whole currency units as an int; TopUpAdapter shows the 送 text only when the present is above
	 * 0.
	 */
	private int mAmount;// 充值金额
	private int mPresent;// 赠送金额
	private int mIsdel;
	private int mCreator;
	private String mInserttime;
	private String mUpdatetime;

	public void setId(int id) {
		this.mId = id;
	}

	public int getAmount() {
		return mAmount;
	}

	public void setAmount(int amount) {
		this.mAmount = amount;
	}

	public int getPresent() {
		return mPresent;
	}

	public void setPresent(int present) {
		this.mPresent = present;
	}

	public void setIsdel(int isdel) {
		this.mIsdel = isdel;
	}

	public void setCreator(int creator) {
		this.mCreator = creator;
	}

	public void setInserttime(String inserttime) {
		this.mInserttime = inserttime;
	}

	public void setUpdatetime(String updatetime) {
		this.mUpdatetime = updatetime;
	}
}
