/*
 * Classifies the current connection using the active network reported by the system
 * ConnectivityManager. One method maps the connection type to a small code, and the other maps the
 * mobile subtype to a network generation code. Both read the network through getActiveNetworkInfo.
 * When there is no active network, the first returns -1 and the second returns 0.
 */
package com.evvenex.u.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络类型
 */
public class NetworkUtility {

	/**
	 * 网络类型(0代表未知,-1代表无连接,1代表Wi-Fi,2代表蓝牙,3代表移动网络)
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// An active network that exists but is not connected also counts as no connection.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return 1;
		case ConnectivityManager.TYPE_BLUETOOTH:
			return 2;
		case ConnectivityManager.TYPE_MOBILE:
			return 3;
		default:
			// Any other connection type, Ethernet for example, falls to 0.
			return 0;
		}
	}

	/**
	 * 移动网络类型(1代表2G,2代表3G,3代表4G,0代表其他)
	 */
	public static int getNetworkSubType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Unlike getNetworkType, neither connection state nor type is checked here; the subtype of
		// whichever network is active gets mapped.
		if (info == null) {
			return 0;
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 2;
		// Only LTE counts as 4G; any newer or unlisted subtype falls to the default 0.
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 3;
		default:
			return 0;
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
