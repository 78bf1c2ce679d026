/*
 * The stand-in server's shop resources: communities (SiteList), a community's market (SiteMarket), a shop's
 * products (UserShopProductList, UserProductDetails), the open cities (CityList) and the FAQ (QAndA).
 */
package com.evvenex.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ShopApi {
	/** how far a community may be from the phone to count as near, in km */
	static final double NEAR_KM = 5;

	static void register(StubServer server) {
		State state = server.state;
		server.on("GET SiteList", r -> siteList(state, r));
		server.on("GET SiteMarket", r -> siteMarket(state, r));
		server.on("GET UserShopProductList", r -> {
			JSONObject shop = state.find("shops", "id", r.intParam("sid"));
			return shop == null ? StubServer.fail("no shop") : StubServer.ok(products(state, shop.getInt("id")));
		});
		server.on("GET UserProductDetails", r -> {
			JSONObject product = state.find("products", "id", r.id);
			return product == null ? StubServer.fail("no product") : StubServer.ok(product(state, product, true));
		});
		server.on("GET CityList", r -> {
			JSONArray provinces = new JSONArray();
			for (int i = 0; i < state.list("provinces").length(); i++) {
				JSONObject p = state.list("provinces").getJSONObject(i);
				provinces.put(new JSONObject().put("id", p.get("id")).put("RegionName", p.get("RegionName"))
						.put("RegionCode", p.get("RegionCode")).put("Children", p.getJSONArray("cities").toString()));
			}
			return StubServer.ok(provinces);
		});
		server.on("GET QAndA", r -> StubServer.ok(state.list("qa")));
	}

	/** By position: the communities near the fix, nearest first. Else: those of the city whose name holds the text. */
	static JSONObject siteList(State state, StubServer.Request r) throws Exception {
		double lat = Double.parseDouble(r.param("lat").isEmpty() ? "0" : r.param("lat"));
		double lon = Double.parseDouble(r.param("lon").isEmpty() ? "0" : r.param("lon"));
		String name = r.param("name");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray communities = state.list("communities");
		for (int i = 0; i < communities.length(); i++) {
			JSONObject c = communities.getJSONObject(i);
			if (lat != 0 || lon != 0) {
				if (State.distance(lat, lon, c.getDouble("lat"), c.getDouble("lon")) <= NEAR_KM) {
					found.add(c);
				}
			} else if (c.getInt("cityid") == r.intParam("cityId") && !name.isEmpty()
					&& (c.getString("domainname").contains(name) || c.getString("searchkeyname").contains(name))) {
				found.add(c);
			}
		}
		if (lat != 0 || lon != 0) {
			Collections.sort(found, (a, b) -> Double.compare(
					State.distance(lat, lon, a.optDouble("lat"), a.optDouble("lon")),
					State.distance(lat, lon, b.optDouble("lat"), b.optDouble("lon"))));
		}
		JSONArray list = new JSONArray();
		for (JSONObject c : found) {
			JSONObject item = new JSONObject();
			for (String key : new String[] { "id", "provinceid", "cityid", "domainname", "searchkeyname", "address",
					"lat", "lon" }) {
				item.put(key, c.getString(key));
			}
			list.put(item);
		}
		return StubServer.ok(list);
	}

	/** A community's market: its pickup sites, its shop's ads, product rows, hot brands and the shop. */
	static JSONObject siteMarket(State state, StubServer.Request r) throws Exception {
		JSONObject community = state.find("communities", "id", r.id);
		if (community == null) {
			return StubServer.fail("no community " + r.id);
		}
		int shopId = community.getInt("shopid");
		JSONObject shop = state.find("shops", "id", shopId);

		List<JSONObject> sites = new ArrayList<JSONObject>();
		JSONArray allSites = state.list("sites");
		for (int i = 0; i < allSites.length(); i++) {
			JSONObject site = allSites.getJSONObject(i);
			if (serves(site, community.getInt("id"))) {
				double km = State.distance(community.getDouble("lat"), community.getDouble("lon"),
						site.getDouble("lat"), site.getDouble("lon"));
				sites.add(new JSONObject().put("id", site.getString("id")).put("sitename", site.get("sitename"))
						.put("address", site.get("address")).put("distance", String.format("%.2f", km)));
			}
		}
		Collections.sort(sites, (a, b) -> Double.compare(a.optDouble("distance"), b.optDouble("distance")));

		JSONArray ads = new JSONArray();
		JSONArray allAds = state.list("advertise");
		for (int i = 0; i < allAds.length(); i++) {
			if (allAds.getJSONObject(i).getInt("shopid") == shopId) {
				ads.put(allAds.getJSONObject(i));
			}
		}

		// 促销商品单独一行,其余两个一行
		JSONArray products = products(state, shopId);
		JSONArray rows = new JSONArray();
		JSONArray pair = new JSONArray();
		for (int i = 0; i < products.length(); i++) {
			JSONObject p = products.getJSONObject(i);
			if (p.getInt("onsale") == 1) {
				rows.put(new JSONArray().put(p));
			} else {
				pair.put(p);
				if (pair.length() == 2) {
					rows.put(pair);
					pair = new JSONArray();
				}
			}
		}
		if (pair.length() > 0) {
			rows.put(pair);
		}

		// 热门品牌: 本店商品最多的五个
		List<JSONObject> brands = new ArrayList<JSONObject>();
		JSONArray allBrands = state.list("brands");
		for (int i = 0; i < allBrands.length(); i++) {
			JSONObject b = allBrands.getJSONObject(i);
			int count = 0;
			for (int j = 0; j < products.length(); j++) {
				count += products.getJSONObject(j).getInt("brandid") == b.getInt("id") ? 1 : 0;
			}
			brands.add(new JSONObject().put("id", b.getString("id")).put("icon", b.get("icon"))
					.put("title", b.get("title")).put("count", count));
		}
		Collections.sort(brands, (a, b) -> b.optInt("count") - a.optInt("count"));
		JSONArray hot = new JSONArray();
		for (int i = 0; i < 5 && i < brands.size(); i++) {
			hot.put(brands.get(i));
		}

		JSONObject presell = new JSONObject();
		for (java.util.Iterator<String> keys = shop.keys(); keys.hasNext();) {
			String key = keys.next();
			presell.put(key, shop.getString(key));
		}
		return StubServer.ok(new JSONObject().put("distributerList", new JSONArray(sites)).put("advertise", ads)
				.put("itemList", rows).put("hotBrandList", hot).put("presell", new JSONArray().put(presell)));
	}

	static boolean serves(JSONObject site, int communityId) {
		JSONArray communities = site.optJSONArray("communities");
		for (int i = 0; i < communities.length(); i++) {
			if (communities.optInt(i) == communityId) {
				return true;
			}
		}
		return false;
	}

	/** A shop's products, grouped by brand. */
	static JSONArray products(State state, int shopId) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray all = state.list("products");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("shopid") == shopId) {
				found.add(all.getJSONObject(i));
			}
		}
		Collections.sort(found, (a, b) -> a.optInt("brandid") - b.optInt("brandid"));
		JSONArray list = new JSONArray();
		for (JSONObject p : found) {
			list.put(product(state, p, false));
		}
		return list;
	}

	static String image(JSONObject p) throws Exception {
		return "http://img.api-host.example/p" + p.getInt("skuid") + ".png";
	}

	/** A product as the app reads it; the details carry its pictures too. */
	static JSONObject product(State state, JSONObject p, boolean details) throws Exception {
		JSONObject item = new JSONObject();
		for (String key : new String[] { "id", "skuid", "skuname", "price", "brandid", "avgweight", "avgnum",
				"avgprice", "spec", "remark", "firstcode", "onsale", "saleprice", "saleamount", "salestart",
				"saleexpired" }) {
			item.put(key, p.getString(key));
		}
		item.put("clientid", p.getString("shopid"));
		item.put("brandname", state.find("brands", "id", p.getInt("brandid")).getString("title"));
		item.put("imgurl", image(p));
		if (details) {
			JSONArray images = new JSONArray();
			for (int i = 1; i <= p.getInt("images"); i++) {
				images.put(new JSONObject().put("imgurl", "http://img.api-host.example/p" + p.getInt("skuid") + "_" + i + ".png"));
			}
			item.put("imageList", images);
		}
		return item;
	}
}
