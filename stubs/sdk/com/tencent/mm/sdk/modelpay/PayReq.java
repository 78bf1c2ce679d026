/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): a payment request.
 * extData carries the merchant's notify address, which the stand-in calls when the payment is made.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
	public String extData;
}
