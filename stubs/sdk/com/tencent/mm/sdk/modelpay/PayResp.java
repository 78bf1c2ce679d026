/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry): the answer to a payment.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	public static final int TYPE = 5;
	public String prepayId;

	@Override
	public int getType() {
		return TYPE;
	}
}
