package com.evvenex.u.util;

/**
 * 请求参数: 把 "key:'value',..." 包成 JSON 对象
 */
public class BaseJson {

	public static String wrap(String fields) {
		return "{" + fields + "}";
	}
}
