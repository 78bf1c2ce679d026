/*
 * Shows toasts of short, long or custom length. The short form goes through showToast inherited
 * from ToastUtils, and the other two call Toast directly.
 */
package com.evvenex.u.util;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil extends ToastUtils {

	// 显示短时间的toast
	public static void show(Context context, String text) {
		showToast(context, text);
	}

	// 显示长时间的toast
	public static void showLong(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	// 显示指定时长(毫秒)的toast
	public static void showForDuration(Context context, String text, long duration) {
		// The toast is shown as long and then cancelled by a delayed task after duration
		// milliseconds, so a duration beyond the long length is capped at that length.
		final Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
		// new Handler() binds to the calling thread's Looper, so this must run on a thread that
		// has one, normally the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				toast.cancel();
			}
		}, duration);
	}
}
