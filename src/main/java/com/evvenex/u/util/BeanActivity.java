/*
 * Base FragmentActivity that keeps a static list of open activities, handles a double-press exit,
 * and watches for network changes. Each instance registers a ConnectionChangeReceiver in onCreate
 * and unregisters it in onDestroy. The activity list is static, so all instances share it,
 * including the object from getInstance. dispatchTouchEvent hides the soft keyboard when a press
 * lands outside the focused EditText.
 */
package com.evvenex.u.util;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evvenex.u.crashhandler.ConnectionChangeReceiver;
import com.evvenex.u.fragment.Fragment1;

import java.util.ArrayList;

public class BeanActivity extends FragmentActivity {
	/**
	 * Shared by all instances; addActivity, finishActivity and finishAllActivities change it.
	 */
	private static ArrayList<Activity> activities = new ArrayList<Activity>();
	private static BeanActivity instance = null;
	/**
	 * 网络改变的receiver
	 */
	private ConnectionChangeReceiver connectionReceiver;

	/**
	 * 单例 懒加载
	 */
	public static BeanActivity getInstance() {
		// Creates the object with new rather than through the framework; it is used for the list
		// and exit methods, which rely on static state.
		if (instance == null) {
			instance = new BeanActivity();
		}
		return instance;
	}

	/**
	 * 添加Activity，已存在则先移除再添加
	 */
	public void addActivity(Activity activity) {
		// Removes any earlier entry for the same activity, then appends it, so it moves to the end
		// of the list.
		if (activities.size() > 0) {
			for (int i = 0; i < activities.size(); i++) {
				if (activity == activities.get(i)) {
					activities.remove(i);
				}
			}
		}
		activities.add(activity);
	}

	/**
	 * 销毁当前activity
	 */
	public void finishActivity(Activity activity) {
		for (int i = 0; i < activities.size(); i++) {
			if (activities.get(i) == activity) {
				// Finishes only an activity that is in the list; one not in the list is left
				// running.
				activity.finish();
				activities.remove(i);
			}
		}
	}

	/**
	 * 销毁所有Activity 结束应用程序
	 */
	private void finishAllActivities() {
		for (Activity a : activities) {
			a.finish();
		}
		// Clears after the loop, because removing items during the for-each would throw
		// ConcurrentModificationException.
		activities.clear(); // 清空Activity
	}

	/**
	 * 销毁所有Activity (供子类调用)
	 */
	protected void finishAllActivitys() {
		finishAllActivities();
	}

	/**
	 * Static and starting at 0, so the first call always shows the toast.
	 */
	private static long lastExitClickTime;

	/**
	 * 退出应用程序
	 */
	public void exitApp(Context context) {
		long thisExitClickTime = System.currentTimeMillis();
		// A second press within 1000 ms exits. A press at t then t+800 exits; a second press at
		// t+1500 only shows the toast again and resets the timer.
		if (thisExitClickTime - lastExitClickTime > 1000) {
			ToastUtil.show(context, "再按一次退出程序...");
			lastExitClickTime = thisExitClickTime;
		} else {
			// 结束所有Activity
			finishAllActivities();			

			// 清除保存在手机中配置参数
			BaseSharedPreferences baseSharedPreferences = new BaseSharedPreferences(context);
			baseSharedPreferences.remove(BaseSharedPreferences.USER_ID);
			baseSharedPreferences.remove(BaseSharedPreferences.USER_TOKEN);
			baseSharedPreferences.remove(BaseSharedPreferences.USER_PHONE);
			baseSharedPreferences.remove(BaseSharedPreferences.USER_INFO);

			// 清除用户信息
			UserManager.getInstance().clear();

			// 清除fragment1的缓存引用
			Fragment1.mShopModel = null;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so each activity instance holds exactly one
		// receiver.
		registerNetworkReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterNetworkReceiver();
	}

	/**
	 * 注册网络状态监听
	 */
	public void registerNetworkReceiver() {
		Log.w("TAG", ">>>>>>>>>>>>registerReceiver()");
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		connectionReceiver = new ConnectionChangeReceiver();
		registerReceiver(connectionReceiver, filter);
	}

	/**
	 * 销毁网络状态监听
	 */
	public void unregisterNetworkReceiver() {
		unregisterReceiver(connectionReceiver);
		Log.w("TAG", ">>>>>>>>>>>>unregisterReceiver()");
	}

	// 点击空白关闭键盘
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on ACTION_DOWN. The event is still passed to super, so the touch reaches its
		// target either way.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isTouchOutsideEditText(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch falls outside its
	 * bounds. For an EditText at left 0, top 200, 300 by 50, a touch at (100, 220) is inside and
	 * (100, 300) is outside. The comparisons are strict, so a touch exactly on an edge counts as
	 * outside.
	 */
	private boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		boolean flag = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				flag = false;
			} else {
				flag = true;
			}
		}
		return flag;
	}

	private void hideKeyboard(IBinder token) {
		// A null window token skips the call.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
