/*
 * Offline prompt screen that checks connectivity every 5 seconds from a Timer thread, starting at
 * once, through NetworkPollTask, with NetworkHandler kept for posting back to the UI thread.
 * isNetworkConnected counts the device as online if either the mobile or the Wi-Fi network is
 * connected, and it saves that result in shared preferences. The timer is cancelled in onDestroy,
 * and the Back key exits the whole app.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.evvenex.u.R;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BeanActivity;

import java.util.Timer;
import java.util.TimerTask;

public class NetWorkPromptActivity extends Activity {
	Context context;
	/**
	 * A daemon timer, so its thread does not keep the process alive by itself.
	 */
	private Timer pollTimer = new Timer(true);
	/**
	 * Created while the activity is being built on the main thread, so its messages are handled
	 * there.
	 */
	Handler handler = new NetworkHandler(this);
	private TimerTask pollTask = new NetworkPollTask(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_network_prompt);
		BeanActivity.getInstance().addActivity(this); // 添加Activity列表
		context = NetWorkPromptActivity.this;
		findViewById(R.id.back_image).setOnClickListener(
				new PromptBackListener(this));
		findViewById(R.id.setting_network_layout).setOnClickListener(
				new SettingsClickListener(this));
		// 每5秒检查一次网络
		pollTimer.schedule(pollTask, 0L, 5000L);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopPolling();
	}

	/**
	 * Also stores the result in prefs, so other code can read the last known network state.
	 */
	final boolean isNetworkConnected() {
		BaseSharedPreferences prefs = new BaseSharedPreferences(context);
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = manager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// getNetworkInfo can return null for a network type the device lacks, hence the null
		// checks.
		boolean ok = (mobile != null && mobile.isConnected())
				|| (wifi != null && wifi.isConnected()) ? true : false;
		prefs.setNetworkAvailable(ok);
		return ok;
	}

	/**
	 * Nulls both fields after cancelling them, so a second call does nothing.
	 */
	private void stopPolling() {
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back exits the whole app instead of only closing this screen; the method returns false
		// in every case.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 点返回键，退出程序
			BeanActivity.getInstance().exitApp(context);
		}
		return false;
	}
}
