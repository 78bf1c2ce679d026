/*
 * Promotion block that splits its items into rows by each ActionItem's getX value, from 0 to 3.
 * getLine picks the row getter by index. Each row getter clears its own cached list and refills it
 * from itemList on every call, so a list returned earlier changes on the next call. setItemList
 * must be called before any row method or getLineSize, because these read itemList without a null
 * check.
 */
package com.evvenex.u.model;

import java.util.ArrayList;
import java.util.List;

public class Promotion {
	public String icon;
	public String id;
	public String title;
	public List<ActionItem> itemList;
	public List<ActionItem> itemListLine0 = new ArrayList<ActionItem>();
	public List<ActionItem> itemListLine1 = new ArrayList<ActionItem>();
	public List<ActionItem> itemListLine2 = new ArrayList<ActionItem>();
	public List<ActionItem> itemListLine3 = new ArrayList<ActionItem>();

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ActionItem> getItemList() {
		return itemList;
	}

	/**
	 * Returns the same list as getItemList.
	 */
	public List<ActionItem> getLineItemList() {
		return itemList;
	}

	public void setItemList(List<ActionItem> itemList) {
		this.itemList = itemList;
	}
	
	public List<ActionItem> getItemListLine0() {
		// Cleared first so repeated calls do not duplicate items; items keep their itemList order.
		itemListLine0.clear();
		for (int i = 0; i < itemList.size(); i++) {
			ActionItem temp = itemList.get(i);
			if(temp.getX() == 0){
				itemListLine0.add(temp);
			}
		}
		return itemListLine0;
	}

	public List<ActionItem> getItemListLine1() {
		itemListLine1.clear();
		for (int i = 0; i < itemList.size(); i++) {
			ActionItem temp = itemList.get(i);
			if(temp.getX() == 1){
				itemListLine1.add(temp);
			}
		}
		return itemListLine1;
	}

	public List<ActionItem> getItemListLine2() {
		itemListLine2.clear();
		for (int i = 0; i < itemList.size(); i++) {
			ActionItem temp = itemList.get(i);
			if(temp.getX() == 2){
				itemListLine2.add(temp);
			}
		}
		return itemListLine2;
	}

	public List<ActionItem> getItemListLine3() {
		itemListLine3.clear();
		for (int i = 0; i < itemList.size(); i++) {
			ActionItem temp = itemList.get(i);
			if(temp.getX() == 3){
				itemListLine3.add(temp);
			}
		}
		return itemListLine3;
	}

	/**
	 * Returns the largest x, not the number of rows: x values 0, 1 and 3 give 3. An empty list
	 * gives 0, and negative values never raise it above 0.
	 */
	public int getLineSize() {
		int size = 0;
		for (int i = 0; i < itemList.size(); i++) {
			if (size < itemList.get(i).getX()) {
				size = itemList.get(i).getX();
			}
		}
		return size;
	}

	public List<ActionItem> getLine(int index) {
		if (index == 0) {
			return getItemListLine0();
		} else if (index == 1) {
			return getItemListLine1();
		} else if (index == 2) {
			return getItemListLine2();
		} else if (index == 3) {
			return getItemListLine3();
		} else {
			// Any index outside 0 to 3 returns null rather than an empty list.
			return null;
		}
	}

}
