/*
 * A holder for one payment method from the server. PaymentTypeAdapter reads the value, title,
 * checked flag and message. The image, check-image status and balance are only stored.
 */
package com.evvenex.u.model;

/**
 * 支付方式: 1 货到付款, 2 微信, 3 支付宝, 4 余额
 */
public class PayType {
	private int mValue;
	private String mTitle;
	/**
	 * PaymentTypeAdapter uses this flag only until the user taps a row.
	 */
	private int mChecked;// 1 为默认选中
	private String mImg;
	private String mMsg;
	private String mCheckImgStatus;
	/**
	 * Kept as a string; the balance the adapter shows comes from its own setBalance, not from
	 * here.
	 */
	private String mBalance;

	public int getValue() {
		return mValue;
	}

	public void setValue(int value) {
		this.mValue = value;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public int getChecked() {
		return mChecked;
	}

	public void setChecked(int checked) {
		this.mChecked = checked;
	}

	public void setImg(String img) {
		this.mImg = img;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		this.mMsg = msg;
	}

	public void setCheckImgStatus(String checkImgStatus) {
		this.mCheckImgStatus = checkImgStatus;
	}

	public void setBalance(String balance) {
		this.mBalance = balance;
	}
}
