/*
 * Robolectric tests for balance top-up and its statement, the pre-sale list and product screen,
 * and booking checkout, all against the test server's state. WXAPIFactory and PayTask carry a
 * static paid flag that tests switch on to simulate a completed payment, and unpaid() switches it
 * off after every test. A top-up or payment hands off to a payment screen or PayTask; once the
 * screen is paused and resumed it asks the server for the result, shows a toast and reloads.
 * Checkout reads the booking id that book() or the product screen stores in preferences, and the
 * delivery address kept in preferences.
 */
package com.evvenex.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evvenex.u.activity.BookingDetailsActivity;
import com.evvenex.u.activity.CompleteBookingOrderActivity;
import com.evvenex.u.activity.MessageViewActivity2;
import com.evvenex.u.activity.MyAddressActivity;
import com.evvenex.u.activity.MyRedPackageActivity;
import com.evvenex.u.activity.MyRemainingActivity;
import com.evvenex.u.activity.MyRemainingDetailsActivity;
import com.evvenex.u.activity.UserLoginActivity;
import com.evvenex.u.fragment.BookingFragment;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The other version's balance top-up and statement, pre-sale list, product and booking checkout. */
public class BookingTest extends ServerTest {

	@After
	public void unpaid() {
		// The flags are static, so a paid flag left set would carry over into the next test.
		WXAPIFactory.setPaid(false);
		PayTask.setPaid(false);
	}

	@Test
	public void topUpHandsThePaymentOnAndBalanceGrowsOnlyWhenPaid() throws Exception {
		// The account opens with 50.00 and three top-up options; the second one is 充100元 with 送10元
		// extra.
		int uid = login("13800000011").getInt("id");
		ActivityController<MyRemainingActivity> controller = controller(MyRemainingActivity.class, new Intent());
		MyRemainingActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.myRemainingList);
		waitFor(() -> list.getChildCount() == 3);
		assertEquals("50.00", text(screen, R.id.remaining_text));
		assertEquals("充100元", text(list.getChildAt(1), R.id.topup_amount));
		assertEquals("送10元", text(list.getChildAt(1), R.id.topup_present));

		// 勾选协议后才能确定
		Button ok = (Button) screen.findViewById(R.id.determine_btn);
		// Confirm stays disabled until the agreement image is tapped.
		assertFalse(ok.isEnabled());
		screen.findViewById(R.id.agreement_img).performClick();
		assertTrue(ok.isEnabled());
		list.getChildAt(1).performClick();
		ok.performClick();
		assertEquals("您未安装微信客户端", ShadowToast.getTextOfLatestToast());

		// 微信: 未付款则余额不变, 付款后加上充值与赠送金额
		PackageInfo weChat = new PackageInfo();
		// Registering a package under the client's name lets the client-installed check pass.
		weChat.packageName = "com.tencent.mm";
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		shadowOf(screen.getPackageManager()).installPackage(weChat);
		// Unpaid: the query after resuming reports 充值未完成 and the balance stays at 50.00.
		pay(controller, WXPayEntryActivity.class, "充值未完成");
		assertEquals("50.00", text(screen, R.id.remaining_text));
		WXAPIFactory.setPaid(true);
		// 充值的结果由本页查询后告知, 不打开订单的支付成功页
		WXPayEntryActivity entry = start(WXPayEntryActivity.class, pay(controller, WXPayEntryActivity.class, "充值成功！"));
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertEquals("160.00", text(screen, R.id.remaining_text));

		// 支付宝
		screen.findViewById(R.id.pay_zfb_btn).performClick();
		// pay_zfb_btn switches to PayTask, and the first option is chosen; the balance then goes
		// from 160.00 to 210.00, which is 50 with no bonus.
		list.getChildAt(0).performClick();
		PayTask.setPaid(true);
		// Cleared so that the wait below cannot match the earlier 充值成功！ toast.
		ShadowToast.reset();
		screen.findViewById(R.id.determine_btn).performClick();
		// PayTask runs off the main thread, so the server balance is awaited first; pause and
		// resume then trigger the query that shows the toast and reloads.
		waitFor(() -> "210.00".equals(server.state.account(uid).getString("balance")));
		controller.pause().resume();
		waitFor(() -> "充值成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertEquals("210.00", text(screen, R.id.remaining_text));
		assertEquals("210.00", server.state.account(uid).getString("balance"));
	}

