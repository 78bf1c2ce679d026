package com.evvenex.u.activity;

import android.app.Application;

import com.evvenex.u.util.BaseSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	/* 是否已登录 */
	public static boolean LoginFlag = false;

	@Override
	public void onCreate() {
		super.onCreate();
		/* 恢复上次的登录状态 */
		LoginFlag = new BaseSharedPreferences(this).getLoginFlag();
		/* 初始化图片加载 */
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
