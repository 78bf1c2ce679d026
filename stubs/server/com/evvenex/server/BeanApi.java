/*
 * The stand-in server's paths of the other version of the app (util.HttpUtils + util.Constant): each is a POST
 * of the form fields userid, token (the user's private key, as the login saved it) and param (the JSON body).
 * Served: the user's addresses, the regions (provinces, cities, areas), vouchers, gifts and points; the balance,
 * its top-up packages, top-ups (paid through PayNotify) and statement; the pre-sale products (open to everyone),
 * their bookings, the booking's delivery/payment update and balance payment; the messages that payment leaves.
 */
package com.evvenex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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
					.put("inserttime", StubServer.now()).put("siteName", "").put("channelId", "0");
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
			for (JSONObject v : state.vouchers(user.getInt("id"))) {
				if (v.getInt("status") == 0) {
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
		registerBalance(server);
		registerPresell(server);
	}

	/** 余额: 余额、充值金额、充值 (prepay, 支付通知后到账)、充值结果、余额明细 */
	static void registerBalance(StubServer server) {
		State state = server.state;
		on(server, "GetBalance", (user, p) -> StubServer.ok(new JSONObject().put("balance",
				state.account(user.getInt("id")).getString("balance"))));
		on(server, "GetTopUpList", (user, p) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < state.list("topups").length(); i++) {
				list.put(strings(state.list("topups").getJSONObject(i)).put("isdel", "0").put("creator", "0")
						.put("inserttime", "").put("updatetime", ""));
			}
			return StubServer.ok(list);
		});
		on(server, "TopUp", (user, p) -> {
			JSONObject topUp = state.find("topups", "amount", p.optString("amount"));
			if (topUp == null) {
				return StubServer.fail("请选择充值金额");
			}
			String id = "TU" + state.nextId();
			state.transactions.put(id, new JSONObject().put("id", id).put("kind", "topup").put("userid", user.getInt("id"))
					.put("amount", StubServer.money(topUp.getDouble("amount"))).put("present", StubServer.money(topUp.getDouble("present")))
					.put("platform", p.optString("platform")).put("paid", false));
			return StubServer.ok(new JSONObject().put("expenditure", StubServer.money(topUp.getDouble("amount"))).put("transaction_id", id));
		});
		on(server, "TopUpQuery", (user, p) -> {
			JSONObject t = state.transactions.get(p.optString("transaction_id"));
			if (t == null || !"topup".equals(t.getString("kind")) || t.getInt("userid") != user.getInt("id")) {
				return StubServer.fail("no such trade");
			}
			return StubServer.ok(new JSONObject().put("has_paid", t.getBoolean("paid") ? "1" : "0")
					.put("balance", state.account(user.getInt("id")).getString("balance")));
		});
		on(server, "GetBalanceDetails", (user, p) -> StubServer.ok(newestFirst(
				state.account(user.getInt("id")).getJSONArray("entries"), null)));
		on(server, "GetMessage", (user, p) -> StubServer.ok(newestFirst(
				state.account(user.getInt("id")).getJSONArray("messages"), p.optString("parentId"))));
	}

	/** A paid top-up (PayNotify of kind "topup"): the amount and the present go to the balance, as one entry. */
	static void topUpPaid(State state, JSONObject t) throws Exception {
		JSONObject account = state.account(t.getInt("userid"));
		account.put("balance", StubServer.money(account.getDouble("balance") + t.getDouble("amount") + t.getDouble("present")));
		account.getJSONArray("entries").put(entry(state, t.getInt("userid"), "余额充值", 1, 0, 0, t.getString("id"),
				t.getString("amount"), t.getString("present"), ""));
	}

	/** 预售: 商品列表与详情 (未登录也可看)、预约下单、订单详情、更新收货与支付方式、余额支付 */
	static void registerPresell(StubServer server) {
		State state = server.state;
		open(server, "GetPresellList", (user, p) -> {
			JSONArray list = new JSONArray();
			for (int i = 0; i < state.list("presell").length(); i++) {
				list.put(presell(state, state.list("presell").getJSONObject(i), false));
			}
			return StubServer.ok(list);
		});
		open(server, "GetPresellDetail", (user, p) -> {
			JSONObject item = state.find("presell", "productid", p.optString("id"));
			return item == null ? new JSONObject().put("Success", "-1").put("ErrorMsg", "该预售商品不存在")
					: StubServer.ok(presell(state, item, true));
		});
		on(server, "PresellOrder", (user, p) -> {
			JSONObject item = state.find("presell", "productid", p.optString("productid"));
			int quantity = p.optInt("quantity");
			if (item == null || quantity < 1) {
				return StubServer.fail("预约有误");
			}
			JSONObject product = state.find("products", "id", item.getInt("productid"));
			double unit = product.getDouble(product.getInt("onsale") == 1 ? "saleprice" : "price");
			int id = state.nextId();
			JSONObject o = new JSONObject().put("id", id)
					.put("ordercode", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%05d", id))
					.put("userid", user.getInt("id")).put("productid", item.getInt("productid")).put("quantity", quantity)
					.put("clientid", product.getInt("shopid")).put("unit", StubServer.money(unit)).put("price", StubServer.money(unit * quantity))
					.put("custprice", StubServer.money(unit * quantity)).put("status", 1).put("has_paid", 0).put("payment", 2)
					.put("paymethod", "wxapp").put("contact", "").put("tel", user.getString("phone")).put("address", "")
					.put("remark", "").put("voucherid", "").put("voucher", StubServer.money(0)).put("payprice", StubServer.money(unit * quantity))
					.put("inserttime", StubServer.now());
			state.bookings.add(o);
			JSONObject answer = new JSONObject().put("gift", "").put("discount", StubServer.money(0)).put("appointment", "")
					.put("distributerid", "0").put("domain", "").put("delivery_fee", StubServer.money(0)).put("siteid", "0")
					.put("delivery", "1").put("ordercount", String.valueOf(quantity));
			for (String key : new String[] { "id", "ordercode", "userid", "clientid", "price", "custprice", "status",
					"payment", "contact", "tel", "address" }) {
				answer.put(key, o.get(key).toString());
			}
			return StubServer.ok(new JSONArray().put(answer));
		});
		on(server, "OrderDetail", (user, p) -> {
			JSONObject o = booking(state, user, p);
			if (o == null) {
				return StubServer.fail("no order");
			}
			JSONObject item = state.find("presell", "productid", o.getInt("productid"));
			JSONObject product = state.find("products", "id", o.getInt("productid"));
			JSONObject shop = state.find("shops", "id", o.getInt("clientid"));
			String balance = state.account(user.getInt("id")).getString("balance");
			JSONObject methods = new JSONObject();
			JSONArray all = state.list("bean_paymethods");
			for (int i = 0; i < all.length(); i++) {
				JSONObject m = all.getJSONObject(i);
				int value = m.getInt("value");
				// 货到付款看店铺是否支持, 微信与支付宝看是否支持在线支付, 余额都可用
				if (value == 4 || shop.getInt(value == 1 ? "payondelivery" : "payonline") == 1) {
					String checked = value == o.getInt("payment") ? "1" : "0";
					methods.put(m.getString("key"), new JSONObject().put("value", String.valueOf(value))
							.put("title", m.getString("title")).put("checked", checked).put("img", "")
							.put("msg", m.getString("msg")).put("checkImgStatus", checked)
							.put("balance", value == 4 ? balance : "0"));
				}
			}
			JSONArray vouchers = new JSONArray();
			for (JSONObject v : state.vouchers(user.getInt("id"))) {
				if (v.getInt("status") == 0) {
					vouchers.put(strings(v));
				}
			}
			return StubServer.ok(new JSONObject()
					.put("productDetails", new JSONObject().put("imgurl", ShopApi.image(product)).put("skuname", product.getString("skuname"))
							.put("spec", product.getString("spec")).put("price", o.getString("unit"))
							.put("orderCount", o.get("quantity").toString()).put("cashBack", item.getString("cashBack"))
							.put("feature", item.getString("feature")))
					.put("orderDetails", new JSONArray().put(new JSONObject().put("custprice", o.getString("custprice"))
							.put("presell_discount", StubServer.money(0))))
					.put("shopDetails", new JSONArray().put(strings(shop)))
					.put("userInfo", new JSONObject().put("balance", balance))
					.put("deliverys", new JSONObject().put("payMethod", methods).put("voucherList", vouchers)));
		});
		on(server, "DeliveyInfaceWrx", (user, p) -> {
			JSONObject o = booking(state, user, p);
			if (o == null || o.getInt("has_paid") == 1) {
				return new JSONObject().put("Success", "-1").put("ErrorMsg", "订单已更新");
			}
			JSONObject method = state.find("bean_paymethods", "key", p.optString("payMethod"));
			JSONObject voucher = null;
			for (JSONObject v : state.vouchers(user.getInt("id"))) {
				if (v.getString("id").equals(p.optString("voucherId"))) {
					voucher = v;
				}
			}
			if (method == null || (!p.optString("voucherId").isEmpty() && (voucher == null
					|| voucher.getInt("status") != 0 || voucher.getDouble("limit") > o.getDouble("custprice")))) {
				return StubServer.fail("支付方式或代金券不可用");
			}
			double discount = voucher == null ? 0 : Math.min(voucher.getDouble("discount"), o.getDouble("custprice"));
			o.put("contact", p.optString("contact")).put("tel", p.optString("tel")).put("address", p.optString("address"))
					.put("remark", p.optString("remark")).put("payment", method.getInt("value"))
					.put("paymethod", method.getString("key")).put("voucherid", p.optString("voucherId"))
					.put("voucher", StubServer.money(discount)).put("payprice", StubServer.money(o.getDouble("custprice") - discount));
			return StubServer.ok("");
		});
		on(server, "CbUserBalancePay", (user, p) -> {
			JSONObject o = booking(state, user, p);
			if (o == null || o.getInt("has_paid") == 1) {
				return StubServer.fail("订单不可支付");
			}
			JSONObject account = state.account(user.getInt("id"));
			double price = o.getDouble("payprice");
			if (account.getDouble("balance") < price) {
				return StubServer.fail("余额不足");
			}
			account.put("balance", StubServer.money(account.getDouble("balance") - price));
			o.put("has_paid", 1).put("status", 2);
			for (JSONObject v : state.vouchers(user.getInt("id"))) {
				if (v.getString("id").equals(o.getString("voucherid"))) {
					v.put("status", 1);
				}
			}
			account.getJSONArray("entries").put(entry(state, user.getInt("id"), "预约订单支付", 2, price, o.getInt("id"),
					"", "0", "0", o.getString("ordercode")));
			// 支付成功的消息 (消息分类 5)
			account.getJSONArray("messages").put(new JSONObject().put("id", String.valueOf(state.nextId()))
					.put("parentId", "5").put("title", "预约订单支付成功").put("content", "订单" + o.getString("ordercode")
							+ "已使用余额支付" + StubServer.money(price) + "元").put("inserttime", StubServer.now()));
			return StubServer.ok(new JSONObject().put("balance", account.getString("balance")));
		});
	}

	/** A pre-sale product as the app reads it: the shop's product with the pre-sale's fields. */
	static JSONObject presell(State state, JSONObject item, boolean details) throws Exception {
		JSONObject product = ShopApi.product(state, state.find("products", "id", item.getInt("productid")), details);
		JSONObject fields = strings(item);
		fields.remove("productid");
		for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext();) {
			String key = keys.next();
			product.put(key, fields.getString(key));
		}
		return product.put("shopid", product.getString("clientid"));
	}

	/** The user's booking named by the request's orderid, or null. */
	static JSONObject booking(State state, JSONObject user, JSONObject p) throws Exception {
		for (JSONObject o : state.bookings) {
			if (o.getString("id").equals(p.optString("orderid")) && o.getInt("userid") == user.getInt("id")) {
				return o;
			}
		}
		return null;
	}

	/** An entry of the balance statement: type 1 top-up, 2 payment. */
	static JSONObject entry(State state, int userId, String title, int type, double expenditure, int referId,
			String transactionId, String amount, String present, String orderCode) throws Exception {
		return new JSONObject().put("id", String.valueOf(state.nextId())).put("userid", String.valueOf(userId))
				.put("title", title).put("type", String.valueOf(type)).put("expenditure", StubServer.money(expenditure))
				.put("referid", String.valueOf(referId)).put("status", "1").put("has_paid", "1")
				.put("transactionid", transactionId).put("inserttime", StubServer.now()).put("updatetime", StubServer.now())
				.put("amount", amount).put("present", present).put("ordercode", orderCode);
	}

	/** The items newest first; with a parentId, only those of it. */
	static JSONArray newestFirst(JSONArray items, String parentId) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = items.length() - 1; i >= 0; i--) {
			if (parentId == null || parentId.equals(items.getJSONObject(i).getString("parentId"))) {
				list.put(items.getJSONObject(i));
			}
		}
		return list;
	}

	/** POST <path>: the token must be the user's private key, else Success "-1" with ErrorCode "2002". */
	static void on(StubServer server, String path, Call call) {
		server.on("POST " + path, r -> {
			JSONObject user = server.state.user(r.intParam("userid"));
			if (user == null || user.optString("pk").isEmpty() || !user.optString("pk").equals(r.param("token"))) {
				return StubServer.relogin();
			}
			return call.handle(user, param(r));
		});
	}

	/** POST <path> open to everyone: no user. */
	static void open(StubServer server, String path, Call call) {
		server.on("POST " + path, r -> call.handle(null, param(r)));
	}

	/** The request's JSON body. */
	static JSONObject param(StubServer.Request r) throws Exception {
		String param = r.param("param").trim();
		return param.startsWith("{") ? new JSONObject(param) : new JSONObject();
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
				.put("address", p.optString("address")).put("updatetime", StubServer.now());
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
}
