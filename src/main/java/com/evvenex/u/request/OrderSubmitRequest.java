/*
 * Builds the JSON param strings for the saved order's detail, update and balance-payment requests.
 * Each one starts with the user id, the token and the order id read from shared preferences, then
 * appends its own fields, and BaseJson wraps the result in braces.
 */
package com.evvenex.u.request;

import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BaseSharedPreferences;

import org.json.JSONObject;

/**
 * 预售订单的请求参数: 订单为预约时保存的订单
 */
public class OrderSubmitRequest {
	private String mUserId;
	private String mToken;

	public OrderSubmitRequest(String userId, String token) {
		mUserId = userId;
		mToken = token;
	}

	/** 用户与订单 */
	private String order() {
		// The order id is read again on every call, so it follows whichever order was saved last.
		return "userid:'" + mUserId + "',token:'" + mToken + "',orderid:'"
				+ new BaseSharedPreferences(MyApplication.instance).getOrderSharePreference() + "'";
	}

	// 订单详情
	public String getOrderDetailParams() {
		return BaseJson.wrap(order());
	}

	// 更新收货与支付信息
	public String getSubmitParams(String contact, String address, String tel, String delivery, String remark,
			String payMethod, String appointment, String orderType, String distributerId, String presellDiscount,
			String voucherId) {
		// Free-text fields go through JSONObject.quote, which adds double quotes and escapes
		// characters inside them; the other values sit between single quotes as given.
		return BaseJson.wrap(order() + ",contact:" + JSONObject.quote(contact) + ",address:" + JSONObject.quote(address)
				+ ",tel:" + JSONObject.quote(tel) + ",delivery:'" + delivery + "',remark:" + JSONObject.quote(remark)
				+ ",payMethod:'" + payMethod
				+ "',appointment:'" + appointment + "',orderType:'" + orderType + "',distributerId:'"
				+ distributerId + "',presellDiscount:'" + presellDiscount + "',voucherId:'" + voucherId + "'");
	}

	// 余额支付
	public String getBalancePayParams(String contact, String address, String tel, String delivery, String remark,
			String orderType, String appointment, float amount) {
		// The float is concatenated directly, e.g. 12.5f becomes '12.5' and 125f becomes '125.0'.
		return BaseJson.wrap(order() + ",contact:" + JSONObject.quote(contact) + ",address:" + JSONObject.quote(address)
				+ ",tel:" + JSONObject.quote(tel) + ",delivery:'" + delivery + "',remark:" + JSONObject.quote(remark)
				+ ",orderType:'" + orderType
				+ "',appointment:'" + appointment + "',amount:'" + amount + "'");
	}
}
