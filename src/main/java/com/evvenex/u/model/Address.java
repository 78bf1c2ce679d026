/*
 * A serializable holder for one delivery address as the server sends it. Every field is a string,
 * including the coordinates, the default flag and the timestamps. Only id, user id, address text,
 * contact and phone can be read back, plus the local editor flag; the other fields are write-only.
 */
package com.evvenex.u.model;

import java.io.Serializable;

/**
 * 收货地址
 */
public class Address implements Serializable {
	/**
	 * The fixed serial version keeps serialized copies readable as long as the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String userId;
	private String cityId;
	private String siteId;
	private String address;
	/**
	 * Latitude and longitude are kept as strings and never parsed here.
	 */
	private String lat;
	private String lon;
	private String contact;
	private String tel;
	/**
	 * These flags arrive as strings; nothing in this class interprets their values.
	 */
	private String isdefault;
	private String isdel;
	private String inserttime;
	private String updatetime;
	private String siteName;
	private String channelId;
	/** 是否为编辑该地址 */
	private boolean editor;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLon(String lon) {
		this.lon = lon;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setIsdefault(String isdefault) {
		this.isdefault = isdefault;
	}

	public void setIsdel(String isdel) {
		this.isdel = isdel;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	/**
	 * Local state, not one of the server fields; it is false until set.
	 */
	public boolean isEditor() {
		return editor;
	}

	public void setEditor(boolean editor) {
		this.editor = editor;
	}
}
