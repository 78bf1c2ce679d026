/*
 * Robolectric tests for changing community from the home screen and for product search, against
 * the test server. Before each test the network location provider is enabled, a pickup point (id
 * 11) and brand 3 are stored in preferences, and the home screen for shop 101 is opened. Picking a
 * community should reset both stored values to 0. Helpers open the change screen from the home
 * title, search, and wait until no ProgressDialog is showing; locating uses HomeTest.fix to
 * deliver a position.
 */
package com.evvenex.u;

import static com.evvenex.u.HomeTest.alert;
import static com.evvenex.u.HomeTest.assertStarts;
import static com.evvenex.u.HomeTest.dialogText;
import static com.evvenex.u.HomeTest.fix;
import static com.evvenex.u.HomeTest.home;
import static com.evvenex.u.HomeTest.idleFor;
import static com.evvenex.u.HomeTest.started;
import static com.evvenex.u.HomeTest.text;
import static com.evvenex.u.HomeTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evvenex.u.activity.ChangeAddressActivity;
import com.evvenex.u.activity.GoodsDetailsActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.SearchActivity;
import com.evvenex.u.sql.RecordManger;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ProgressDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Change of community from the home screen, and product search. */
public class ChangeAddressTest extends ServerTest {
	/**
	 * Preferences built on the application context, so they read the same values the screens
	 * write.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final BaseSharedPreferences prefs = new BaseSharedPreferences(app);
	HomePageActivity home;

	@Before
	public void openHome() {
		// With the network provider on, the locate button can ask for a fix.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		prefs.setDistributerSharePreference(11, "张杨路自提点", "张杨路100号门卫室", 0.07f);
		prefs.setSeletedBrandSharePreference(3);
		home = home(101);
	}

	/** The change-of-community screen, opened from the title's address. */
	ChangeAddressActivity changeAddress() {
		home.findViewById(R.id.addressdown).performClick();
		Intent intent = started(home);
		assertEquals(ChangeAddressActivity.class.getName(), intent.getComponent().getClassName());
		ChangeAddressActivity screen = Robolectric.buildActivity(ChangeAddressActivity.class, intent).setup().get();
		// Gives work posted while the screen starts 100 ms of looper time to run.
		idleFor(100);
		return screen;
	}

	/** Types into the search box and taps 搜索, waiting for the answer. */
	static void search(Activity screen, String text) {
		((EditText) screen.findViewById(R.id.search_edit)).setText(text);
		screen.findViewById(R.id.search_btn).performClick();
		waitForReply();
	}

