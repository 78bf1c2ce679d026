/*
 * The stand-in server's user resources: the SMS login (UserCaptcha), the orders (UserOrder, UserOrderList,
 * UserOrderDetails), the red packets (UserVoucherList) and the payment notify address (PayNotify) that the
 * payment stand-ins call when a payment is made.
 */
package com.evvenex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

class UserApi {
	private static final Random RANDOM = new Random();

	static void register(StubServer server) {
		State state = server.state;
		server.on("POST UserCaptcha", r -> {
			String phone = r.param("mobile");
			if (!phone.matches("1[0-9]{10}")) {
				return StubServer.fail("手机号有误");
			}
			String code = String.format("%04d", RANDOM.nextInt(10000));
			state.captchas.put(phone, code);
			sms(phone, "您的验证码是" + code);
			return StubServer.ok("");
		});
		server.on("PUT UserCaptcha", r -> {
			String phone = r.param("mobile");
			String code = state.captchas.get(phone);
			int userId = 0; // 验证码不对: userid 为 0
			if (code != null && code.equals(r.param("captcha"))) {
				state.captchas.remove(phone);
				// 私钥为验证码的MD5,与客户端保存的一致
				JSONObject user = state.userByPhone(phone).put("pk", StubServer.md5(code));
				userId = user.getInt("id");
			}
			return StubServer.ok(new JSONArray().put(new JSONObject().put("userid", String.valueOf(userId))));
		});
		server.on("POST UserOrder", r -> r.user == null ? StubServer.relogin() : newOrder(state, r));
		server.on("PUT UserOrder", r -> r.user == null ? StubServer.relogin() : changeOrder(state, r));
		server.on("GET UserOrderList", r -> {
			if (r.user == null || !r.id.equals(r.user.get("id").toString())) {
				return StubServer.relogin();
			}
			JSONArray list = new JSONArray();
			for (int i = state.orders.size() - 1; i >= 0; i--) {
				JSONObject o = state.orders.get(i);
				if (o.getInt("userid") == r.user.getInt("id")) {
					list.put(listItem(state, o));
				}
			}
			return StubServer.ok(list);
		});
		server.on("GET UserOrderDetails", r -> {
			if (r.user == null) {
				return StubServer.relogin();
			}
			JSONObject o = order(state, r);
			return o == null ? StubServer.fail("no order " + r.id) : StubServer.ok(details(state, o));
		});
		server.on("GET UserVoucherList", r -> {
			if (r.user == null) {
				return StubServer.relogin();
			}
			JSONArray list = new JSONArray();
			for (JSONObject v : state.vouchers) {
				if (v.getInt("userid") == r.user.getInt("id") && v.getInt("status") == 0) {
					list.put(v);
				}
			}
			return StubServer.ok(list);
		});
		server.on("POST PayNotify", r -> {
			JSONObject t = state.transactions.get(r.param("out_trade_no"));
			if (t == null || !"TRADE_SUCCESS".equals(r.param("trade_status"))) {
				return StubServer.fail("no such trade");
			}
			if (!t.optBoolean("paid")) {
				t.put("paid", true);
				// 按交易种类处理
				if ("order".equals(t.getString("kind"))) {
					state.order(t.getInt("orderid")).put("has_paid", 1);
				} else if ("topup".equals(t.getString("kind"))) {
					BeanApi.topUpPaid(state, t);
				}
			}
			return StubServer.ok("success");
		});
	}

	/* 短信网关的替身: 只打印短信 */
	static void sms(String phone, String text) {
		System.out.println("SMS to " + phone + ": " + text);
	}

	/* 本人的订单 */
	static JSONObject order(State state, StubServer.Request r) throws Exception {
		JSONObject o = r.id.matches("[0-9]+") ? state.order(Integer.parseInt(r.id)) : null;
		return o != null && o.getInt("userid") == r.user.getInt("id") ? o : null;
	}

