package com.evvenex.u.activity;

/**
 * 选择了支付方式: type 为支付方式的值
 */
public interface PayTypeSelectedCallback {
	void callback(int type);
}