	@Test
	public void statementListsPaidTopUps() throws Exception {
		int uid = login("13800000012").getInt("id");
		// One paid 100 and one unpaid 50 top-up; only the paid one appears, as +100.00 with 10.00
		// extra.
		topUp("100", true);
		topUp("50", false);
		MyRemainingActivity remaining = start(MyRemainingActivity.class, new Intent());
		remaining.findViewById(R.id.remaining_detail).performClick();
		MyRemainingDetailsActivity screen = next(remaining, MyRemainingDetailsActivity.class);
		ListView list = (ListView) screen.findViewById(R.id.myListView);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("余额充值", text(list.getChildAt(0), R.id.detail_title));
		assertEquals("+100.00 (送10.00)", text(list.getChildAt(0), R.id.detail_money));

		// 明细中的数字为空: 提示加载失败
		synchronized (server.state) {
			// A blank referid in the first statement entry makes the details screen report a load
			// failure.
			server.state.account(uid).getJSONArray("entries").getJSONObject(0).put("referid", "");
		}
		remaining.findViewById(R.id.remaining_detail).performClick();
		next(remaining, MyRemainingDetailsActivity.class);
		waitFor(() -> "网络连接错误，加载失败！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void presellListOpensTheTappedProduct() throws Exception {
		// BookingFragment is hosted in a plain FragmentActivity; executePendingTransactions
		// attaches it at once so getView() is not null.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BookingFragment fragment = new BookingFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = (ListView) fragment.getView().findViewById(R.id.booking_listview);
		// Position 1 opens product 1007. Position 2 is the footer, and tapping it starts nothing.
		waitFor(() -> list.getChildCount() == 3); // 两个预售商品与底部空白
		assertEquals("猪肋排", text(list.getChildAt(0), R.id.product_name));
		assertEquals("已售12", text(list.getChildAt(1), R.id.product_sold));

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(BookingDetailsActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1007, intent.getIntExtra("ProductId", 0));
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertNull(shadowOf(host).getNextStartedActivity());

		// 数字字段为空: 列表不崩溃, 详情页显示为空
		synchronized (server.state) {
			// A blank saleamount still lets the list load (background_layout shown), while the
			// details screen for 1007 shows its empty layout.
			server.state.list("presell").getJSONObject(1).put("saleamount", "");
		}
		BookingFragment again = new BookingFragment();
		host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, again).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		waitFor(() -> again.getView().findViewById(R.id.background_layout).getVisibility() == View.VISIBLE);
		BookingDetailsActivity details = start(BookingDetailsActivity.class, new Intent().putExtra("ProductId", 1007));
		waitFor(() -> details.findViewById(R.id.ly_presellNull).getVisibility() == View.VISIBLE);
	}

