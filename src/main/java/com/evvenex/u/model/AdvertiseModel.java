/*
 * A plain holder for one carousel advert: its title, the page to open and the image to show, each
 * a string with a getter and setter.
 */
package com.evvenex.u.model;

/**
 * 首页轮播广告
 */
public class AdvertiseModel {
	private String mTitle;// 标题
	private String mUrl;// 广告页面地址
	private String mImageUrl;// 图片地址

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.mImageUrl = imageUrl;
	}
}
