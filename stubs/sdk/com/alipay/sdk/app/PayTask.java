/*
 * Stand-in for the Alipay mobile SDK (not served by any registry). Alipay itself is not rebuilt:
 * pay() is cancelled (resultStatus 6001) unless a test's own call to setPaid(true) says the user pays;
 * then the order's notify_url is told, as Alipay's server would, and resultStatus is 9000.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PayTask {
	private static boolean sPaid = false;

	/* 只由测试调用: 用户是否完成支付 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public PayTask(Activity activity) {
	}

	/* 阻塞调用,须在子线程中执行 */
	public String pay(String orderInfo) {
		if (!sPaid) {
			return "resultStatus={6001};memo={用户中途取消};result={}";
		}
		String notifyUrl = param(orderInfo, "notify_url");
		String tradeNo = param(orderInfo, "out_trade_no");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8")
					+ "&total_fee=" + param(orderInfo, "total_fee") + "&trade_status=TRADE_SUCCESS")
					.getBytes("UTF-8"));
			out.close();
			Log.i("PayTask", "stand-in: notified " + notifyUrl + " -> " + conn.getResponseCode());
		} catch (Exception e) {
			Log.e("PayTask", "stand-in: notify failed " + e);
			return "resultStatus={6002};memo={网络连接出错};result={}";
		}
		return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
	}

	/* 取订单信息中 key="value" 的值 */
	private static String param(String orderInfo, String key) {
		for (String pair : orderInfo.split("&")) {
			if (pair.startsWith(key + "=")) {
				return pair.substring(key.length() + 1).replace("\"", "");
			}
		}
		return "";
	}
}
