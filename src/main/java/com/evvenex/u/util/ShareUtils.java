/*
 * Checks whether the WeChat client is installed by creating a WeChat API object for the app id
 * defined in PayWX and asking it.
 */
package com.evvenex.u.util;

import android.content.Context;

import com.evvenex.u.wx.PayWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信相关
 */
public class ShareUtils {

	// 是否安装了微信客户端
	public static boolean isWeChatInstalled(Context context) {
		return WXAPIFactory.createWXAPI(context, PayWX.APP_ID).isWXAppInstalled();
	}
}
