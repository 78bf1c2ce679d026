/*
 * Exposes one shared instance whose clear marks the app as logged out by resetting
 * MyApplication.LoginFlag.
 */
package com.evvenex.u.util;

import com.evvenex.u.activity.MyApplication;

/**
 * 内存中的登录用户
 */
public class UserManager {
	private static UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}

	/** 清除用户信息: 未登录 */
	public void clear() {
		MyApplication.LoginFlag = false;
	}
}
