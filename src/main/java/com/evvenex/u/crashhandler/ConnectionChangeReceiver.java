/*
 * On each broadcast it receives, it checks whether the mobile or Wi-Fi network is connected and
 * saves the result in shared preferences. When the device is offline, it also shows a toast for
 * 2000 ms and starts NetworkRecheckTask on a new thread with a NetworkRecheckCallback.
 */
package com.evvenex.u.crashhandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ToastUtil;

/**
 * 监听网络状态
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseSharedPreferences prefs = new BaseSharedPreferences(context);

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Uses the same rule as NetWorkPromptActivity.isNetworkConnected: online if either network
		// type is connected, with null meaning that type is not present.
		boolean ok = (mobile != null && mobile.isConnected())
				|| (wifi != null && wifi.isConnected()) ? true : false;
		prefs.setNetworkAvailable(ok);
		// Nothing more happens when online; only the saved flag is updated.
		if (!ok) {
			ToastUtil.showForDuration(context, "网络不可用，请检查网络连接...", 2000L);
			NetworkRecheckCallback callback = new NetworkRecheckCallback(this,
					context);
			NetworkRecheckTask task = new NetworkRecheckTask(this, callback);
			new Thread(task).start();
		}
	}
}
