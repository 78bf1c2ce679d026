/*
 * Application subclass that runs once per process before any screen: it stores itself in the
 * static instance field, restores the saved login flag into LoginFlag and initialises the shared
 * ImageLoader with its default configuration.
 */
package com.evvenex.u.activity;

import android.app.Application;

import com.evvenex.u.util.BaseSharedPreferences;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {
	/* 是否已登录 */
	public static boolean LoginFlag = false;
	/* 应用实例, 供无 Context 的 HttpUtils 读取登录信息 */
	public static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		/* 恢复上次的登录状态 */
		LoginFlag = new BaseSharedPreferences(this).getLoginFlag();
		/* 初始化图片加载 */
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}
}
