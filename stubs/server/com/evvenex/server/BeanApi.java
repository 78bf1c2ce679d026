/*
 * The stand-in server's paths of the other version of the app (util.HttpUtils + util.Constant): each is a POST
 * of the form fields userid, token (the user's private key, as the login saved it) and param (the JSON body).
 * Served: the user's addresses, the regions (provinces, cities, areas), vouchers, gifts and points.
 */
package com.evvenex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class BeanApi {

	/** A path's work, for the user the token names and the request's JSON body. */
	interface Call {
		JSONObject handle(JSONObject user, JSONObject param) throws Exception;
	}

	static void register(StubServer server) {
		State state = server.state;
		on(server, "GetAllAddr", (user, p) -> StubServer.ok(new JSONArray(state.addresses(user.getInt("id")))));
		on(server, "AddAddr", (user, p) -> {
			List<JSONObject> addresses = state.addresses(user.getInt("id"));
			JSONObject address = new JSONObject().put("id", String.valueOf(state.nextId()))
					.put("userId", user.getString("id")).put("cityId", "0").put("siteId", "0").put("lat", "0")
					.put("lon", "0").put("isdefault", addresses.isEmpty() ? "1" : "0").put("isdel", "0")
					.put("inserttime", now()).put("siteName", "").put("channelId", "0");
			addresses.add(fill(state, address, p));
			return StubServer.ok(address);
		});
		on(server, "EditAddr", (user, p) -> {
			JSONObject address = address(state, user, p.optString("id"));
			return address == null ? StubServer.fail("no address") : StubServer.ok(fill(state, address, p));
		});
		on(server, "DelAddr", (user, p) -> {
			JSONObject address = address(state, user, p.optString("addressid"));
			if (address == null) {
				return StubServer.fail("no address");
			}
			if ("1".equals(address.getString("isdefault"))) {
				return StubServer.fail("默认地址不能删除");
			}
			state.addresses(user.getInt("id")).remove(address);
			return StubServer.ok(address.getString("id"));
		});
		on(server, "GetRegion", (user, p) -> StubServer.ok(regions(state, p.optString("command"), p.optString("code"))));
		on(server, "GetVoucher", (user, p) -> {
			JSONArray list = new JSONArray();
			for (JSONObject v : state.vouchers) {
				if (v.getInt("userid") == user.getInt("id") && v.getInt("status") == 0) {
					list.put(strings(v));
				}
			}
			return StubServer.ok(list);
		});
		on(server, "GetAllGift", (user, p) -> {
			JSONArray exchanged = state.account(user.getInt("id")).getJSONArray("gifts");
			JSONArray list = new JSONArray();
			for (int i = 0; i < state.list("gifts").length(); i++) {
				JSONObject gift = strings(state.list("gifts").getJSONObject(i));
				list.put(gift.put("gift", contains(exchanged, gift.getInt("id")) ? "1" : "0").put("isdel", "0"));
			}
			return StubServer.ok(list);
		});
		on(server, "GetGoodsForPoints", (user, p) -> {
			JSONObject gift = state.find("gifts", "id", p.optString("id"));
			JSONObject account = state.account(user.getInt("id"));
			if (gift == null) {
				return StubServer.fail("no gift");
			}
			if (contains(account.getJSONArray("gifts"), gift.getInt("id"))) {
				return StubServer.fail("已兑换");
			}
			if (account.getInt("points") < gift.getInt("gift_credit")) {
				return StubServer.fail("积分不足");
			}
			account.put("points", account.getInt("points") - gift.getInt("gift_credit"));
			account.getJSONArray("gifts").put(gift.getInt("id"));
			return StubServer.ok(new JSONObject().put("points", account.getInt("points")));
		});
	}

	/** POST <path>: the token must be the user's private key, else Success "-1" with ErrorCode "2002". */
	static void on(StubServer server, String path, Call call) {
		server.on("POST " + path, r -> {
			JSONObject user = server.state.user(r.intParam("userid"));
			if (user == null || user.optString("pk").isEmpty() || !user.optString("pk").equals(r.param("token"))) {
				return new JSONObject().put("Success", "-1").put("ErrorCode", "2002").put("ErrorMsg", "请重新登录");
			}
			String param = r.param("param").trim();
			return call.handle(user, param.startsWith("{") ? new JSONObject(param) : new JSONObject());
		});
	}

	/** The user's address with that id, or null. */
	static JSONObject address(State state, JSONObject user, String id) throws Exception {
		for (JSONObject address : state.addresses(user.getInt("id"))) {
			if (address.getString("id").equals(id)) {
				return address;
			}
		}
		return null;
	}

	/** Sets an address's contact, tel, address and, when a city is named, its city. */
	static JSONObject fill(State state, JSONObject address, JSONObject p) throws Exception {
		address.put("contact", p.optString("contact")).put("tel", p.optString("tel"))
				.put("address", p.optString("address")).put("updatetime", now());
		JSONArray provinces = state.list("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cities = provinces.getJSONObject(i).getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				if (cities.getJSONObject(j).getString("RegionName").equals(p.optString("city"))) {
					address.put("cityId", cities.getJSONObject(j).getString("id"));
				}
			}
		}
		return address;
	}

	/** getProvinces; getCity of a province's code; getArea of a city's code. */
	static JSONArray regions(State state, String command, String code) throws Exception {
		JSONArray list = new JSONArray();
		JSONArray provinces = state.list("provinces");
		for (int i = 0; i < provinces.length(); i++) {
			JSONObject province = provinces.getJSONObject(i);
			if ("getProvinces".equals(command)) {
				list.put(region(province.getString("id"), "0", province.getString("RegionCode"), "",
						province.getString("RegionName"), "", ""));
			}
			JSONArray cities = province.getJSONArray("cities");
			for (int j = 0; j < cities.length(); j++) {
				JSONObject city = cities.getJSONObject(j);
				if ("getCity".equals(command) && province.getString("RegionCode").equals(code)) {
					list.put(region(city.getString("id"), city.getString("Parentid"), city.getString("RegionCode"),
							code, city.getString("RegionName"), city.getString("Remark"), city.getString("ppCode")));
				}
				JSONArray areas = state.list("areas");
				for (int k = 0; k < areas.length() && "getArea".equals(command); k++) {
					JSONObject area = areas.getJSONObject(k);
					if (city.getString("RegionCode").equals(code) && area.getString("Parentcode").equals(code)) {
						list.put(new JSONObject().put("id", area.getString("id"))
								.put("RegionCode", area.getString("RegionCode"))
								.put("RegionName", area.getString("RegionName")).put("Parentid", city.getString("id"))
								.put("IsDel", "0").put("Remark", "").put("Parentcode", code)
								.put("ppCode", city.getString("ppCode")).put("active", "1"));
					}
				}
			}
		}
		return list;
	}

	static JSONObject region(String id, String pid, String code, String pcode, String name, String remark,
			String ppcode) throws Exception {
		return new JSONObject().put("id", id).put("pid", pid).put("code", code).put("pcode", pcode)
				.put("name", name).put("remark", remark).put("ppcode", ppcode).put("active", "1").put("isdel", "0");
	}

	/** A copy with every value as a string, as the app reads them. */
	static JSONObject strings(JSONObject item) throws Exception {
		JSONObject copy = new JSONObject();
		for (java.util.Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			copy.put(key, item.getString(key));
		}
		return copy;
	}

	static boolean contains(JSONArray ids, int id) {
		for (int i = 0; i < ids.length(); i++) {
			if (ids.optInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
