/*
 * Builds each server endpoint URL by appending an operation name to the base address taken from
 * Rest.SERVER, so changing that base moves all of them together. The constants are grouped by
 * feature: delivery addresses, regions, vouchers, points gifts, presale orders, balance and
 * top-up, presale goods and messages. Every value is a plain string, and the caller chooses how to
 * send the request.
 */
package com.evvenex.u.util;

import com.evvenex.u.http.Rest;

/**
 * 服务器接口地址 (与 Rest 同一服务器设置)
 */
public class Constant {
	/** 服务器地址 */
	public static final String SERVER = Rest.SERVER;

	/** 收货地址: 全部、新增、修改、删除 */
	public static final String M_GETALLADDR = SERVER + "GetAllAddr";
	public static final String M_ADDADDR = SERVER + "AddAddr";
	public static final String M_EDITADDR = SERVER + "EditAddr";
	public static final String M_DELADDR = SERVER + "DelAddr";
	/** 省、市、区 */
	public static final String M_GETREGION = SERVER + "GetRegion";
	/** 代金券 */
	public static final String M_GETVOUCHER = SERVER + "GetVoucher";
	/** 积分礼品、积分兑换 */
	public static final String M_GETALLGIFT = SERVER + "GetAllGift";
	public static final String M_GETIGOODSFORIMPOINTS = SERVER + "GetGoodsForPoints";
	/** 预售订单: 详情、更新收货与支付信息、余额支付 */
	public static final String M_ORDER_DETAIL = SERVER + "OrderDetail";
	public static final String M_DELIVEYINFACEWRX = SERVER + "DeliveyInfaceWrx";
	public static final String M_CB_USERBALANCEPAY = SERVER + "CbUserBalancePay";
	/** 余额、充值金额、充值 (prepay)、充值结果、余额明细 */
	public static final String M_GETBALANCE = SERVER + "GetBalance";
	public static final String M_GETTOPUPLIST = SERVER + "GetTopUpList";
	/**
	 * Top-up returns the prepay transaction that is later handed to the WeChat payment flow, and
	 * TopUpQuery is called afterwards to check how that top-up ended.
	 */
	public static final String M_TOPUP = SERVER + "TopUp";
	public static final String M_TOPUPQUERY = SERVER + "TopUpQuery";
	public static final String M_GETBALANCEDETAILS = SERVER + "GetBalanceDetails";
	/** 预售商品: 列表、详情、预约下单 */
	public static final String M_PRESELL_LIST = SERVER + "GetPresellList";
	public static final String M_PRESELL_DETAIL = SERVER + "GetPresellDetail";
	public static final String M_PRESELL_ORDER = SERVER + "PresellOrder";
	/** 消息 */
	public static final String M_GETMESSAGE = SERVER + "GetMessage";
}
