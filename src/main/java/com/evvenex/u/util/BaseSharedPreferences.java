/*
 * Wraps the app's private SharedPreferences files, one per group: user, shop community, delivery
 * site, selected brand and a network file. Each getter rereads its file, and each setter saves
 * with commit, which writes synchronously before returning, so a read right after a set sees the
 * new value. Missing keys fall back to 0, false or an empty string, except the site name, which
 * falls back to a marker string. Order id, delivery address and transaction id sit in the user
 * group, so clearing that group drops them along with the login data.
 */
package com.evvenex.u.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置,按组保存: 用户、小区、配送点、选中品牌
 */
public class BaseSharedPreferences {
	/* 组名 */
	public static final String UserSharePreference = "UserSharePreference";
	/**
	 * Each constant is both the group name and the file name passed to getSharedPreferences.
	 */
	public static final String ShopSharePreference = "ShopSharePreference";
	public static final String DistributerSharePreference = "DistributerSharePreference";
	public static final String SelectedBrandSharePreference = "SelectedBrandSharePreference";

	/* 用户组的键 */
	public static final String USER_ID = "userId";
	public static final String USER_TOKEN = "privateKey";
	public static final String USER_PHONE = "phone";
	/**
	 * Changing any key string here makes values already saved under the old key unreadable.
	 */
	public static final String USER_INFO = "loginFlag";

	private Context mContext;

	public BaseSharedPreferences(Context context) {
		// The application context keeps the wrapper from holding on to an Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * The group is looked up on each call; the platform caches these instances, so repeated
	 * lookups are cheap.
	 */
	private SharedPreferences get(String group) {
		return mContext.getSharedPreferences(group, Context.MODE_PRIVATE);
	}

	/* 清空一组 */
	public void clearSharePreference(String group) {
		get(group).edit().clear().commit();
	}

	/* 移除用户组的一项 */
	public void remove(String key) {
		get(UserSharePreference).edit().remove(key).commit();
	}

	/************************** 用户 **************************/
	public void setUserSharePreference(int userId, String privateKey,
			String phone, boolean login) {
		get(UserSharePreference).edit().putInt(USER_ID, userId)
				.putString(USER_TOKEN, privateKey).putString(USER_PHONE, phone)
				.putBoolean(USER_INFO, login).commit();
	}

	/**
	 * 0 when no user has been saved.
	 */
	public int getUserId() {
		return get(UserSharePreference).getInt(USER_ID, 0);
	}

	public String getUserPrivateKey() {
		return get(UserSharePreference).getString(USER_TOKEN, "");
	}

	public String getUserPhoneNumber() {
		return get(UserSharePreference).getString(USER_PHONE, "");
	}

	/**
	 * The saved flag and a nonzero user id are both needed; a flag of true with user id 0 still
	 * returns false.
	 */
	public boolean getLoginFlag() {
		return get(UserSharePreference).getBoolean(USER_INFO, false)
				&& getUserId() != 0;
	}

	/**
	 * Stored in the user group, so clearing that group also drops it.
	 */
	public void setOrderSharePreference(int orderId) {
		get(UserSharePreference).edit().putInt("orderId", orderId).commit();
	}

	public int getOrderSharePreference() {
		return get(UserSharePreference).getInt("orderId", 0);
	}

	/* 另一版本的 token: 即登录保存的私钥 */
	public String getToken() {
		// Returns the same value as getUserPrivateKey, because both read the privateKey key.
		return getUserPrivateKey();
	}

	/* 选中的收货地址 */
	public void setDeliveryAddress(String addressId, String name, String tel,
			String address) {
		get(UserSharePreference).edit().putString("addressId", addressId)
				.putString("deliveryName", name).putString("deliveryTel", tel)
				.putString("deliveryAddress", address).commit();
	}

	/**
	 * The delivery values fall back to empty strings when no address has been chosen.
	 */
	public String getAddressId() {
		return get(UserSharePreference).getString("addressId", "");
	}

	public String getDeliveryName() {
		return get(UserSharePreference).getString("deliveryName", "");
	}

	public String getDeliveryTel() {
		return get(UserSharePreference).getString("deliveryTel", "");
	}

	public String getDeliveryAddress() {
		return get(UserSharePreference).getString("deliveryAddress", "");
	}

	/* 另一版本的用户类型: 本版本的登录不保存, 为 0 */
	public int getUserType() {
		return get(UserSharePreference).getInt("userType", 0);
	}

	/* 充值的交易号 */
	public void setTransactionId(String transactionId) {
		get(UserSharePreference).edit().putString("transactionId", transactionId).commit();
	}

	/**
	 * An empty string when no transaction id has been saved.
	 */
	public String getTransactionId() {
		return get(UserSharePreference).getString("transactionId", "");
	}

	/************************** 网络 **************************/
	public void setNetworkAvailable(boolean available) {
		get("NetworkSharePreference").edit().putBoolean("available", available)
				.commit();
	}

	/************************** 小区 **************************/
	public void setShopSharePreference(int communityId) {
		get(ShopSharePreference).edit().putInt("communityId", communityId)
				.commit();
	}

	/**
	 * 0 when no community has been chosen.
	 */
	public int getShopSharePreference() {
		return get(ShopSharePreference).getInt("communityId", 0);
	}

	public void setShopNameSharePreference(String name) {
		get(ShopSharePreference).edit().putString("communityName", name)
				.commit();
	}

	public String getShopNameSharePreference() {
		return get(ShopSharePreference).getString("communityName", "");
	}

	/* 下单用的配送点 */
	public void setSiteSharePreference(int siteId) {
		get(ShopSharePreference).edit().putInt("siteId", siteId).commit();
	}

	/**
	 * Shares the shop group with the community, so clearing that group resets the site as well.
	 */
	public int getSiteSharePreference() {
		return get(ShopSharePreference).getInt("siteId", 0);
	}

	/************************** 配送点 **************************/
	public void setDistributerSharePreference(int id, String sitename,
			String address, float distance) {
		get(DistributerSharePreference).edit().putInt("id", id)
				.putString("sitename", sitename).putString("address", address)
				.putFloat("distance", distance).commit();
	}

	/**
	 * The setter also writes a distance, but no getter here reads it back.
	 */
	public int getDistributerId() {
		return get(DistributerSharePreference).getInt("id", 0);
	}

	public String getDistributerName() {
		// A missing site yields the marker DistributerISFalse rather than an empty string, so
		// callers detect a missing site by comparing against that marker.
		return get(DistributerSharePreference).getString("sitename",
				"DistributerISFalse");
	}

	public String getDistributerAddress() {
		return get(DistributerSharePreference).getString("address", "");
	}

	/************************** 选中品牌 **************************/
	public void setSeletedBrandSharePreference(int brandId) {
		get(SelectedBrandSharePreference).edit().putInt("brandId", brandId)
				.commit();
	}

	/**
	 * 0 when no brand has been saved.
	 */
	public int getSeletedBrandSharePreference() {
		return get(SelectedBrandSharePreference).getInt("brandId", 0);
	}
}
