/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk, not served by any registry). WeChat itself is not rebuilt:
 * - installed when the phone has the package com.tencent.mm;
 * - a share request goes nowhere, and says so;
 * - a payment is cancelled (errCode -2) unless a test's own call to setPaid(true) says the user pays; then the
 *   merchant's notify address (PayReq.extData) is told, as WeChat's server would, before the answer returns;
 * - the answer returns to the app as WeChat does: it starts <package>.wxapi.WXPayEntryActivity, whose
 *   handleIntent hands it to the activity.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class WXAPIFactory {
	private static boolean sPaid = false;

	/* 只由测试调用: 用户是否完成支付 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return isWXAppInstalled();
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					Log.i("WXAPI", "stand-in: share request " + req.transaction + " goes nowhere");
					return false;
				}
				final PayReq pay = (PayReq) req;
				final boolean paid = sPaid;
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							notifyMerchant(pay.extData, pay.prepayId);
						}
						Intent intent = new Intent();
						intent.setComponent(new ComponentName(context.getPackageName(),
								context.getPackageName() + ".wxapi.WXPayEntryActivity"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("_wxapi_baseresp_errcode", paid ? 0 : -2);
						intent.putExtra("_wxapi_payresp_prepayid", pay.prepayId);
						context.startActivity(intent);
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra("_wxapi_baseresp_errcode")) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
				resp.prepayId = intent.getStringExtra("_wxapi_payresp_prepayid");
				handler.onResp(resp);
				return true;
			}
		};
	}

	/* 通知商户服务器: 交易已支付 */
	static void notifyMerchant(String notifyUrl, String tradeNo) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(("out_trade_no=" + URLEncoder.encode(tradeNo, "UTF-8") + "&trade_status=TRADE_SUCCESS")
					.getBytes("UTF-8"));
			out.close();
			Log.i("WXAPI", "stand-in: notified " + notifyUrl + " -> " + conn.getResponseCode());
		} catch (Exception e) {
			Log.e("WXAPI", "stand-in: notify failed " + e);
		}
	}
}
