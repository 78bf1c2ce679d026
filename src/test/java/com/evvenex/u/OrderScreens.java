package com.evvenex.u;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.evvenex.u.activity.CompleteOrderActivity;
import com.evvenex.u.activity.GoodsDetailsActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.ShopCartActivity;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** Helpers for the order screens' tests: the home screen as the launcher leaves it, taps, lists, dialogs. */
public abstract class OrderScreens extends ServerTest {

	/**
	 * Payment stubs keep their paid flag in static state, so it is reset after every test.
	 * Otherwise a test that sets it would leave later payments succeeding.
	 */
	@After
	public void unpaid() {
		WXAPIFactory.setPaid(false);
		PayTask.setPaid(false);
	}

	protected ActivityController<HomePageActivity> homeController;

	/** The home screen of community 阳光花园 with its pickup site chosen, its market loaded. */
	protected HomePageActivity home() {
		BaseSharedPreferences prefs = new BaseSharedPreferences(RuntimeEnvironment.getApplication());
		prefs.setShopSharePreference(101);
		prefs.setShopNameSharePreference("阳光花园");
		prefs.setDistributerSharePreference(11, "张杨路自提点", "张杨路100号门卫室", 0.1f);
		// This is a static field, so it is cleared first. Otherwise the wait below could pass on
		// the model loaded by an earlier test.
		Fragment1.mShopModel = null;
		homeController = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = homeController.get();
		waitFor(() -> Fragment1.mShopModel != null && Fragment1.mShopModel.getId() == 1);
		return home;
	}

	/** Puts products in the cart from their details screen: product id, times + is tapped, ... */
	protected static void addToCart(Activity from, int... productAndTimes) {
		// The arguments come in pairs, so an odd count throws on productAndTimes[i + 1]. For
		// example, (home, 1001, 2, 1007, 3) taps + twice on 1001 and three times on 1007.
		for (int i = 0; i < productAndTimes.length; i += 2) {
			GoodsDetailsActivity details = start(GoodsDetailsActivity.class,
					new Intent(from, GoodsDetailsActivity.class).putExtra("productId", productAndTimes[i]));
			waitFor(() -> shown(details, R.id.scrollView));
			for (int n = 0; n < productAndTimes[i + 1]; n++) {
				tap(details, R.id.addBtn);
			}
			details.finish();
		}
	}

	/** The cart as the home screen's cart button opens it. */
	protected static ShopCartActivity cart(HomePageActivity home) {
		tap(home, R.id.shopcart_layout);
		return next(home, ShopCartActivity.class);
	}

	/** 结算 in the cart, up to the screen that completes the order. */
	protected static CompleteOrderActivity settle(ShopCartActivity cart) {
		tap(cart, R.id.settlement);
		// Settlement starts the next screen only after its request answers. next() asserts at
		// once, so it would fail without this wait.
		waitFor(() -> shadowOf(cart).peekNextStartedActivity() != null);
		CompleteOrderActivity complete = next(cart, CompleteOrderActivity.class);
		waitFor(() -> !text(complete, R.id.redpackageNum).isEmpty()); // 红包已载入
		return complete;
	}

	protected static boolean shown(Activity screen, int id) {
		// Throws NullPointerException when the screen has no view with that id.
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The rows of a list as its adapter makes them (headers left out). */
	protected static View[] rows(ListView list) {
		int headers = list.getHeaderViewsCount();
		// The adapter's count includes header and footer rows. For example, 5 with 1 header and 1
		// footer gives 3 rows.
		View[] rows = new View[list.getAdapter().getCount() - headers - list.getFooterViewsCount()];
		for (int i = 0; i < rows.length; i++) {
			// Headers come first in the adapter, so row i sits at i + headers. A null convertView
			// makes fresh views rather than the ones on screen.
			rows[i] = list.getAdapter().getView(i + headers, null, list);
		}
		return rows;
	}

	protected static String toast() {
		// Null when no toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}

	protected static AlertDialog alert() {
		// Null when no alert has been shown. It may also be one that is already dismissed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest alert dialog (its click arrives through the main looper). */
	protected static void press(int button) {
		alert().getButton(button).performClick();
		// Returns on the first check, so this only runs the main looper once.
		waitFor(() -> true);
	}

	protected static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Places an order of the signed-in user as the cart's 结算 does: "shop:skuid,num;skuid,num". */
	protected JSONObject placeOrder(String orderList) throws Exception {
		BaseSharedPreferences prefs = new BaseSharedPreferences(RuntimeEnvironment.getApplication());
		Rest rest = new Rest(prefs.getUserId() + "", prefs.getUserPrivateKey());
		// siteId 11 is the pickup site that home() saves.
		rest.post("UserOrder", null, null, new ArrayList<NameValuePair>(Arrays.asList(
				new BasicNameValuePair("siteId", "11"), new BasicNameValuePair("orderList", orderList),
				new BasicNameValuePair("channel", "Android"))));
		// Throws JSONException when the reply has no CallInfo array.
		return rest.getResponseJSONObject().getJSONArray("CallInfo").getJSONObject(0);
	}

	/** Changes an order as the app does: PUT UserOrder/{id} with name, value, ... */
	protected JSONObject change(int orderId, String... fields) {
		BaseSharedPreferences prefs = new BaseSharedPreferences(RuntimeEnvironment.getApplication());
		Rest rest = new Rest(prefs.getUserId() + "", prefs.getUserPrivateKey());
		ArrayList<NameValuePair> put = new ArrayList<NameValuePair>();
		// The fields are name/value pairs, so an odd count throws.
		for (int i = 0; i < fields.length; i += 2) {
			put.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		rest.put("UserOrder", orderId + "", null, put);
		// Null when the request failed, as restGivesEachRequestItsOwnResult shows for Rest.
		return rest.getResponseJSONObject();
	}

	/** The server's record of an order. */
	protected JSONObject stored(int orderId) {
		// Taken under the same lock that login() and the tests hold on server.state.
		synchronized (server.state) {
			return server.state.order(orderId);
		}
	}
}
