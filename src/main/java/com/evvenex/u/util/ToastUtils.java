/*
 * Shows a short-duration toast with the given text.
 */
package com.evvenex.u.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	// 显示短时间的toast
	public static void showToast(Context mContext, String prompt) {
		Toast.makeText(mContext, prompt, Toast.LENGTH_SHORT).show();
	}
}
