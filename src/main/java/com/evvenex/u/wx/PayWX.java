/*
 * Sends a payment request to the WeChat app for a prepay transaction the server created earlier.
 * The constructor keeps the context and the transaction id. getPayWX registers the app and fills a
 * PayReq with the app and merchant ids, the transaction id as prepayId, a random nonce, the
 * current time and an MD5 signature, then hands it to WeChat. The result comes back to
 * WXPayEntryActivity.
 */
package com.evvenex.u.wx;

import android.content.Context;

import com.evvenex.u.common.MsgDigest;
import com.evvenex.u.http.Rest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * 微信支付: 把服务器prepay得到的交易交给微信,结果由 wxapi.WXPayEntryActivity 接收
 */
public class PayWX {
	public static final String APP_ID = "YOUR_WECHAT_APP_ID"; // 微信开放平台的应用id
	private static final String PARTNER_ID = "YOUR_WECHAT_PARTNER_ID"; // 微信支付商户号
	private static final String API_KEY = "YOUR_WECHAT_API_KEY"; // 商户密钥

	private Context mContext;
	private String mTransactionId;

	// price: 订单金额(元),金额已在prepay时由服务器定下,微信请求中不再带金额
	public PayWX(Context context, String price, String transactionId) {
		this.mContext = context;
		this.mTransactionId = transactionId;
	}

	public void getPayWX() {
		IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
		// The app id is registered with WeChat before the request is sent.
		api.registerApp(APP_ID);

		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = mTransactionId;
		req.packageValue = "Sign=WXPay";
		// The nonce is the MD5 of a random number below 100000.
		req.nonceStr = MsgDigest.MD5(String.valueOf(new Random().nextInt(100000)));
		// The timestamp is in seconds, hence the division of the millisecond clock.
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		// 签名: 参数按字母顺序拼接,加商户密钥后取MD5
		req.sign = MsgDigest.MD5("appid=" + req.appId + "&noncestr=" + req.nonceStr
				+ "&package=" + req.packageValue + "&partnerid=" + req.partnerId
				+ "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp
				+ "&key=" + API_KEY).toUpperCase();
		// 商户服务器的支付通知地址
		req.extData = Rest.SERVER + "PayNotify";
		// sendReq only hands the request to the WeChat app; the outcome arrives later in
		// WXPayEntryActivity.onResp, not from this call.
		api.sendReq(req);
	}
}