	static void waitForReply() {
		// Done once every shown ProgressDialog has closed; the 100 ms idle then lets the results
		// be drawn.
		ServerTest.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		});
		idleFor(100);
	}

	static ListView results(Activity screen) {
		return screen.findViewById(R.id.search_distributer);
	}

	static void tap(ListView list, int position) {
		// The row's position doubles as its id; only laid-out rows exist as children.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	@Test
	public void pickACommunityFoundByNameInAnotherCity() {
		// The city popup lists two cities; tapping the second closes it and sets the city field.
		ChangeAddressActivity screen = changeAddress();
		screen.findViewById(R.id.queryopencity).performClick();
		waitForReply();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView cities = popup.getContentView().findViewById(R.id.openCity);
		assertEquals("上海市\n杭州市\n", texts(cities));
		tap(cities, 1);
		assertFalse(popup.isShowing());
		assertEquals("杭州市", text(screen, R.id.search_city));

		search(screen, "西湖");
		assertEquals("西湖人家\n杭州市西湖区北山路8号\n", texts(results(screen)));
		// Picking a result finishes both the home and the change screen, stores shop 201 and its
		// name, resets pickup point and brand to 0, and adds one history record.
		tap(results(screen), 0);
		assertTrue(home.isFinishing());
		assertTrue(screen.isFinishing());
		assertEquals(201, prefs.getShopSharePreference());
		assertEquals("西湖人家", prefs.getShopNameSharePreference());
		assertEquals(0, prefs.getDistributerId());
		assertEquals(0, prefs.getSeletedBrandSharePreference());
		assertEquals(1, new RecordManger(app).query().size());

		// 新的首页: 该小区的市场, 先选配送点
		Intent intent = started(screen);
		// The new home for shop 201 first asks for a pickup point: the latest dialog starts with
		// the community and a pickup point name, and the product list is filled.
		assertEquals(HomePageActivity.class.getName(), intent.getComponent().getClassName());
		HomePageActivity newHome = Robolectric.buildActivity(HomePageActivity.class, intent).setup().get();
		waitFor(() -> !HomeTest.loading());
		idleFor(100);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).startsWith("西湖人家\n漕溪北路自提点\n"));
		assertTrue(texts(newHome.findViewById(R.id.myList)).contains("菠菜"));
	}

	@Test
	public void searchRulesEmptyBoxNoMatchAndClear() throws Exception {
		ChangeAddressActivity screen = changeAddress();
		screen.findViewById(R.id.search_btn).performClick();
		// An empty box only shows a toast; no request is made.
		assertEquals("请输入搜索内容!!!", ShadowToast.getTextOfLatestToast());

		search(screen, "花园");
		assertEquals("阳光花园\n上海市浦东新区张杨路100号\n梧桐花园\n上海市徐汇区漕溪北路20号\n", texts(results(screen)));
		// 名字里带 & 的小区: 整个名字都送到服务器
		synchronized (server.state) {
			JSONArray all = server.state.list("communities");
			// Two copies of the first community, ids 104 and 105, with names sharing R&F; a search
			// matching only 104 shows the name was not cut at &.
			all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", 104).put("domainname", "R&F富力城"));
			all.put(new JSONObject(all.getJSONObject(0).toString()).put("id", 105).put("domainname", "R&F富力湾"));
		}
		search(screen, "R&F富力城");
		assertEquals("R&F富力城\n上海市浦东新区张杨路100号\n", texts(results(screen)));
		// 没有匹配: 列表隐藏, 提示留下手机号
		search(screen, "西湖");
		// With no match the result list is hidden and an alert appears; its close button dismisses
		// it.
		assertFalse(screen.findViewById(R.id.searchLayout).isShown());
		Dialog none = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(none.isShowing());
		assertTrue(dialogText(none).startsWith("您搜索的小区暂未开通"));
		none.findViewById(R.id.searchcity_dialog_close).performClick();
		assertFalse(none.isShowing());

		// The clear button is visible while the box has text; clearing empties the box and hides
		// the button.
		assertTrue(screen.findViewById(R.id.search_clear).isShown());
		screen.findViewById(R.id.search_clear).performClick();
		assertEquals("", text(screen, R.id.search_edit));
		assertFalse(screen.findViewById(R.id.search_clear).isShown());
	}

	@Test
	public void locateFillsTheListOrSaysItFailed() {
		ChangeAddressActivity screen = changeAddress();
		screen.findViewById(R.id.positioning).performClick();
		// While locating, a progress dialog says it is finding the current position.
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("正在定位当前位置..."));
		idleFor(100);
		// A fix near the seeded Shanghai communities returns a list with 梧桐花园 first.
		fix(31.1900, 121.4400);
		waitForReply();
		assertTrue(texts(results(screen)).startsWith("梧桐花园\n"));

		screen.findViewById(R.id.positioning).performClick();
		idleFor(100);
		fix(39.9042, 116.4074); // 北京: 附近没有小区
		waitForReply();
		assertEquals("定位获取小区失败", ShadowToast.getTextOfLatestToast());

		// 再定位而没有结果: 到时问是否重新定位
		screen.findViewById(R.id.positioning).performClick();
		// With no fix delivered, a timer eventually raises the alert offering to locate again.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		alert("定位失败，是否重新定位");

		// 定位中返回, 位置之后才到: 已关闭的页面不再弹出加载框
		screen.findViewById(R.id.positioning).performClick();
		// The screen is closed by its back button while the fix is still pending.
		idleFor(100);
		screen.findViewById(R.id.search_back).performClick();
		synchronized (server.state) { // 附近小区的回复稍后才到
			fix(31.1900, 121.4400);
			idleFor(100);
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void leavingWhileLocatingStopsTheTimer() {
		// The screen is destroyed while locating; 9 s of real time then passes without an alert,
		// so the locate timer did not outlive the screen.
		ActivityController<ChangeAddressActivity> screen = Robolectric.buildActivity(ChangeAddressActivity.class).setup();
		screen.get().findViewById(R.id.positioning).performClick();
		screen.pause().stop().destroy();
		long end = System.currentTimeMillis() + 9000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void historyListsPickedCommunitiesOnceAndClears() {
		ChangeAddressActivity screen = changeAddress();
		// The history block is hidden while there are no records.
		assertFalse(screen.findViewById(R.id.recordLayout).isShown());
		search(screen, "锦绣");
		tap(results(screen), 0);

		// Picking a community finished the previous home, so a home for shop 102 is opened to
		// reach the change screen again.
		home = HomeTest.home(102);
		screen = changeAddress();
		ListView history = screen.findViewById(R.id.recordListView);
		assertEquals("锦绣华庭\n上海市浦东新区锦绣路88号\n", texts(history));
		search(screen, "锦绣");
		tap(results(screen), 0);
		// Picking the same community again does not add a second record.
		assertEquals(1, new RecordManger(app).query().size());

		// 从历史选: 同样保存并回到首页
		home = HomeTest.home(101);
		screen = changeAddress();
		history = screen.findViewById(R.id.recordListView);
		// Choosing from history saves the shop like a search result does: shop 102, its name,
		// pickup point 0, and a new home started.
		tap(history, 0);
		assertTrue(home.isFinishing());
		assertEquals(102, prefs.getShopSharePreference());
		assertEquals("锦绣华庭", prefs.getShopNameSharePreference());
		assertEquals(0, prefs.getDistributerId());
		assertStarts(screen, HomePageActivity.class);

		screen = changeAddress();
		// Clearing empties the history table and hides the block.
		screen.findViewById(R.id.cleanHistory).performClick();
		assertFalse(screen.findViewById(R.id.recordLayout).isShown());
		assertTrue(new RecordManger(app).query().isEmpty());
	}

	// ---------------------------------------------------------------- product search

	@Test
	public void searchFindsProductsOfTheShopByName() {
		// Search opens with no extras. An empty query only shows a toast, and 苹果 finds one product
		// whose row opens the product details.
		home.findViewById(R.id.search).performClick();
		Intent intent = started(home);
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getExtras());
		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		screen.findViewById(R.id.searchBtn).performClick();
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((EditText) screen.findViewById(R.id.searchname)).setText("苹果");
		screen.findViewById(R.id.searchBtn).performClick();
		waitFor(() -> !HomeTest.loading());
		idleFor(100);
		ListView list = screen.findViewById(R.id.searchafter);
		assertEquals("红富士苹果\n", texts(list));
		tap(list, 0);
		assertStarts(screen, GoodsDetailsActivity.class);
	}
}
