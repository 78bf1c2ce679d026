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
}
