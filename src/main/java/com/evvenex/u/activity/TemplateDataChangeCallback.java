/*
 * Lets list rows report an action string and their position back to the page.
 */
package com.evvenex.u.activity;

/**
 * 列表项的操作回调给页面
 */
public interface TemplateDataChangeCallback {
	void templateDataChanged(String str, int position);
}
