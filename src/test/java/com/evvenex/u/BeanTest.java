/*
 * Robolectric tests for the network prompt, the address book and address form, the voucher picker
 * and the points screen. The screens run against a test server whose records in server.state the
 * tests both seed and read back. Each test logs in with its own phone number and uses the returned
 * id to look up that user's addresses, vouchers or account. The private helpers at the end stand
 * in for user input: back-key presses, a left swipe on a list row, typing, row taps, save taps,
 * and switching the mobile network on or off.
 */
package com.evvenex.u;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvenex.u.activity.AddAddressActivity;
import com.evvenex.u.activity.MyAddressActivity;
import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.activity.MyIntegralActivity;
import com.evvenex.u.activity.MyRedPackageActivity;
import com.evvenex.u.activity.NetWorkPromptActivity;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The other version's screens: network prompt, address book, add/edit address, voucher picker, points. */
public class BeanTest extends ServerTest {

	@Test
	public void networkLostOpensPromptThatClosesWhenBack() throws Exception {
		// Losing the network shows a toast at once, and the prompt screen opens only if the
		// network is still down when the app checks again.
		login("13800000001");
		MyAddressActivity list = start(MyAddressActivity.class, new Intent());
		setNetwork(false);
		// Sent through the activity so the connectivity receiver registered by the screen runs.
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> "网络不可用，请检查网络连接...".equals(ShadowToast.getTextOfLatestToast()));
		// 复查前网络已恢复: 不提示
		setNetwork(true);
		// The real-time sleep and the looper idle give the delayed re-check time to run; a null
		// next started activity then shows that no prompt opened.
		Thread.sleep(3000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		setNetwork(false);
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The network stays down this time, so the prompt screen is started; waitForStarted skips
		// any other started intents on the way.
		Intent prompt = waitForStarted(NetWorkPromptActivity.class);

		// The captured intent is launched as a real activity so its settings row and its own
		// network listener can be exercised.
		NetWorkPromptActivity screen = start(NetWorkPromptActivity.class, prompt);
		screen.findViewById(R.id.setting_network_layout).performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(screen).getNextStartedActivity().getAction());
		setNetwork(true);
		// Restoring the network is enough for the prompt to finish itself, with no user action.
		waitFor(screen::isFinishing);
	}

	@Test
	public void backTwiceOnPromptExitsAndClearsLogin() throws Exception {
		login("13800000002");
		setNetwork(false);
		NetWorkPromptActivity screen = start(NetWorkPromptActivity.class, new Intent());
		BaseSharedPreferences prefs = new BaseSharedPreferences(screen);
		// The first back press only warns and keeps the screen; the second finishes it and clears
		// the stored login: user id 0, empty token and LoginFlag false.
		back(screen);
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		back(screen);
		assertTrue(screen.isFinishing());
		assertEquals(0, prefs.getUserId());
		assertEquals("", prefs.getToken());
		assertFalse(MyApplication.LoginFlag);
	}

	@Test
	public void addressBookDeletesChoosesAndAdds() throws Exception {
		int uid = login("13800000003").getInt("id");
		// Both addresses are posted as the logged-in user, so the server files them under uid.
		addAddress("张三", "13800000003", "上海上海市浦东新区张杨路100号");
		addAddress("李四", "13900000004", "上海上海市徐汇区漕溪北路20号");
		MyAddressActivity screen = start(MyAddressActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.address_listview);
		// Rows load asynchronously, so the test waits for both before reading the second one.
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("李四", text(list.getChildAt(1), R.id.address_contact));

		// 侧滑删除: 非默认地址删除成功, 默认地址删除失败
		swipe(list, 1);
		// Deleting the second row succeeds, and the server's count for uid drops from 2 to 1.
		list.getChildAt(1).findViewById(R.id.delete_btn).performClick();
		waitFor(() -> "地址删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.state.addresses(uid).size());
		waitFor(() -> list.getChildCount() == 1);
		swipe(list, 0);
		// The server refuses to delete the remaining address; the combined error toast reports it,
		// and the count stays at 1.
		list.getChildAt(0).findViewById(R.id.delete_btn).performClick();
		waitFor(() -> "网络连接错误或该地址为默认地址，删除失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.state.addresses(uid).size());

		// 选为收货地址
		list.getChildAt(0).performClick();
		// Tapping a row saves its contact, phone, address text and server id in shared preferences
		// as the delivery address, then shows the row's check mark.
		BaseSharedPreferences prefs = new BaseSharedPreferences(screen);
		assertEquals("张三", prefs.getDeliveryName());
		assertEquals("13800000003", prefs.getDeliveryTel());
		assertEquals("上海上海市浦东新区张杨路100号", prefs.getDeliveryAddress());
		assertEquals(server.state.addresses(uid).get(0).getString("id"), prefs.getAddressId());
		waitFor(() -> list.getChildAt(0).findViewById(R.id.address_checked).getVisibility() == View.VISIBLE);

		screen.findViewById(R.id.address_add_btn).performClick();
		assertEquals(AddAddressActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addAddressValidatesPicksRegionSavesAndEdits() throws Exception {
		// Save checks fields in a fixed order: contact, then phone format, then region, then
		// detail. Each save reports only the first failure, so "12345678901" is rejected before
		// the region is checked.
		int uid = login("13800000005").getInt("id");
		AddAddressActivity screen = start(AddAddressActivity.class, new Intent());
		save(screen, "请输入联系人！！！");
		type(screen, R.id.add_contact_edit, "王五");
		type(screen, R.id.add_tel_edit, "12345678901");
		save(screen, "请输入正确的手机号！！！");
		type(screen, R.id.add_tel_edit, "13800000005");
		save(screen, "请选择区域！！！");

		// 省/市/区 弹窗
		screen.findViewById(R.id.add_city_edit).performClick();
		// The region picker is a popup whose single ListView is refilled for province, then city,
		// then district; pick waits for each level to load.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView regions = (ListView) popup.getContentView().findViewById(R.id.listview);
		pick(regions, "上海");
		pick(regions, "上海市");
		pick(regions, "浦东新区");
		// The region field shows the three picked names joined with no separator.
		assertEquals("上海上海市浦东新区", text(screen.getWindow().getDecorView(), R.id.add_city_edit));
		waitFor(() -> !popup.isShowing());
		save(screen, "请输入详细地址！！！");
		type(screen, R.id.add_address_edit, "张杨路100号");
		screen.findViewById(R.id.save_btn).performClick();
		waitFor(screen::isFinishing);
		List<JSONObject> stored = server.state.addresses(uid);
		assertEquals(1, stored.size());
		assertEquals("上海上海市浦东新区张杨路100号", stored.get(0).getString("address"));
		// The stored cityId is the id of the region picked in the popup.
		assertEquals("25", stored.get(0).getString("cityId"));

		// 列表显示新地址, 编辑打开修改页面
		MyAddressActivity book = start(MyAddressActivity.class, new Intent());
		ListView list = (ListView) book.findViewById(R.id.address_listview);
		waitFor(() -> list.getChildCount() == 1);
		assertEquals("上海上海市浦东新区张杨路100号", text(list.getChildAt(0), R.id.address_text));
		list.getChildAt(0).findViewById(R.id.address_edit).performClick();
		// The edit button's intent is replayed to open the form in edit mode, where editor_layout
		// is hidden.
		AddAddressActivity edit = start(AddAddressActivity.class, shadowOf(book).getNextStartedActivity());
		assertEquals(View.GONE, edit.findViewById(R.id.editor_layout).getVisibility());
		type(edit, R.id.add_tel_edit, "13900000005");
		edit.findViewById(R.id.save_btn).performClick();
		waitFor(edit::isFinishing);
		// Editing changes the existing record rather than adding one: still one address, with the
		// new phone and the same address text.
		assertEquals(1, stored.size());
		assertEquals("13900000005", stored.get(0).getString("tel"));
		assertEquals("上海上海市浦东新区张杨路100号", stored.get(0).getString("address"));
	}

	@Test
	public void voucherPickerReturnsTappedVoucher() throws Exception {
		login("13800000006");
		// Checked=true opens the screen as a picker, and index 0 marks the first voucher as
		// already chosen.
		Intent intent = new Intent().putExtra("Checked", true).putExtra("index", 0);
		ActivityController<MyRedPackageActivity> controller = Robolectric.buildActivity(MyRedPackageActivity.class,
				intent.setClass(RuntimeEnvironment.getApplication(), MyRedPackageActivity.class));
		// 请求在工作线程中完成: 服务器忙时界面照常创建
		long begin = System.currentTimeMillis();
		// While this test holds the server.state monitor the server cannot answer, so create()
		// finishing in under 2000 ms shows it does not wait for the reply.
		synchronized (server.state) {
			controller.create();
		}
		assertTrue(System.currentTimeMillis() - begin < 2000);
		MyRedPackageActivity screen = controller.start().resume().visible().get();
		ListView list = (ListView) screen.findViewById(R.id.redpackage_list);
		waitFor(() -> list.getChildCount() == 2);
		View second = list.getChildAt(1);
		assertEquals("满100元红包", text(second, R.id.redpackage_get));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.redpackage_checked).getVisibility());
		// Tapping the second voucher finishes the picker with result code 1 and returns that
		// voucher's id, its index 1 and its discount "15".
		second.performClick();
		assertTrue(screen.isFinishing());
		assertEquals(1, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(server.state.vouchers.get(1).getString("id"), result.getStringExtra("id"));
		assertEquals(1, result.getIntExtra("checkedIndex", -1));
		assertEquals("15", result.getStringExtra("discount"));
	}

	@Test
	public void voucherWithAFaultyFieldEndsTheLoading() throws Exception {
		int uid = login("13800000009").getInt("id");
		synchronized (server.state) {
			// A non-integer discount on one of two vouchers must still dismiss the loading dialog,
			// and only the other voucher is listed.
			server.state.vouchers(uid).get(1).put("discount", "7.5");
		}
		MyRedPackageActivity screen = start(MyRedPackageActivity.class, new Intent());
		ListView list = (ListView) screen.findViewById(R.id.redpackage_list);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> list.getChildCount() == 1);
	}

	@Test
	public void pointsExchangeGiftAndReload() throws Exception {
		int uid = login("13800000007").getInt("id");
		// The points total is taken from the "message" extra, so "500" is shown as 500分.
		MyIntegralActivity screen = start(MyIntegralActivity.class, new Intent().putExtra("message", "500"));
		assertEquals("500分", text(screen.getWindow().getDecorView(), R.id.integral_text));
		ListView list = (ListView) screen.findViewById(R.id.integral_listview);
		waitFor(() -> list.getAdapter().getCount() == 4); // 三个礼品与规则
		tapItem(list, 0);
		waitFor(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Exchanging the first gift takes the account from 500 to 400 points.
		assertEquals(400, server.state.account(uid).getInt("points"));
		waitFor(() -> "已兑换".equals(text(list.getChildAt(0), R.id.gift_state)));

		// 积分不足: 服务器拒绝
		tapItem(list, 2);
		waitFor(() -> "网络连接错误，兑换失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(400, server.state.account(uid).getInt("points"));

		// 重新加载时一个礼品的数据有误: 列表随之更新
		synchronized (server.state) {
			// Blanking the third gift's gift_limit before the reload that follows the next
			// exchange leaves three rows instead of four: that gift is dropped and the rules row
			// remains.
			server.state.list("gifts").getJSONObject(2).put("gift_limit", "");
		}
		tapItem(list, 1);
		waitFor(() -> "兑换成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> list.getChildCount() == 3); // 两个礼品与规则
	}

	@Test
	public void requestsCarryTheSavedLogin() throws Exception {
		// 未登录: 服务器要求重新登录, 积分页面提示没有记录
		JSONObject reply = HttpUtils.post(Constant.M_GETALLGIFT, "\"\"");
		// Without a login the server answers Success "-1" and ErrorCode "2002", and the points
		// screen reports that there are no records.
		assertEquals("-1", reply.getString("Success"));
		assertEquals("2002", reply.getString("ErrorCode"));
		start(MyIntegralActivity.class, new Intent().putExtra("message", "0"));
		waitFor(() -> "您还没有积分记录！".equals(ShadowToast.getTextOfLatestToast()));

		// token 与私钥不符
		login("13800000008");
		// The stored user id is kept but the token is replaced with "wrong", so the next request
		// fails with the same 2002 code.
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setUserSharePreference(
				new BaseSharedPreferences(RuntimeEnvironment.getApplication()).getUserId(), "wrong", "13800000008", true);
		assertEquals("2002", HttpUtils.post(Constant.M_GETALLADDR, "").getString("ErrorCode"));
	}

	private static Intent waitForStarted(Class<?> type) {
		// A one-slot array lets the lambda hand the match back. Each poll takes one started intent
		// off the queue and throws away any that do not match.
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && type.getName().equals(next.getComponent().getClassName())) {
				found[0] = next;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Mobile is set to the requested state and Wi-Fi is always disconnected, so connectivity
	 * queries depend only on on.
	 */
	private static void setNetwork(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = on ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_MOBILE, 0, true, state));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.DISCONNECTED));
	}

	private static void back(Activity activity) {
		// Down then up, as a real key press sends them; a screen handling back on either event
		// sees it once.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void addAddress(String contact, String tel, String address) throws Exception {
		JSONObject reply = HttpUtils.post(Constant.M_ADDADDR,
				BaseJson.wrap("contact:'" + contact + "',tel:'" + tel + "',address:'" + address + "'"));
		// A reply other than Success "1" fails the test at setup, before any screen opens.
		assertEquals("1", reply.getString("Success"));
	}

	/** Swipes a row of the list to the left. */
	private static void swipe(ListView list, int row) {
		View item = list.getChildAt(row);
		// The gesture starts at the row's vertical middle and 80% of the list width and moves left
		// 200 px in 40 ms; for a 480 px wide list it goes from x=384 to x=184.
		float y = item.getTop() + item.getHeight() / 2f;
		float x = list.getWidth() * 0.8f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x - 200, y, 0));
		assertEquals(View.VISIBLE, item.findViewById(R.id.delete_btn).getVisibility());
	}

	/** Waits for the row with that text and taps it. */
	private static void pick(ListView list, String name) {
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				// Region rows are plain TextViews; returning true after the click stops waitFor,
				// and until the next level loads the search is retried.
				if (name.equals(((TextView) list.getChildAt(i)).getText().toString())) {
					list.getChildAt(i).performClick();
					return true;
				}
			}
			return false;
		});
	}

	private static void tapItem(ListView list, int position) {
		// The row's position doubles as its id; only laid-out rows exist as children.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	private static void save(Activity activity, String toast) {
		// The toast is read at once, so each validation failure must be reported on the main
		// thread during the click.
		activity.findViewById(R.id.save_btn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

}
