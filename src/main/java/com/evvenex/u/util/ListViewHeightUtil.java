/*
 * Sizes a ListView nested in a ScrollView to a fixed height by delegating to
 * setListViewHeightBasedOnChildren in the base class.
 */
package com.evvenex.u.util;

import android.widget.ListView;

/**
 * 嵌在ScrollView中的ListView: 按全部子项设置高度
 */
public class ListViewHeightUtil extends BaseListViewHeigthUtil {

	public static void setListViewHeight(ListView listView) {
		setListViewHeightBasedOnChildren(listView);
	}
}