	/* 下单: orderList = "店id:skuid,数量;skuid,数量", 价格按服务器的 */
	static JSONObject newOrder(State state, StubServer.Request r) throws Exception {
		String[] parts = r.param("orderList").split(":");
		JSONObject shop = state.find("shops", "id", parts[0]);
		JSONObject site = state.find("sites", "id", r.param("siteId"));
		if (shop == null || site == null || parts.length < 2) {
			return StubServer.fail("订单有误");
		}
		JSONArray items = new JSONArray();
		double price = 0;
		for (String line : parts[1].split(";")) {
			String[] sku = line.split(",");
			JSONObject p = state.find("products", "skuid", sku[0]);
			int num = Integer.parseInt(sku[1].trim());
			if (p == null || p.getInt("shopid") != shop.getInt("id") || num <= 0) {
				return StubServer.fail("商品有误 " + line);
			}
			double unit = Double.parseDouble(p.getInt("onsale") == 1 ? p.getString("saleprice") : p.getString("price"));
			price += unit * num;
			items.put(new JSONObject().put("skuid", p.getString("skuid")).put("skuname", p.get("skuname"))
					.put("spec", p.get("spec")).put("imgurl", "http://img.api-host.example/p" + p.getInt("skuid") + ".png")
					.put("price", StubServer.money(unit)).put("ordercount", String.valueOf(num)).put("total", StubServer.money(unit * num)));
		}
		// 满减与赠品按店铺的设置
		double discount = price >= shop.getDouble("discount_limit") ? shop.getDouble("discount") : 0;
		String gift = price >= shop.getDouble("gift_limit") ? shop.getString("gift") : "";
		int id = state.nextId();
		JSONObject o = new JSONObject().put("id", id)
				.put("ordercode", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date()) + String.format("%05d", id))
				.put("userid", r.user.getInt("id")).put("inserttime", StubServer.now()).put("channel", r.param("channel"))
				.put("status", 1).put("has_deliveried", 0).put("has_paid", 0).put("has_dispatched", 0)
				.put("payment", 2).put("delivery", 1).put("siteid", site.getInt("id")).put("clientid", shop.getInt("id"))
				.put("items", items).put("ordercount", items.length()).put("price", StubServer.money(price)).put("discount", StubServer.money(discount))
				.put("gift", gift).put("custprice", StubServer.money(price - discount)).put("voucherid", 0).put("voucher", StubServer.money(0))
				.put("payprice", StubServer.money(price - discount)).put("contact", "").put("mobile", r.user.getString("phone"))
				.put("address", site.getString("sitename")).put("remark", "").put("appointment", "").put("reason", "");
		state.orders.add(o);
		JSONObject answer = new JSONObject();
		for (String key : new String[] { "gift", "payment", "status", "ordercount", "custprice", "userid", "contact",
				"discount", "appointment", "clientid", "id", "price", "address", "siteid", "delivery", "ordercode" }) {
			answer.put(key, o.get(key).toString());
		}
		answer.put("tel", o.getString("mobile")).put("distributerid", o.get("siteid").toString())
				.put("domain", site.getString("address")).put("delivery_fee", StubServer.money(0));
		return StubServer.ok(new JSONArray().put(answer));
	}

	/* 订单的 update / prepay / cancel */
	static JSONObject changeOrder(State state, StubServer.Request r) throws Exception {
		JSONObject o = order(state, r);
		if (o == null) {
			return StubServer.fail("no order " + r.id);
		}
		boolean unpaid = o.getInt("status") == 1 && o.getInt("has_paid") == 0;
		switch (r.param("action")) {
		case "update": {
			if (!unpaid) {
				return StubServer.fail("订单不可修改");
			}
			JSONObject voucher = null;
			if (r.intParam("voucherId") != 0) {
				voucher = state.voucher(r.intParam("voucherId"));
				if (voucher == null || voucher.getInt("userid") != o.getInt("userid")
						|| (voucher.getInt("status") != 0 && voucher.getInt("orderid") != o.getInt("id"))
						|| voucher.getDouble("limit") > o.getDouble("price")) {
					return StubServer.fail("红包不可用");
				}
			}
			releaseVoucher(state, o);
			double voucherDiscount = 0;
			if (voucher != null) {
				voucher.put("status", 1).put("orderid", o.getInt("id"));
				voucherDiscount = Math.min(voucher.getDouble("discount"), o.getDouble("custprice"));
			}
			o.put("contact", r.param("contact")).put("mobile", r.param("mobile")).put("address", r.param("address"))
					.put("remark", r.param("remark")).put("delivery", r.intParam("delivery"))
					.put("payment", r.intParam("payment")).put("appointment", r.param("appointment"))
					.put("voucherid", voucher == null ? 0 : voucher.getInt("id")).put("voucher", StubServer.money(voucherDiscount))
					.put("payprice", StubServer.money(o.getDouble("custprice") - voucherDiscount));
			return StubServer.ok("");
		}
		case "prepay": {
			if (!unpaid) {
				return StubServer.fail("订单不可支付");
			}
			String id = "T" + o.getString("ordercode") + state.nextId();
			state.transactions.put(id, new JSONObject().put("id", id).put("kind", "order").put("orderid", o.getInt("id"))
					.put("platform", r.param("platform")).put("amount", o.getString("payprice")).put("paid", false));
			return StubServer.ok(new JSONObject().put("transaction_id", id));
		}
		case "cancel": {
			if (o.getInt("status") != 1) {
				return StubServer.fail("订单不可取消");
			}
			releaseVoucher(state, o);
			o.put("status", 5).put("reason", r.param("reason"));
			return StubServer.ok("");
		}
		default:
			return StubServer.fail("unknown action " + r.param("action"));
		}
	}

	/* 订单用过的红包退回 */
	static void releaseVoucher(State state, JSONObject o) throws Exception {
		JSONObject used = state.voucher(o.getInt("voucherid"));
		if (used != null) {
			used.put("status", 0).put("orderid", 0);
		}
		o.put("voucherid", 0).put("voucher", StubServer.money(0)).put("payprice", o.getString("custprice"));
	}

	/* 我的订单的一行 */
	static JSONObject listItem(State state, JSONObject o) throws Exception {
		JSONObject shop = state.find("shops", "id", o.getInt("clientid"));
		JSONObject item = new JSONObject().put("orderid", o.get("id").toString()).put("tel", o.getString("mobile"))
				.put("svtime", o.getString("appointment")).put("confirmtime", "").put("deliverytime", "")
				.put("client_id", o.get("clientid").toString()).put("disname", shop.getString("shop_name"))
				.put("dislogo", shop.getString("logo"));
		for (String key : new String[] { "ordercode", "inserttime", "status", "has_deliveried", "has_paid",
				"has_dispatched", "payment", "delivery", "contact", "address", "ordercount", "remark", "price",
				"payprice" }) {
			item.put(key, o.get(key).toString());
		}
		return item;
	}

	/* 订单详情 */
	static JSONObject details(State state, JSONObject o) throws Exception {
		JSONObject shop = state.find("shops", "id", o.getInt("clientid"));
		JSONObject site = state.find("sites", "id", o.getInt("siteid"));
		JSONObject item = new JSONObject().put("order_contact", o.getString("contact"))
				.put("order_tel", o.getString("mobile")).put("order_domain", site.getString("sitename"))
				.put("order_address", o.getString("address")).put("clientname", shop.getString("shop_name"))
				.put("contact", shop.getString("contact")).put("logo", shop.getString("logo"))
				.put("tel", shop.getString("tel")).put("pushid", "").put("address", site.getString("address"))
				.put("stime", "").put("etime", "").put("score", shop.get("score").toString())
				.put("svtime", o.getString("appointment")).put("confirmtime", "").put("deliverytime", "")
				.put("isappraise", "0").put("presell_discount", StubServer.money(0)).put("itemList", o.getJSONArray("items"));
		for (String key : new String[] { "id", "ordercode", "userid", "inserttime", "status", "payment", "delivery",
				"has_deliveried", "has_paid", "has_dispatched", "siteid", "clientid", "remark", "price", "discount",
				"gift", "voucher", "voucherid", "payprice", "custprice", "ordercount" }) {
			item.put(key, o.get(key).toString());
		}
		return item;
	}
}
