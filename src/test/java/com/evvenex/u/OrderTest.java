/*
 * Drives the shop's order flow under Robolectric against the stub server: a product's details
 * screen, the cart, the order-completion screen and the WeChat and Alipay payment paths. Most
 * tests start from home(), which sets the community and pickup site, fill the cart through
 * addToCart, then check screen text, toasts and alerts along with the order record the server
 * keeps. Tests that pay call WXAPIFactory.setPaid or PayTask.setPaid; OrderScreens resets both
 * after each test, so otherwise payment is refused. Several tests change a server reply or the
 * stored order to reach a failure path.
 */
package com.evvenex.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.evvenex.server.StubServer;
import com.evvenex.u.activity.CompleteOrderActivity;
import com.evvenex.u.activity.GoodsDetailsActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.activity.MyOrderDetailsActivity;
import com.evvenex.u.activity.PaySuccessActivity;
import com.evvenex.u.activity.ShopCartActivity;
import com.evvenex.u.activity.UserLoginActivity;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.GetSimpleDateUtil;
import com.evvenex.u.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.apache.http.NameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Product details, cart, order and payment. */
public class OrderTest extends OrderScreens {

	@Test
	public void productDetails() throws Exception {
		HomePageActivity home = home();
		GoodsDetailsActivity details = start(GoodsDetailsActivity.class,
				new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 1002));
		waitFor(() -> shown(details, R.id.scrollView));
		assertEquals("西红柿", text(details, R.id.name));
		// Product 1002 is on promotion, so both prices share the oldPrice line and the plain price
		// view stays hidden.
		assertEquals("促销价4.50元/份  原价6.00元/份", text(details, R.id.oldPrice));
		assertFalse(shown(details, R.id.price));
		assertEquals("500g/份", text(details, R.id.weight));
		assertEquals("沙瓤", text(details, R.id.remark));
		// Only one image row is expected here; the partial-reply check below expects two for
		// product 1001.
		assertEquals(1, rows((ListView) details.findViewById(R.id.imageListView)).length);
		tap(details, R.id.addBtn);
		tap(details, R.id.addBtn);
		assertEquals("2", text(details, R.id.productNum));
		// A third tap goes past the promotion's limit of 2: it only raises a toast and leaves the
		// count at 2.
		tap(details, R.id.addBtn);
		assertEquals("此产品为促销产品,限购2件", toast());
		assertEquals("2", text(details, R.id.productNum));
		// The cart badge shows 1 while two units of this one product are held.
		assertEquals("1", text(details, R.id.shopcart_num));
		tap(details, R.id.reductionBtn);
		assertEquals("1", text(details, R.id.productNum));
		// Signing in first lets the cart icon open the cart directly, instead of the login prompt
		// seen in the next test.
		login("13800000001");
		tap(details, R.id.shopcart_image);
		next(details, ShopCartActivity.class);
	}

	@Test
	public void productDetailsCartIconAndReload() throws Exception {
		HomePageActivity home = home();
		GoodsDetailsActivity details = start(GoodsDetailsActivity.class,
				new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 1001));
		waitFor(() -> shown(details, R.id.scrollView));
		// Product 1001 has no promotion: the plain price is shown and oldPrice is hidden.
		assertEquals("3.50元/份", text(details, R.id.price));
		assertFalse(shown(details, R.id.oldPrice));
		tap(details, R.id.shopcart_image);
		assertEquals("检测到您还没有登录,不能下单,是否立即登陆？", message(alert()));
		press(AlertDialog.BUTTON_POSITIVE);
		next(details, UserLoginActivity.class);
		login("13800000001");
		tap(details, R.id.shopcart_image);
		// Nothing has been added here, so even a signed-in user only gets the empty-cart toast.
		assertEquals("当前购物车为空。", toast());

		// 加载失败: 取消关闭页面, 重新加载再取一次
		server.stop();
		// With the server stopped the load fails; the negative button must close the screen.
		GoodsDetailsActivity failed = start(GoodsDetailsActivity.class,
				new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 1001));
		waitFor(() -> alert().isShowing() && message(alert()).equals("数据加载失败,是否重新加载?"));
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(failed.isFinishing());
		GoodsDetailsActivity reload = start(GoodsDetailsActivity.class,
				new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 1001));
		waitFor(() -> alert().isShowing() && message(alert()).equals("数据加载失败,是否重新加载?"));
		// The server is back before the positive button is pressed, so the retry succeeds.
		server = new StubServer().start(PORT);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(reload, R.id.scrollView));
		assertEquals("上海青", text(reload, R.id.name));

		// 离开后才加载失败: 不再弹出对话框
		Dialog loading;
		// The screen for product 9999 is started and finished while server.state is held, so its
		// reply can only be handled after the screen is gone; the failed load must then show no
		// retry alert.
		synchronized (server.state) {
			start(GoodsDetailsActivity.class, new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 9999))
					.finish();
			loading = dialog();
		}
		waitFor(() -> !loading.isShowing());
		assertFalse(alert().isShowing());

		// 回复缺字段或数字为空: 不当作加载成功
		Rest rest = new Rest();
		rest.get("UserProductDetails", "1001", null);
		JSONObject reply = rest.getResponseJSONObject();
		JSONObject product = reply.getJSONObject("CallInfo");
		// The real reply for 1001 is fetched and stripped of imageList; the handler returns this
		// same object, so later edits to product change what each retry receives.
		Object images = product.remove("imageList");
		server.on("GET UserProductDetails", r -> reply);
		GoodsDetailsActivity partial = start(GoodsDetailsActivity.class,
				new Intent(home, GoodsDetailsActivity.class).putExtra("productId", 1001));
		waitFor(() -> alert().isShowing());
		// A reply missing imageList counts as a failed load, so the details stay hidden.
		assertFalse(shown(partial, R.id.scrollView));
		AlertDialog first = alert();
		product.put("imageList", images).put("saleamount", "");
		press(AlertDialog.BUTTON_POSITIVE);
		// With imageList back but saleamount empty, the retry must fail again and raise a fresh
		// alert.
		waitFor(() -> alert() != first && alert().isShowing());
		// A numeric saleamount of "0" is enough for the next retry to succeed.
		product.put("saleamount", "0");
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor(() -> shown(partial, R.id.scrollView));
		assertEquals(2, rows((ListView) partial.findViewById(R.id.imageListView)).length);
	}

	@Test
	public void cart() throws Exception {
		login("13800000001");
		HomePageActivity home = home();
		// 2 x 3.50 = 7.00 against a minimum order of 20, leaving 20 - 7.00 = 13.00 still to go.
		addToCart(home, 1001, 2); // 上海青 2 x 3.50, 起送 20
		ShopCartActivity cart = cart(home);
		assertEquals("7.00", text(cart, R.id.shopcart_price));
		assertTrue(shown(cart, R.id.poorLayout));
		assertEquals("13.00", text(cart, R.id.poorPrice));
		assertFalse(shown(cart, R.id.settlement));
		View row = rows((ListView) cart.findViewById(R.id.shopcart_ListView))[0];
		assertEquals("上海青", text(row, R.id.product_name));
		for (int i = 0; i < 4; i++) {
			row.findViewById(R.id.product_add).performClick();
		}
		assertEquals("6", text(row, R.id.product_num));
		// Four more taps make 6 x 3.50 = 21.00, which reaches 20, so the shortfall line hides and
		// settlement appears.
		assertEquals("21.00", text(cart, R.id.shopcart_price));
		assertFalse(shown(cart, R.id.poorLayout));
		assertTrue(shown(cart, R.id.settlement));
		row.findViewById(R.id.product_reduction).performClick();
		// One less gives 5 x 3.50 = 17.50, short by 2.50, and settlement hides again.
		assertEquals("17.50", text(cart, R.id.shopcart_price));
		assertEquals("2.50", text(cart, R.id.poorPrice));
		assertFalse(shown(cart, R.id.settlement));

		tap(cart, R.id.clearShopCart);
		assertEquals("是否清空购物车?", message(alert()));
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(shown(cart, R.id.shopCartNull));
		assertEquals(0, BaseShopCart.getInstance().getItemAmount());
		// Going shopping finishes both the cart and the old home screen and starts a new home
		// screen.
		tap(cart, R.id.goShopping);
		assertTrue(home.isFinishing());
		assertTrue(cart.isFinishing());
		assertEquals(HomePageActivity.class.getName(),
				shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void submitOrder() throws Exception {
		JSONObject user = login("13800000001");
		HomePageActivity home = home();
		// 2 x 4.50 + 3 x 45.00 + 2 x 39.90 = 9.00 + 135.00 + 79.80 = 223.80.
		addToCart(home, 1002, 2, 1007, 3, 1008, 2); // 促销 2 x 4.50 + 3 x 45.00 + 2 x 39.90
		CompleteOrderActivity complete = settle(cart(home));
		int orderId = new BaseSharedPreferences(RuntimeEnvironment.getApplication()).getOrderSharePreference();
		JSONObject order = stored(orderId);
		assertEquals(user.getInt("id"), order.getInt("userid"));
		assertEquals(3, order.getJSONArray("items").length());
		assertEquals("223.80", order.getString("price"));
		assertEquals("223.80", text(complete, R.id.completeorder_money_total));
		// The screen shows a 10.00 reduction, so 223.80 - 10.00 = 213.80 is left to pay.
		assertEquals("10.00", text(complete, R.id.completeorder_reduction_money));
		assertEquals("213.80", text(complete, R.id.completeorder_total));
		assertEquals("鸡蛋一盒", text(complete, R.id.completeorder_giving));
	}

	@Test
	public void submitWithInvalidKey() throws Exception {
		JSONObject user = login("13800000001");
		HomePageActivity home = home();
		addToCart(home, 1007, 1);
		ShopCartActivity cart = cart(home);
		// Gives the user record returned by login another key, so the key saved on the phone no
		// longer matches.
		user.put("pk", "another key");
		tap(cart, R.id.settlement);
		waitFor(() -> alert() != null && alert().isShowing());
		assertEquals("验证码失效，是否退出重新登陆？", message(alert()));
		assertFalse(MyApplication.LoginFlag);
		press(AlertDialog.BUTTON_POSITIVE);
		// Confirming the expired-key alert clears the saved user id to 0 and opens the login
		// screen; the server must hold no order.
		assertEquals(0, new BaseSharedPreferences(cart).getUserId());
		next(cart, UserLoginActivity.class);
		assertTrue(server.state.orders.isEmpty());
	}

	@Test
	public void restGivesEachRequestItsOwnResult() throws Exception {
		// 没有私钥: 无法签名, 结果为空而不是崩溃
		Rest signed = new Rest("1", "");
		// Without a private key the request cannot be signed; the result must be null, not an
		// exception.
		signed.put("UserOrder", "1", null, new ArrayList<NameValuePair>());
		assertNull(signed.getResponseJSONObject());
		// 上一个请求的回复未读, 本次失败: 结果为空, 不是上一个回复
		Rest rest = new Rest();
		rest.get("QAndA", null, null);
		server.stop();
		// The first reply was never read; after the server stops, the second request must not hand
		// it back.
		rest.get("QAndA", null, null);
		assertNull(rest.getResponseJSONObject());
	}

	@Test
	public void completeOrderAndPay() throws Exception {
		login("13800000001");
		HomePageActivity home = home();
		addToCart(home, 1007, 3); // 3 x 45.00
		CompleteOrderActivity complete = settle(cart(home));
		assertEquals("135.00", text(complete, R.id.completeorder_money_total));
		// 135.00 less the 10.00 reduction gives 125.00 before any red packet.
		assertEquals("125.00", text(complete, R.id.completeorder_total));
		assertEquals("无", text(complete, R.id.completeorder_giving));
		assertEquals("2个", text(complete, R.id.redpackageNum));
		assertEquals("13800000001", text(complete, R.id.phonenumber));
		assertEquals("张杨路自提点", text(complete, R.id.sitename));
		((EditText) complete.findViewById(R.id.contact)).setText("张三");
		((EditText) complete.findViewById(R.id.completeorder_edit)).setText("不要葱");
		tap(complete, R.id.completeorder_redpackage);
		GridView grid = (GridView) complete.findViewById(R.id.completeorder_redpackageGridView);
		waitFor(() -> grid.getChildCount() == 2);
		assertEquals("100", text(grid.getChildAt(1), R.id.limit));
		// The second packet, 15 off above 100, applies since 125.00 is over 100: 125.00 - 15.00 =
		// 110.00 is stored as payprice.
		grid.performItemClick(grid.getChildAt(1), 1, 1); // 满100减15
		// WeChat payment succeeds only with this flag set; the order is then marked paid and the
		// cart emptied.
		WXAPIFactory.setPaid(true);
		tap(complete, R.id.completeorder_confirm);
		waitFor(() -> shadowOf(complete).peekNextStartedActivity() != null);
		PaySuccessActivity success = next(next(complete, WXPayEntryActivity.class), PaySuccessActivity.class);

		JSONObject order = stored(new BaseSharedPreferences(complete).getOrderSharePreference());
		assertEquals("张三", order.getString("contact"));
		assertEquals("不要葱", order.getString("remark"));
		assertEquals("110.00", order.getString("payprice"));
		assertEquals(1, order.getInt("has_paid"));
		assertEquals(0, BaseShopCart.getInstance().getItemAmount());
		tap(success, R.id.paysuccess_queryorder);
		tap(success, R.id.paysuccess_back);
		// Both buttons, query order and back, open the order details with the PaySuccess extra, so
		// two started screens are taken in turn.
		for (int i = 0; i < 2; i++) {
			assertEquals("PaySuccess", next(success, MyOrderDetailsActivity.class).getIntent()
					.getStringExtra("PaySuccessIntent"));
		}
	}

	@Test
	public void completeOrderChecksAndUnpaid() throws Exception {
		login("13800000001");
		HomePageActivity home = home();
		// 3 x 12.80 = 38.40, under 100, so only the packet with a limit of 30 is offered.
		addToCart(home, 1003, 3); // 3 x 12.80: 只有满30的红包可用
		CompleteOrderActivity complete = settle(cart(home));
		assertEquals("1个", text(complete, R.id.redpackageNum));
		tap(complete, R.id.completeorder_confirm);
		assertEquals("请确定联系人！", toast());
		((EditText) complete.findViewById(R.id.contact)).setText("李四");
		((EditText) complete.findViewById(R.id.phonenumber)).setText("2390000000");
		tap(complete, R.id.completeorder_confirm);
		assertEquals("手机号有误,请重新输入!", toast());
		((EditText) complete.findViewById(R.id.phonenumber)).setText("13900000009");
		tap(complete, R.id.time_right);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tomorrowafter).performClick();
		assertEquals("后日取货", text(complete, R.id.pickup_day));
		popup.getContentView().findViewById(R.id.close).performClick();
		waitFor(() -> !popup.isShowing());
		// Alipay is chosen while PayTask is not marked paid, so pay() reports a cancel and the app
		// shows a payment failure.
		tap(complete, R.id.completeorder_zfb);
		tap(complete, R.id.completeorder_confirm);
		waitFor(() -> "支付失败".equals(toast()));

		JSONObject order = stored(new BaseSharedPreferences(complete).getOrderSharePreference());
		assertEquals("13900000009", order.getString("mobile"));
		// The stored appointment is compared with the date GetSimpleDateUtil.getTheDayDate()
		// gives, at 09:00:00.
		assertEquals(GetSimpleDateUtil.getTheDayDate() + " 09:00:00", order.getString("appointment"));
		// No packet was picked, so voucherid is 0.
		assertEquals(0, order.getInt("voucherid"));
		assertEquals(0, order.getInt("has_paid"));
		// The prepay went through the Alipay path, which the server records under platform taobao.
		assertEquals("taobao", server.state.transactions.values().iterator().next().getString("platform"));
	}

	@Test
	public void redPacketIsNotSentWithNextOrder() throws Exception {
		login("13800000001");
		HomePageActivity home = home();
		addToCart(home, 1007, 1);
		CompleteOrderActivity first = settle(cart(home));
		((EditText) first.findViewById(R.id.contact)).setText("张三");
		tap(first, R.id.completeorder_redpackage);
		GridView grid = (GridView) first.findViewById(R.id.completeorder_redpackageGridView);
		waitFor(() -> grid.getChildCount() == 1);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		tap(first, R.id.completeorder_confirm);
		waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
		next(first, WXPayEntryActivity.class);
		// Payment was not marked done, so returning from the WeChat screen only warns and the
		// order stays unpaid.
		assertEquals("支付未完成", toast());
		int firstId = new BaseSharedPreferences(first).getOrderSharePreference();
		// The single usable packet is applied to the first order, giving 40.00 instead of 45.00.
		assertEquals("40.00", stored(firstId).getString("payprice"));

		addToCart(home, 1007, 1);
		CompleteOrderActivity second = settle(cart(home));
		// The packet is spent on the unpaid first order, so none are offered now and the second
		// order must pay the full 45.00 with voucherid 0.
		assertEquals("0个", text(second, R.id.redpackageNum));
		((EditText) second.findViewById(R.id.contact)).setText("张三");
		tap(second, R.id.completeorder_confirm);
		waitFor(() -> shadowOf(second).peekNextStartedActivity() != null);
		JSONObject order = stored(new BaseSharedPreferences(second).getOrderSharePreference());
		assertEquals(0, order.getInt("voucherid"));
		assertEquals("45.00", order.getString("payprice"));
	}

	@Test
	public void failedUpdateOrPrepaySaysSo() throws Exception {
		login("13800000001");
		HomePageActivity home = home();
		addToCart(home, 1007, 1);
		CompleteOrderActivity first = settle(cart(home));
		((EditText) first.findViewById(R.id.contact)).setText("张三");
		tap(first, R.id.completeorder_confirm);
		// The first order's prepay succeeds, leaving a transaction that the second order must not
		// reuse.
		waitFor(() -> shadowOf(first).getNextStartedActivity() != null); // 上一单预支付成功, 去了微信

		addToCart(home, 1007, 1);
		CompleteOrderActivity second = settle(cart(home));
		((EditText) second.findViewById(R.id.contact)).setText("李四");
		JSONObject order = stored(new BaseSharedPreferences(second).getOrderSharePreference());
		// The test marks the second order paid, so the server refuses the update.
		order.put("has_paid", 1); // 已在别处付款: 更新失败
		tap(second, R.id.completeorder_confirm);
		waitFor(() -> "更新订单失败!".equals(toast()));
		assertFalse(dialog().isShowing());

		// 更新成功, 预支付失败: 不拿上一单的交易去支付
		order.put("has_paid", 0);
		// performClick without idling the looper: the update goes out but the prepay waits for the
		// main thread.
		second.findViewById(R.id.completeorder_confirm).performClick();
		// Polls up to 500 x 10 ms for the update to reach the server, seen as contact no longer
		// empty.
		for (int i = 0; i < 500 && order.getString("contact").isEmpty(); i++) {
			Thread.sleep(10); // 主线程处理完更新才发预支付
		}
		// Marking it paid now makes the prepay fail once waitFor runs the looper; the app must
		// report that, not pay with the first order's transaction.
		order.put("has_paid", 1);
		waitFor(() -> "调prepay接口失败。".equals(toast()));
	}
}
