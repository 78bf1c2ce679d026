/*
 * The stand-in server's state: the seed data of stubs/server/data.json and what the app's requests add to it
 * (users, SMS codes, orders). Callers hold the lock on it (StubServer does, around each request).
 */
package com.evvenex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {
	public final JSONObject data;
	/** users by id: id, phone, pk (the private key the app signs with) */
	public final Map<Integer, JSONObject> users = new HashMap<Integer, JSONObject>();
	/** the SMS codes sent, by phone number */
	public final Map<String, String> captchas = new HashMap<String, String>();
	public final List<JSONObject> orders = new ArrayList<JSONObject>();
	/** payments under way, by transaction id: kind ("order", or "topup": a balance top-up), what it pays for, paid */
	public final Map<String, JSONObject> transactions = new HashMap<String, JSONObject>();
	/** the users' red packets: a copy of the seed list "vouchers" for each user, status 0 = unused */
	public final List<JSONObject> vouchers = new ArrayList<JSONObject>();

	/* 另一版本的接口 (BeanApi) 按用户 id 保存的数据 */
	/** 收货地址 */
	public final Map<Integer, List<JSONObject>> addresses = new HashMap<Integer, List<JSONObject>>();
	/** 账户: points 积分, balance 余额, gifts 已兑换的礼品 id, entries 余额明细, messages 消息;
	 *  首次使用时按 data.json 的 bean_account 建立 */
	public final Map<Integer, JSONObject> accounts = new HashMap<Integer, JSONObject>();
	/** 预售订单 (预约) */
	public final List<JSONObject> bookings = new ArrayList<JSONObject>();
	private int mNextId = 1;

	public State() throws IOException {
		String path = System.getProperty("stub.data", "stubs/server/data.json");
		try {
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (org.json.JSONException e) {
			throw new IOException(path + ": " + e.getMessage());
		}
	}

	public int nextId() {
		return mNextId++;
	}

	public JSONArray list(String name) {
		return data.optJSONArray(name);
	}

	/** The item of a seed list whose key has that value, or null. */
	public JSONObject find(String list, String key, Object value) {
		JSONArray items = list(list);
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (String.valueOf(value).equals(item.optString(key))) {
				return item;
			}
		}
		return null;
	}

	public JSONObject user(int id) {
		return users.get(id);
	}

	/** The user with that phone number, made on first use. */
	public JSONObject userByPhone(String phone) throws org.json.JSONException {
		for (JSONObject user : users.values()) {
			if (phone.equals(user.optString("phone"))) {
				return user;
			}
		}
		JSONObject user = new JSONObject().put("id", nextId()).put("phone", phone).put("pk", "");
		users.put(user.getInt("id"), user);
		// 新用户的红包
		JSONArray seed = list("vouchers");
		for (int i = 0; i < seed.length(); i++) {
			JSONObject v = new JSONObject(seed.getJSONObject(i).toString());
			vouchers.add(v.put("id", nextId()).put("userid", user.getInt("id")).put("status", 0).put("orderid", 0));
		}
		return user;
	}

	/** The user's account (points, balance, exchanged gifts), made on first use. */
	public JSONObject account(int userId) throws org.json.JSONException {
		if (!accounts.containsKey(userId)) {
			accounts.put(userId, new JSONObject(data.getJSONObject("bean_account").toString()).put("gifts", new JSONArray())
					.put("entries", new JSONArray()).put("messages", new JSONArray()));
		}
		return accounts.get(userId);
	}

	/** The user's addresses, made empty on first use. */
	public List<JSONObject> addresses(int userId) {
		if (!addresses.containsKey(userId)) {
			addresses.put(userId, new ArrayList<JSONObject>());
		}
		return addresses.get(userId);
	}

	public JSONObject order(int id) {
		for (JSONObject o : orders) {
			if (o.optInt("id") == id) {
				return o;
			}
		}
		return null;
	}

	/** The user's red packets. */
	public List<JSONObject> vouchers(int userId) {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (JSONObject v : vouchers) {
			if (v.optInt("userid") == userId) {
				mine.add(v);
			}
		}
		return mine;
	}

	public JSONObject voucher(int id) {
		for (JSONObject v : vouchers) {
			if (v.optInt("id") == id) {
				return v;
			}
		}
		return null;
	}

	/** Distance in km between two points on the earth. */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
