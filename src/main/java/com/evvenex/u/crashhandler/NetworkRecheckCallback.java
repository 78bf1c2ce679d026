/*
 * A Handler that checks, on any message, whether the mobile or Wi-Fi network is connected. If
 * neither is, it opens NetWorkPromptActivity. The check runs on the thread whose looper the
 * handler was created on. That lets a background NetworkRecheckTask trigger the UI step through
 * sendEmptyMessage.
 */
package com.evvenex.u.crashhandler;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.evvenex.u.activity.NetWorkPromptActivity;

/**
 * 再次检查网络: 仍然不可用则打开网络提示页面
 */
public class NetworkRecheckCallback extends Handler {
	private Context mContext;

	public NetworkRecheckCallback(ConnectionChangeReceiver receiver,
			Context context) {
		mContext = context;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// One connected network is enough; a null NetworkInfo counts as not connected.
		if (!((mobile != null && mobile.isConnected()) || (wifi != null && wifi
				.isConnected()))) {
			Intent intent = new Intent(mContext, NetWorkPromptActivity.class);
			// Starting an activity from a context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
