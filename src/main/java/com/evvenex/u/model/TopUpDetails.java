/*
 * A holder for one balance-history entry. TopUpDetailsAdapter reads the type, title, order code
 * and insert time. It also reads either the expenditure, for payments, or the amount and present,
 * for top-ups. The ids, status, paid flag, transaction id and update time are only stored.
 */
package com.evvenex.u.model;

/**
 * 余额明细: 充值 (type 1) 或支付 (type 2)
 */
public class TopUpDetails {
	private int mId;
	private int mUserid;
	private String mTitle;
	private int mType;
	/**
	 * A float, unlike amount and present, so the adapter prints it in Java float form, for example
	 * 12.5 or 3.0.
	 */
	private float mExpenditure;// 支出
	private int mReferid;
	private int mStatus;
	private int mHas_paid;
	private String mTransactionid;
	private String mInserttime;
	private String mUpdatetime;
	/**
	 * Amount and present are strings shown exactly as received, so their format is whatever the
	 * server sent.
	 */
	private String mAmount;// 充值金额
	private String mPresent;// 赠送金额
	private String mOrdercode;

	public void setId(int id) {
		this.mId = id;
	}

	public void setUserid(int userid) {
		this.mUserid = userid;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public float getExpenditure() {
		return mExpenditure;
	}

	public void setExpenditure(float expenditure) {
		this.mExpenditure = expenditure;
	}

	public void setReferid(int referid) {
		this.mReferid = referid;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public void setHas_paid(int has_paid) {
		this.mHas_paid = has_paid;
	}

	public void setTransactionid(String transactionid) {
		this.mTransactionid = transactionid;
	}

	public String getInserttime() {
		return mInserttime;
	}

	public void setInserttime(String inserttime) {
		this.mInserttime = inserttime;
	}

	public void setUpdatetime(String updatetime) {
		this.mUpdatetime = updatetime;
	}

	public String getAmount() {
		return mAmount;
	}

	public void setAmount(String amount) {
		this.mAmount = amount;
	}

	public String getPresent() {
		return mPresent;
	}

	public void setPresent(String present) {
		this.mPresent = present;
	}

	public String getOrdercode() {
		return mOrdercode;
	}

	public void setOrdercode(String ordercode) {
		this.mOrdercode = ordercode;
	}
}