	@Test
	public void presellProductQuantityLoginAndBooking() throws Exception {
		// Product 1006 costs 32.00. The quantity starts at 1, goes to 2 after add, and returns to
		// 1 after two reductions, so it does not drop below 1.
		BookingDetailsActivity screen = start(BookingDetailsActivity.class, new Intent().putExtra("ProductId", 1006));
		waitFor(() -> screen.findViewById(R.id.background_layout).getVisibility() == View.VISIBLE);
		assertEquals("猪肋排", text(screen, R.id.product_name_text));
		assertEquals("￥32.00", text(screen, R.id.price_text));
		assertEquals("返现3.00元", text(screen, R.id.cash_back_text));
		assertEquals("3天后发货", text(screen, R.id.courier_text));
		screen.findViewById(R.id.add_btn).performClick();
		assertEquals("2", text(screen, R.id.product_num_text));
		screen.findViewById(R.id.reduction_btn).performClick();
		screen.findViewById(R.id.reduction_btn).performClick();
		assertEquals("1", text(screen, R.id.product_num_text));

		// 未登录: 提示登录
		screen.findViewById(R.id.booking_buy_btn).performClick();
		// Without a login, confirming the dialog opens the login screen; the looper idle runs the
		// start that the click posts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(UserLoginActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// 已登录: 服务器记下预约, 打开完善预约信息
		int uid = login("13800000013").getInt("id");
		screen.findViewById(R.id.add_btn).performClick();
		screen.findViewById(R.id.booking_buy_btn).performClick();
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(CompleteBookingOrderActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		JSONObject booking = server.state.bookings.get(0);
		assertEquals(uid, booking.getInt("userid"));
		assertEquals(2, booking.getInt("quantity"));
		assertEquals(booking.getInt("id"), new BaseSharedPreferences(screen).getOrderSharePreference());

		// 不存在的商品: 空页面
		BookingDetailsActivity missing = start(BookingDetailsActivity.class, new Intent().putExtra("ProductId", 999));
		waitFor(() -> missing.findViewById(R.id.ly_presellNull).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, missing.findViewById(R.id.background_layout).getVisibility());
	}

	@Test
	public void checkoutWithVoucherPaysFromBalanceAndShowsTheMessage() throws Exception {
		// The booking is one item at 32.0, and one voucher qualifies.
		int uid = login("13800000014").getInt("id");
		book(1006, 1);
		ActivityController<CompleteBookingOrderActivity> controller = controller(CompleteBookingOrderActivity.class,
				new Intent());
		CompleteBookingOrderActivity screen = controller.get();
		ListView payments = (ListView) screen.findViewById(R.id.payment_listview);
		waitFor(() -> payments.getAdapter().getCount() == 3);
		assertEquals("猪肋排", text(row((ListView) screen.findViewById(R.id.product_listview), 0), R.id.product_name));
		assertEquals("32.0", text(screen, R.id.cusprice_text));
		assertEquals("1个", text(screen, R.id.voucher_text)); // 满30减5可用, 满100减20不可用

		// Confirming without a delivery address shows a toast, and the address row shows only its
		// label.
		tap(screen, R.id.confirm_btn);
		assertEquals("请确认收货信息！！！", ShadowToast.getTextOfLatestToast());
		assertEquals("收货地址 >\n", HomeTest.texts(screen.findViewById(R.id.my_address_layout)));
		tap(screen, R.id.my_address_layout);
		assertEquals(MyAddressActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// 选代金券: 价格减去优惠
		tap(screen, R.id.voucherlist_layout);
		Intent picker = shadowOf(screen).getNextStartedActivity();
		assertEquals(MyRedPackageActivity.class.getName(), picker.getComponent().getClassName());
		assertTrue(picker.getBooleanExtra("Checked", false));
		String voucherId = server.state.vouchers(uid).get(0).getString("id");
		// The picker's result is delivered directly; pause and resume make the screen recompute,
		// giving 32.0 - 5 = 27.0.
		shadowOf(screen).receiveResult(picker, 1, new Intent().putExtra("id", voucherId)
				.putExtra("checkedIndex", 0).putExtra("discount", "5"));
		controller.pause().resume();
		waitFor(() -> "27.0".equals(text(screen, R.id.cusprice_text)));
		assertEquals("5元", text(screen, R.id.voucher_text));

		// 收货地址 (地址簿选中后保存), 回到本页时显示; 余额支付
		new BaseSharedPreferences(screen).setDeliveryAddress("1", "张三", "13800000014", "上海上海市浦东新区张杨路100号");
		// The address saved in preferences appears only after the screen resumes.
		controller.pause().resume();
		waitFor(() -> screen.findViewById(R.id.background_layout).getVisibility() == View.VISIBLE);
		assertEquals("张三\n13800000014\n上海上海市浦东新区张杨路100号\n",
				HomeTest.texts(screen.findViewById(R.id.my_address_layout)));
		choose(payments, "余额支付");
		tap(screen, R.id.confirm_btn);
		// The dialog is kept in a one-slot array so it can be checked after the wait.
		Dialog[] jumping = new Dialog[1];
		waitFor(() -> {
			jumping[0] = ShadowDialog.getLatestDialog();
			return jumping[0].isShowing() && "正在跳转...".equals(text(jumping[0].findViewById(R.id.id_tv_loadingmsg)));
		});
		// The 正在跳转 dialog stays up for 3000 ms: at 2900 ms it is still showing and nothing has
		// started, and 100 ms later it closes and the message screen opens with parentId "5".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertTrue(jumping[0].isShowing());
		assertNull(shadowOf(screen).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(jumping[0].isShowing());
		MessageViewActivity2 message = next(screen, MessageViewActivity2.class);
		assertEquals("5", message.getIntent().getStringExtra("parentId"));

		// The server records the contact and the balance method and marks the booking paid. The
		// balance falls from 50 by 27 to 23.00, and the voucher's status becomes 1.
		JSONObject booking = server.state.bookings.get(0);
		assertEquals("张三", booking.getString("contact"));
		assertEquals("Remaining", booking.getString("paymethod"));
		assertEquals(1, booking.getInt("has_paid"));
		assertEquals("23.00", server.state.account(uid).getString("balance"));
		assertEquals(1, server.state.vouchers(uid).get(0).getInt("status"));
		ListView messages = (ListView) message.findViewById(R.id.message_listview);
		waitFor(() -> messages.getChildCount() == 1);
		assertEquals("预约订单支付成功", text(messages.getChildAt(0).findViewById(android.R.id.text1)));
	}

	@Test
	public void refusedBalancePaymentSaysSoEachTimeWithTheChosenPayType() throws Exception {
		int uid = login("13800000015").getInt("id");
		// Two items cost 2 × 32 = 64, which is more than the 50.00 balance, so the server refuses
		// the payment.
		book(1006, 2); // 64元, 余额50元
		CompleteBookingOrderActivity screen = start(CompleteBookingOrderActivity.class, new Intent());
		ListView payments = (ListView) screen.findViewById(R.id.payment_listview);
		waitFor(() -> payments.getAdapter().getCount() == 3);
		new BaseSharedPreferences(screen).setDeliveryAddress("1", "李四", "13800000015", "上海上海市徐汇区漕溪北路20号");
		((TextView) screen.findViewById(R.id.remark_text)).setText("请放到'丰巢'快递柜");
		choose(payments, "余额支付");
		// The second try gets the same refusal toast, and both attempts record Remaining as the
		// method.
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			tap(screen, R.id.confirm_btn);
			waitFor(() -> "余额不足，请选择其他支付方式！".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("Remaining", server.state.bookings.get(0).getString("paymethod"));
		}
		// The remark is stored exactly as typed, single quotes included; nothing is paid or
		// charged and no screen opens.
		assertEquals("请放到'丰巢'快递柜", server.state.bookings.get(0).getString("remark"));
		assertEquals(0, server.state.bookings.get(0).getInt("has_paid"));
		assertEquals("50.00", server.state.account(uid).getString("balance"));
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	@Test
	public void alipayLeavesTheBalanceAndPayOnDeliveryConfirms() throws Exception {
		int uid = login("13800000016").getInt("id");
		synchronized (server.state) {
			// Turning on payondelivery for shop 1 adds a fourth payment row.
			server.state.find("shops", "id", 1).put("payondelivery", 1);
		}
		book(1006, 1);
		CompleteBookingOrderActivity screen = start(CompleteBookingOrderActivity.class, new Intent());
		ListView payments = (ListView) screen.findViewById(R.id.payment_listview);
		waitFor(() -> payments.getAdapter().getCount() == 4);
		new BaseSharedPreferences(screen).setDeliveryAddress("1", "王五", "13800000016", "上海上海市浦东新区张杨路1号");
		JSONObject booking = server.state.bookings.get(0);
		choose(payments, "支付宝支付");
		tap(screen, R.id.confirm_btn);
		waitFor(() -> "taobao".equals(booking.getString("paymethod")) && !ShadowDialog.getLatestDialog().isShowing());
		// The sleep and looper idle let anything posted after the dialog closes run before the
		// unchanged balance and unpaid state are checked.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("50.00", server.state.account(uid).getString("balance"));
		assertEquals(0, booking.getInt("has_paid"));

		// Pay on delivery needs no payment step: the screen shows 预约成功 and finishes, and daofu is
		// recorded.
		choose(payments, "货到付款");
		tap(screen, R.id.confirm_btn);
		waitFor(() -> "预约成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(screen.isFinishing());
		assertEquals("daofu", booking.getString("paymethod"));
	}

	/** 确定: the payment goes to the given screen (its intent returned); back from it, the query's toast shows and the screen reloads. */
	private static Intent pay(ActivityController<MyRemainingActivity> controller, Class<?> paymentScreen, String toast) {
		MyRemainingActivity screen = controller.get();
		ShadowToast.reset();
		screen.findViewById(R.id.determine_btn).performClick();
		// The payment screen starts only after an asynchronous reply, so the test waits before
		// taking its intent.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent payment = shadowOf(screen).getNextStartedActivity();
		assertEquals(paymentScreen.getName(), payment.getComponent().getClassName());
		// Pause and resume stand in for returning from the payment screen and trigger the result
		// query.
		controller.pause().resume();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		// bglayout becoming visible marks the end of the reload that follows the query.
		waitFor(() -> screen.findViewById(R.id.bglayout).getVisibility() == View.VISIBLE);
		return payment;
	}

	/** A top-up through the server's own paths, paid through the Alipay stand-in or left unpaid. */
	private static void topUp(String amount, boolean paid) throws Exception {
		// The server's transaction_id becomes out_trade_no, and notify_url points PayTask at the
		// server's PayNotify path; the paid flag is set only around this one call.
		String id = HttpUtils.post(Constant.M_TOPUP, BaseJson.wrap("amount:'" + amount + "',platform:'taobao'"))
				.getJSONObject("CallInfo").getString("transaction_id");
		PayTask.setPaid(paid);
		new PayTask(null).pay("out_trade_no=\"" + id + "\"&notify_url=\"" + Rest.SERVER + "PayNotify\"");
		PayTask.setPaid(false);
	}

	/** Books a pre-sale product as the product screen's 立即预约 does, keeping the order for the checkout. */
	private static void book(int productId, int quantity) throws Exception {
		// The booking id is the id of the first element of the CallInfo array in the reply.
		JSONObject reply = HttpUtils.post(Constant.M_PRESELL_ORDER,
				BaseJson.wrap("productid:'" + productId + "',quantity:'" + quantity + "'"));
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setOrderSharePreference(
				reply.getJSONArray("CallInfo").getJSONObject(0).getInt("id"));
	}

	/** Taps the payment row with that title. */
	private static void choose(ListView payments, String title) {
		// Rows come from adapter.getView, so a row need not be on screen, and the click reaches
		// whatever listener getView attaches; an unknown title fails the test.
		for (int i = 0; i < payments.getAdapter().getCount(); i++) {
			View row = row(payments, i);
			if (title.equals(text(row, R.id.pay_title))) {
				row.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + title);
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), type);
		// setup() runs the lifecycle through resume, and idling the main looper runs the work
		// posted while starting up.
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static String text(View view) {
		// A missing view fails as an assertion rather than a null pointer.
		assertNotNull(view);
		return ((TextView) view).getText().toString();
	}
}
