/*
 * Home page entry made of an optional title, a first-item flag and an ordered list of ActionItem
 * entries with list-style access. The four HOME_PAGE_ITEM_TYPE values are public instance fields,
 * not constants, so each object carries its own copy.
 */
package com.evvenex.u.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页
 */
public class NewHomePageItem {
	public String title;
	public int HOME_PAGE_ITEM_TYPE1 = 1;
	public int HOME_PAGE_ITEM_TYPE2 = 2;
	public int HOME_PAGE_ITEM_TYPE3 = 3;
	public int HOME_PAGE_ITEM_TYPE4 = 4;
	private ArrayList<ActionItem> mArrayList = new ArrayList<ActionItem>();
	private int mType = 0;
	public boolean isFirst = false;


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFirst() {
		return isFirst;
	}

	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public void add(ActionItem advertising) {
		mArrayList.add(advertising);
	}

	public void addList(List<ActionItem> list) {
		mArrayList.addAll(list);
	}

	/**
	 * Returns the internal list itself, so changes made through it change this item.
	 */
	public List<ActionItem> getList() {
		return mArrayList;
	}

	/**
	 * Throws IndexOutOfBoundsException when index is outside 0 to size() - 1.
	 */
	public ActionItem get(int index) {
		return mArrayList.get(index);
	}

	public int size() {
		return mArrayList.size();
	}
}
