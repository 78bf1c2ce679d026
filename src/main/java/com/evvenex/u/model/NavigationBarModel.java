/*
 * A holder for one home-page brand shortcut: numeric id, icon address and name, each with a getter
 * and setter.
 */
package com.evvenex.u.model;

/**
 * 首页热门品牌导航
 */
public class NavigationBarModel {
	private int mId;// 品牌id
	private String mIcon;// 图标地址
	private String mTitle;// 品牌名称

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getIcon() {
		return mIcon;
	}

	public void setIcon(String icon) {
		this.mIcon = icon;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}
}
