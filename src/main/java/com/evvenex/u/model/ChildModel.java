/*
 * Fixed holder for a child category's id and name together with a brand's id and name, set once in
 * the constructor and read through getters; there are no setters.
 */
package com.evvenex.u.model;

public class ChildModel {
	private int mChildId;
	private String mChildName;
	private int mBrandId;
	private String mBrandName;

	/**
	 * @param childId
	 *            子分类的id
	 * @param childName
	 *            子分类的名字
	 * @param brandId
	 *            品牌的id
	 * @param brandName
	 *            品牌的名字
	 */
	public ChildModel(int childId, String childName, int brandId, String brandName) {
		mChildId = childId;
		mChildName = childName;
		mBrandId = brandId;
		mBrandName = brandName;
	}

	public int getChildId() {
		return mChildId;
	}

	public String getChildName() {
		return mChildName;
	}

	public int getBrandId() {
		return mBrandId;
	}

	public String getBrandName() {
		return mBrandName;
	}
}
