/*
 * Holds one process-wide cash-back amount for presale orders as a string, set through the shared
 * instance.
 */
package com.evvenex.u.util;

/**
 * 预售订单的返现金额
 */
public class CashBackManager {
	private static CashBackManager instance = new CashBackManager();
	private String mCashBack;

	public static CashBackManager getInstance() {
		return instance;
	}

	public void setCashBack(String cashBack) {
		mCashBack = cashBack;
	}
}
