/*
 * A holder for one delivery site: id, name, address and distance, the same four values
 * BaseSharedPreferences stores for the chosen site.
 */
package com.evvenex.u.model;

/**
 * 配送点(自提点)
 */
public class DistributerModel {
	private int mId;
	private String mSitename;// 配送点名称
	private String mAddress;// 配送点地址
	/**
	 * Held as a float; no unit is fixed in this class.
	 */
	private float mDistance;// 距离

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getSitename() {
		return mSitename;
	}

	public void setSitename(String sitename) {
		this.mSitename = sitename;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public float getDistance() {
		return mDistance;
	}

	public void setDistance(float distance) {
		this.mDistance = distance;
	}
}
