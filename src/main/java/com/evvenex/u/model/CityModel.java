/*
 * Holds one location record: ids for province, city, community and parent, a region code and name,
 * coordinates and text fields. Each field has its own plain accessor and nothing is validated, so
 * int fields read 0 and String fields read null until set.
 */
package com.evvenex.u.model;

public class CityModel {
	private int id;
	private String mInSertTime;
	private String mUpDateTime;
	private int mIsDel;
	private int EmpId;
	/**
	 * Distance is kept as text, so any numeric comparison or sorting must parse it first.
	 */
	private String mDistance;
	private String mChildren;//子
	private int mCityId;// 省市代码
	private String mRegionCode;// 地区代码
	private String mRegionName;// 地区名称
	private int mParentid;// 上级代码
	private String mRemark;// 备注
	private String mPPCode;// pp代码

	private int mCommunityId;// 小区Id
	private int mProvinceid;// 省份id
	private int cityid;// 城市id
	private String mDomainName;

	private String mSearchKeyName;
	private String mAddress;
	/**
	 * Latitude and longitude stay as strings exactly as given; nothing here parses or range-checks
	 * them.
	 */
	private String mLat;
	private String mLon;
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Insert and update times are plain strings with no format imposed here.
	 */
	public String getInserttime() {
		return mInSertTime;
	}

	public void setInserttime(String inserttime) {
		this.mInSertTime = inserttime;
	}

	public String getUpdatetime() {
		return mUpDateTime;
	}

	public void setUpdatetime(String updatetime) {
		this.mUpDateTime = updatetime;
	}

	/**
	 * mIsDel is an int with no range enforced; any value passed to setIsdel is stored.
	 */
	public int getIsdel() {
		return mIsDel;
	}

	public void setIsdel(int isdel) {
		this.mIsDel = isdel;
	}

	public int getEmpid() {
		return EmpId;
	}

	public void setEmpid(int empid) {
		this.EmpId = empid;
	}

	public String getDistance() {
		return mDistance;
	}

	public void setDistance(String mDistance) {
		this.mDistance = mDistance;
	}

	public String getChildren() {
		return mChildren;
	}

	/**
	 * Children are held in one String rather than a collection, so whoever sets it decides how
	 * several entries are packed into it.
	 */
	public void setChildren(String children) {
		this.mChildren = children;
	}

	/**
	 * getCityId/setCityId and getmCityId/setmCityId both read and write mCityId, so a value set
	 * through either pair is seen by both.
	 */
	public int getCityId() {
		return mCityId;
	}

	public void setCityId(int mCityId) {
		this.mCityId = mCityId;
	}

	public String getRegionCode() {
		return mRegionCode;
	}

	public void setRegionCode(String regionCode) {
		this.mRegionCode = regionCode;
	}

	public String getRegionName() {
		return mRegionName;
	}

	public void setRegionName(String regionName) {
		this.mRegionName = regionName;
	}

	public int getParentid() {
		return mParentid;
	}

	public void setParentid(int parentid) {
		this.mParentid = parentid;
	}

	public String getRemark() {
		return mRemark;
	}

	public void setRemark(String remark) {
		this.mRemark = remark;
	}

	public String getPpCode() {
		return mPPCode;
	}

	public void setPpCode(String ppCode) {
		this.mPPCode = ppCode;
	}

	public int getmCityId() {
		return mCityId;
	}

	public void setmCityId(int mCityId) {
		this.mCityId = mCityId;
	}

	public int getmCommunityId() {
		return mCommunityId;
	}

	public void setmCommunityId(int mCommunityId) {
		this.mCommunityId = mCommunityId;
	}

	public int getProvinceid() {
		return mProvinceid;
	}

	public void setProvinceid(int provinceid) {
		this.mProvinceid = provinceid;
	}

	/**
	 * getCityid and setCityid use the separate cityid field, so it can differ from getCityId: for
	 * example, setCityId(5) leaves getCityid() at 0.
	 */
	public int getCityid() {
		return cityid;
	}

	public void setCityid(int cityid) {
		this.cityid = cityid;
	}

	public String getDomainname() {
		return mDomainName;
	}

	public void setDomainname(String domainname) {
		this.mDomainName = domainname;
	}

	public String getSearchkeyname() {
		return mSearchKeyName;
	}

	public void setSearchkeyname(String searchkeyname) {
		this.mSearchKeyName = searchkeyname;
	}

	public String getAddress() {
		return mAddress;
	}

	public void setAddress(String address) {
		this.mAddress = address;
	}

	public String getLat() {
		return mLat;
	}

	public void setLat(String lat) {
		this.mLat = lat;
	}

	public String getLon() {
		return mLon;
	}

	public void setLon(String lon) {
		this.mLon = lon;
	}

}
