/*
 * Robolectric tests that drive the account screens against an in-test server whose state they read
 * and edit directly through server.state and stored(...). Each test builds its data with the
 * inherited login, placeOrder and change helpers, starts a screen, waits for its background load,
 * then checks views, toasts, dialogs and the stored order. The invalid-key cases replace the
 * user's pk on the server so that the client's signed requests are refused. The FAQ test stops and
 * restarts the server to exercise the reload prompt.
 */
package com.evvenex.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvenex.u.activity.CompleteOrderActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.activity.MyOrderActivity;
import com.evvenex.u.activity.MyOrderDetailsActivity;
import com.evvenex.u.activity.PaySuccessActivity;
import com.evvenex.u.activity.ProblemsActivity;
import com.evvenex.u.activity.RedPackageActivity;
import com.evvenex.u.activity.UserLoginActivity;
import com.evvenex.u.common.MsgDigest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Login, my orders, order details, red packets and FAQ. */
public class AccountTest extends OrderScreens {

	/**
	 * Grants READ_PHONE_STATE before setup, as login() does, so the login screen is created with
	 * that permission.
	 */
	private ActivityController<UserLoginActivity> loginScreen() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return Robolectric.buildActivity(UserLoginActivity.class).setup();
	}

	/** 获取验证码 for the phone; answers the code the SMS brought. */
	private String obtainCode(UserLoginActivity login, String phone) {
		((EditText) login.findViewById(R.id.login_phonenumber)).setText(phone);
		tap(login, R.id.getObtainBtn);
		// The code is read from the server's captcha map only after the success toast, so the
		// request has completed.
		waitFor(() -> "发送成功,请注意查收。".equals(toast()));
		return server.state.captchas.get(phone);
	}

	private void openDetails(int orderId) {
		// Only stores the order id in preferences, where OrderSubmitRequest reads it; the details
		// screen is started separately.
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setOrderSharePreference(orderId);
	}

	@Test
	public void login() throws Exception {
		HomePageActivity home = home();
		// The login button under the profile tab starts the login screen, which is then built from
		// that intent.
		tap(home, R.id.myinformation_layout);
		tap(home, R.id.loginbtn);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<UserLoginActivity> screen = Robolectric.buildActivity(UserLoginActivity.class,
				shadowOf(home).getNextStartedActivity()).setup();
		UserLoginActivity login = screen.get();
		((EditText) login.findViewById(R.id.login_phonenumber)).setText("1380000000");
		tap(login, R.id.getObtainBtn);
		assertEquals("请输入正确的手机号。", toast());
		String code = obtainCode(login, "13800000002");
		// Codes are four digits, which the off-by-one code in the next test relies on.
		assertTrue(code.matches("[0-9]{4}"));
		assertEquals("重新获取", text(login, R.id.getObtainText));
		assertTrue(shown(login, R.id.getObtainLayout));
		// The countdown starts at 60; once it changes, the text must be in the 50s, which shows
		// that it counts down.
		waitFor(() -> !text(login, R.id.getObtainTime).equals("60"));
		assertTrue(text(login, R.id.getObtainTime).matches("5[0-9]"));
		tap(login, R.id.getObtainBtn); // 倒计时中不再发送
		// assertSame means the server kept the very same String, so no new code was issued while
		// the countdown ran.
		assertSame(code, server.state.captchas.get("13800000002"));
		((EditText) login.findViewById(R.id.login_validation)).setText(code);
		tap(login, R.id.login_btn);
		waitFor(login::isFinishing);
		assertEquals("验证成功", toast());
		screen.destroy();

		BaseSharedPreferences prefs = new BaseSharedPreferences(home);
		JSONObject user = server.state.userByPhone("13800000002");
		assertEquals(user.getInt("id"), prefs.getUserId());
		// The stored private key is both the MD5 of the entered code and the server's pk, so
		// client and server hold the same key.
		assertEquals(MsgDigest.MD5(code), prefs.getUserPrivateKey());
		assertEquals(user.getString("pk"), prefs.getUserPrivateKey());
		assertTrue(MyApplication.LoginFlag);
		// Pausing and resuming home makes it refresh, after which the logged-in phone number
		// shows.
		homeController.pause().resume();
		assertTrue(shown(home, R.id.phonenumber));
		assertEquals("13800000002", text(home, R.id.phonenumber));
		tap(home, R.id.myredpackage); // 签名的请求通过
		RedPackageActivity packets = next(home, RedPackageActivity.class);
		waitFor(() -> ((ListView) packets.findViewById(R.id.redpackage_list)).getAdapter().getCount() == 2);
	}

	@Test
	public void loginWrongCodeAndCountdownEnd() throws Exception {
		ActivityController<UserLoginActivity> screen = loginScreen();
		UserLoginActivity login = screen.get();
		String code = obtainCode(login, "13800000003");
		EditText codeEdit = (EditText) login.findViewById(R.id.login_validation);
		// A two-digit code gets the same toast text as a bad phone number.
		codeEdit.setText("12");
		tap(login, R.id.login_btn);
		assertEquals("请输入正确的手机号。", toast());
		// Always a different four-digit code: 0427 becomes 0428, and 9999 wraps through 10000 %
		// 10000 to 0000.
		codeEdit.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
		tap(login, R.id.login_btn);
		waitFor(() -> "验证失败,请重新验证。".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(MyApplication.LoginFlag);
		// 倒计时走完(不等60秒): 按钮恢复, 可再次获取
		ReflectionHelpers.setField(login, "mTimes", 2);
		waitFor(() -> text(login, R.id.getObtainText).equals("获取验证码") && !shown(login, R.id.getObtainLayout));
		// Reference inequality shows that a new code was issued; the digits alone could repeat.
		assertNotSame(code, obtainCode(login, "13800000003"));
		// 客服电话带区号: 0 不丢
		((TextView) login.findViewById(R.id.customer_phonenumber)).setText("021-6888-1234");
		tap(login, R.id.call);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("tel:02168881234", shadowOf(login).getNextStartedActivity().getDataString());
		screen.destroy();
	}

	@Test
	public void myOrders() throws Exception {
		login("13800000001");
		int unpaid = placeOrder("1:5007,1").getInt("id");
		JSONObject cancelled = placeOrder("1:5001,2;5003,1");
		// The second order is cancelled with a reason before the list opens, which gives one
		// unpaid and one cancelled order.
		change(cancelled.getInt("id"), "action", "cancel", "reason", "买错了");
		HomePageActivity home = home();
		tap(home, R.id.myinformation_layout);
		tap(home, R.id.myorder);
		MyOrderActivity orders = next(home, MyOrderActivity.class);
		ListView list = (ListView) orders.findViewById(R.id.myorder_list);
		// Two rows, one for each order placed above.
		waitFor(() -> list.getAdapter().getCount() == 2);
		View[] rows = rows(list);
		// The later-placed, cancelled order is row 0 and the earlier unpaid one is row 1.
		assertEquals(cancelled.getString("ordercode"), text(rows[0], R.id.myOrder_orderNum));
		assertEquals("订单已取消", text(rows[0], R.id.myOrder_state));
		assertFalse(rows[0].findViewById(R.id.myOrder_pay).getVisibility() == View.VISIBLE);
		assertEquals("鲜店浦东店", text(rows[0], R.id.myOrder_shopName));
		assertEquals("2", text(rows[0], R.id.myOrder_shopNum));
		assertEquals("19.80", text(rows[0], R.id.myOrder_total));
		assertEquals(stored(unpaid).getString("inserttime"), text(rows[1], R.id.myOrder_inserttime));
		assertEquals("待支付", text(rows[1], R.id.myOrder_state));
		assertEquals("立即支付", text(rows[1], R.id.myOrder_pay));
		assertTrue(rows[1].findViewById(R.id.myOrder_pay).getVisibility() == View.VISIBLE);
		// Clicking a row saves its order id in the preference that openDetails also sets, then
		// opens the details screen.
		list.performItemClick(rows[1], 1, 1);
		next(orders, MyOrderDetailsActivity.class);
		assertEquals(unpaid, new BaseSharedPreferences(orders).getOrderSharePreference());
	}

	@Test
	public void myOrdersEmptyAndInvalidKey() throws Exception {
		JSONObject user = login("13800000001");
		// Built through a controller so the test can later pause and resume this same instance.
		ActivityController<MyOrderActivity> screen = Robolectric.buildActivity(MyOrderActivity.class).setup();
		MyOrderActivity orders = screen.get();
		waitFor(() -> shown(orders, R.id.orderNullLayout));
		assertFalse(shown(orders, R.id.myorder_list));
		placeOrder("1:5007,1"); // 回到本页时已有订单
		screen.pause().resume();
		waitFor(() -> shown(orders, R.id.myorder_list));
		assertFalse(shown(orders, R.id.orderNullLayout));
		// Changing pk on the server's user object makes the key stored on the device stale, so the
		// next signed request is refused.
		user.put("pk", "another key");
		MyOrderActivity refused = start(MyOrderActivity.class, new Intent());
		waitFor(() -> alert() != null && alert().isShowing());
		assertEquals("验证码失效，是否退出重新登陆？", message(alert()));
		// The negative answer just finishes the refused screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(refused.isFinishing());
	}

	@Test
	public void payNowFromMyOrders() throws Exception {
		login("13800000001");
		int orderId = placeOrder("1:5007,1").getInt("id");
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.myorder_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = rows(list)[0];
		row.findViewById(R.id.myOrder_pay).performClick();
		// Alipay fails here: the toast is 支付失败 and has_paid stays 0.
		dialog().findViewById(R.id.pay_zfb).performClick();
		dialog().findViewById(R.id.paynowBtn).performClick();
		waitFor(() -> "支付失败".equals(toast()));
		assertEquals(0, stored(orderId).getInt("has_paid"));
		// 再次打开: 默认微信, 按微信支付
		row.findViewById(R.id.myOrder_pay).performClick();
		Dialog payNow = dialog();
		assertTrue(((RadioButton) payNow.findViewById(R.id.pay_wx)).isChecked());
		WXAPIFactory.setPaid(true);
		// With WXAPIFactory.setPaid(true), WeChat payment leads through WXPayEntryActivity to
		// PaySuccessActivity and the order is marked paid.
		payNow.findViewById(R.id.paynowBtn).performClick();
		waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
		// The payment result arrives in WXPayEntryActivity, which in turn starts
		// PaySuccessActivity.
		PaySuccessActivity success = next(next(orders, WXPayEntryActivity.class), PaySuccessActivity.class);
		assertEquals(1, stored(orderId).getInt("has_paid"));
		CompleteOrderActivity.FinishActivity = null; // 本次没有打开过完善订单页
		// A Back key press on the success screen finishes it.
		success.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(success.isFinishing());
		// 已付款仍点立即支付: 预支付失败, 不用上次的交易号
		row.findViewById(R.id.myOrder_pay).performClick();
		dialog().findViewById(R.id.paynowBtn).performClick();
		waitFor(() -> "调prepay接口失败。".equals(toast()));
	}

	@Test
	public void orderDetails() throws Exception {
		login("13800000001");
		JSONObject order = placeOrder("1:5007,3");
		int orderId = order.getInt("id");
		// One update sets every delivery field; delivery 1 later shows as 到店自提 and payment 2 as
		// 在线支付.
		change(orderId, "action", "update", "contact", "张三", "mobile", "13900000009", "address", "张杨路自提点",
				"remark", "不要葱", "delivery", "1", "payment", "2", "appointment", "2027-01-02 09:00:00", "voucherId", "0");
		openDetails(orderId);
		MyOrderDetailsActivity details = start(MyOrderDetailsActivity.class, new Intent());
		// Waiting on orderCodeLayout lets the detail request finish before any views are read.
		waitFor(() -> shown(details, R.id.orderCodeLayout));
		assertEquals(order.getString("ordercode"), text(details, R.id.orderNum));
		View[] states = rows((ListView) details.findViewById(R.id.myOrderState));
		// Two rows: this is the submitted-unpaid case, for which
		// GetStatesPositionUtil.getOrderStatesCount returns 2.
		assertEquals(2, states.length);
		assertEquals("订单已提交", text(states[0], R.id.textState));
		assertEquals("订单待支付", text(states[1], R.id.textState));
		assertTrue(shown(details, R.id.bottomLayout));
		assertEquals("立即支付", text(details, R.id.payNow));
		assertFalse(shown(details, R.id.call));

		tap(details, R.id.myorderdetails_information);
		// Tapping the information tab moves the pager to page 1 and colours that tab color_gr.
		assertEquals(1, ((android.support.v4.view.ViewPager) details.findViewById(R.id.myorderdetails_vPager))
				.getCurrentItem());
		assertEquals(details.getResources().getColor(R.color.color_gr),
				((android.widget.TextView) details.findViewById(R.id.myorderdetails_information)).getCurrentTextColor());
		assertEquals("鲜店浦东店", text(details, R.id.shopName));
		// Three of the goods make 135.00, the line total shown below; after the 10.00 discount,
		// 125.00 is payable.
		assertEquals("135.00", text(details, R.id.totalPrice));
		assertEquals("10.00", text(details, R.id.discount));
		assertEquals("125.00", text(details, R.id.orderPrice));
		assertEquals("张三", text(details, R.id.userName));
		assertEquals("13900000009", text(details, R.id.phoneNumber));
		assertEquals("到店自提", text(details, R.id.delivery));
		assertEquals("在线支付", text(details, R.id.payment));
		assertEquals("张杨路自提点", text(details, R.id.deliveryAddress));
		assertEquals("2027-01-02 09:00:00", text(details, R.id.svtime));
		assertEquals("不要葱", text(details, R.id.remark));
		View[] goods = rows((ListView) details.findViewById(R.id.goodsListView));
		assertEquals(1, goods.length);
		assertEquals("基围虾", text(goods[0], R.id.goodsName));
		assertEquals("3", text(goods[0], R.id.goodsNum));
		assertEquals("135.00", text(goods[0], R.id.goodsPrice));
	}

	@Test
	public void payNowAndCancelInDetails() throws Exception {
		login("13800000001");
		int orderId = placeOrder("1:5007,1").getInt("id");
		openDetails(orderId);
		MyOrderDetailsActivity details = start(MyOrderDetailsActivity.class, new Intent());
		waitFor(() -> shown(details, R.id.bottomLayout));
		tap(details, R.id.payNow);
		dialog().findViewById(R.id.pay_zfb).performClick();
		dialog().cancel();
		tap(details, R.id.payNow);
		// Cancelling the dialog drops the Alipay choice, so it reopens with WeChat checked.
		assertTrue(((RadioButton) dialog().findViewById(R.id.pay_wx)).isChecked());
		WXAPIFactory.setPaid(true);
		dialog().findViewById(R.id.paynowBtn).performClick();
		waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
		next(next(details, WXPayEntryActivity.class), PaySuccessActivity.class);
		assertEquals(1, stored(orderId).getInt("has_paid"));
		tap(details, R.id.payNow); // 已付款再付: 不用上次的交易号
		dialog().findViewById(R.id.paynowBtn).performClick();
		waitFor(() -> "调prepay接口失败。".equals(toast()));

		stored(orderId).put("status", 2); // 商家已接单: 取消失败
		tap(details, R.id.cancelOrder);
		Dialog cancel = dialog();
		cancel.findViewById(R.id.confirmBtn).performClick();
		waitFor(() -> "取消订单失败".equals(toast()));
		// After the refused cancel, neither dialog stays open and the screen remains.
		assertFalse(cancel.isShowing() || dialog().isShowing() || details.isFinishing());
		stored(orderId).put("status", 1);
		tap(details, R.id.cancelOrder);
		((EditText) dialog().findViewById(R.id.editReason)).setText("不想要了");
		dialog().findViewById(R.id.confirmBtn).performClick();
		waitFor(details::isFinishing);
		assertEquals("取消订单成功", toast());
		// Status 5 is the cancelled state, as in the cancelled branches of getOrderStatesCount.
		assertEquals(5, stored(orderId).getInt("status"));
		assertEquals("不想要了", stored(orderId).getString("reason"));
		MyOrderActivity orders = start(MyOrderActivity.class, new Intent());
		ListView list = (ListView) orders.findViewById(R.id.myorder_list);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("订单已取消", text(rows(list)[0], R.id.myOrder_state));
	}

	@Test
	public void contactMerchantAndLoadFailure() throws Exception {
		login("13800000001");
		int orderId = placeOrder("1:5007,1").getInt("id");
		stored(orderId).put("has_paid", 1); // 已付款, 等待商家接单
		openDetails(orderId);
		MyOrderDetailsActivity details = start(MyOrderDetailsActivity.class, new Intent());
		waitFor(() -> shown(details, R.id.bottomLayout));
		assertEquals("联系商家", text(details, R.id.payNow));
		// The third timeline row matches the paid, awaiting-merchant case, which has three rows.
		assertEquals("等待商家接单", text(rows((ListView) details.findViewById(R.id.myOrderState))[2], R.id.textState));
		tap(details, R.id.payNow);
		assertEquals("4000-123-456", message(alert()));
		press(AlertDialog.BUTTON_POSITIVE);
		Intent call = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dashes of 4000-123-456 are stripped, and the dial intent is ACTION_CALL.
		assertEquals("tel:4000123456", call.getDataString());
		tap(details, R.id.myorderdetails_contact);
		assertEquals("4000-123-456", message(alert()));

		// No order has this id, so the detail request fails and the screen finishes with a toast.
		openDetails(orderId + 100);
		MyOrderDetailsActivity missing = start(MyOrderDetailsActivity.class, new Intent());
		waitFor(missing::isFinishing);
		assertEquals("查询订单详情失败", toast());
	}

	@Test
	public void redPackets() throws Exception {
		JSONObject user = login("13800000001");
		RedPackageActivity packets = start(RedPackageActivity.class, new Intent());
		ListView list = (ListView) packets.findViewById(R.id.redpackage_list);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// The user starts with two packets; the first row shows its name, rule, dates and value.
		View row = rows(list)[0];
		assertEquals("新用户红包", text(row, R.id.redpackage_get));
		assertEquals("在线支付,满30元可用", text(row, R.id.redpackage_type));
		assertEquals("2026-12-01", text(row, R.id.redpackage_begin));
		assertEquals("2027-12-31", text(row, R.id.redpackage_end));
		assertEquals("5", text(row, R.id.redpackage_money));

		// 用过的红包不再列出; 都用过: 空页面
		for (JSONObject voucher : server.state.vouchers) {
			int orderId = placeOrder("1:5007,3").getInt("id");
			// Each voucher goes onto its own new order, and the update must succeed, so that
			// voucher counts as used.
			assertEquals("1", change(orderId, "action", "update", "voucherId", voucher.getString("id")).getString("Success"));
		}
		RedPackageActivity none = start(RedPackageActivity.class, new Intent());
		waitFor(() -> shown(none, R.id.redpackageNullLayout));
		assertFalse(shown(none, R.id.redpackage_list));

		user.put("pk", "another key");
		RedPackageActivity refused = start(RedPackageActivity.class, new Intent());
		waitFor(() -> alert() != null && alert().isShowing());
		assertEquals("验证码失效，是否退出重新登陆？", message(alert()));
		// Positive on the re-login dialog opens the login screen and clears the stored user id to
		// 0.
		press(AlertDialog.BUTTON_POSITIVE);
		next(refused, UserLoginActivity.class);
		assertEquals(0, new BaseSharedPreferences(refused).getUserId());
	}

	@Test
	public void faq() throws Exception {
		ProblemsActivity faq = start(ProblemsActivity.class, new Intent());
		ListView list = (ListView) faq.findViewById(R.id.problemsListView);
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("如何下单?", text(rows(list)[0], R.id.problemText));
		assertEquals("选好商品加入购物车,点击结算并填写取货信息即可。", text(rows(list)[0], R.id.answerText));

		// With the server stopped, the load fails and the reload prompt appears.
		server.stop();
		ProblemsActivity failed = start(ProblemsActivity.class, new Intent());
		waitFor(() -> alert() != null && alert().isShowing());
		assertEquals("数据加载失败,是否重新加载?", message(alert()));
		// Restarted on the same PORT before retry is pressed, so the reload reaches a running
		// server.
		server = new com.evvenex.server.StubServer().start(PORT);
		press(AlertDialog.BUTTON_POSITIVE);
		ListView reloaded = (ListView) failed.findViewById(R.id.problemsListView);
		waitFor(() -> reloaded.getAdapter().getCount() == 3);
	}
}
