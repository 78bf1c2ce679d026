/*
 * Builds an Alipay order string from the purchase fields given to the constructor and runs the
 * SDK's blocking pay call on a worker thread. The worker stores the raw reply in mResult, then
 * posts SDK_PAY_FLAG. The handler pulls the resultStatus out of that reply and either opens the
 * success screen or shows a toast. The context must be an Activity, because getPayZFB casts it for
 * PayTask.
 */
package com.evvenex.u.zfb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.evvenex.u.activity.PaySuccessActivity;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ToastUtils;

/**
 * 支付宝支付
 */
public class PayZFB {
	private static final String PARTNER = "YOUR_ALIPAY_PARTNER"; // 合作者身份id
	private static final String SELLER = "YOUR_ALIPAY_SELLER_ID"; // 收款支付宝账号
	private static final int SDK_PAY_FLAG = 1;

	private Context mContext;
	private String mSubject, mBody, mPrice, mTradeNo;
	private String mResult; // 支付宝返回的结果

	public PayZFB(Context context, String subject, String body, String price,
			String tradeNo) {
		this.mContext = context;
		this.mSubject = subject;
		this.mBody = body;
		this.mPrice = price;
		this.mTradeNo = tradeNo;
	}

	/**
	 * With no Looper argument, this Handler binds to the looper of the thread that constructs
	 * PayZFB, so the handler's toasts and startActivity calls run on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				String resultStatus = getResultStatus(mResult);
				if ("9000".equals(resultStatus)) {
					// 支付成功; 充值的结果由余额页面查询后告知
					if (!new BaseSharedPreferences(mContext).getTransactionId().equals(mTradeNo)) {
						Intent intent = new Intent(mContext, PaySuccessActivity.class);
						mContext.startActivity(intent);
					}
				} else if ("8000".equals(resultStatus)) {
					// 等待支付宝确认
					ToastUtils.showToast(mContext, "支付结果确认中");
				} else {
					// 取消或失败,订单仍为待支付
					ToastUtils.showToast(mContext, "支付失败");
				}
				break;
			default:
				break;
			}
		}
	};

	public void getPayZFB() {
		final String orderInfo = getOrderInfo();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 调起支付宝,阻塞到支付结束
				PayTask payTask = new PayTask((Activity) mContext);
				// mResult is set before the message is posted, so the handler parses this
				// payment's reply.
				mResult = payTask.pay(orderInfo);
				mHandler.sendEmptyMessage(SDK_PAY_FLAG);
			}
		}).start();
	}

	// 订单信息: key="value" 用 & 连接
	private String getOrderInfo() {
		// Each value is wrapped in double quotes and inserted unescaped, and the pairs are joined
		// with &.
		String orderInfo = "partner=" + "\"" + PARTNER + "\"";
		orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
		orderInfo += "&out_trade_no=" + "\"" + mTradeNo + "\"";
		orderInfo += "&subject=" + "\"" + mSubject + "\"";
		orderInfo += "&body=" + "\"" + mBody + "\"";
		orderInfo += "&total_fee=" + "\"" + mPrice + "\"";
		orderInfo += "&notify_url=" + "\"" + Rest.SERVER + "PayNotify" + "\"";
		orderInfo += "&service=\"mobile.securitypay.pay\"";
		return orderInfo;
	}

	// 从 resultStatus={9000};memo={...};result={...} 中取出 resultStatus
	private static String getResultStatus(String result) {
		if (result == null) {
			return "";
		}
		// For example, the item "resultStatus={9000}" gives start 13 and end 18, so substring(14,
		// 18) returns "9000". If no item matches, the method returns "", which the handler treats
		// as a failure.
		for (String item : result.split(";")) {
			int start = item.indexOf("{");
			int end = item.lastIndexOf("}");
			if (item.startsWith("resultStatus=") && start >= 0 && end > start) {
				return item.substring(start + 1, end);
			}
		}
		return "";
	}
}
