/*
 * Robolectric tests that drive the splash, guide and home screens against the test server and
 * check what the user sees and which screen opens next. Helpers build a screen in a known state
 * and then read it back: splash() and home() set preferences before building the activity, the
 * location helper feeds positions to the shadow LocationManager, and texts() flattens visible text
 * into lines that tests compare as whole strings. Tests share the paused main looper, which runs
 * delayed work only through idleFor() or idle(). They also share Robolectric's lists of shown
 * dialogs, toasts and started intents. Edits to server.state are made while holding its monitor.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.server.StubServer;
import com.evvenex.u.activity.AdvertiseWebView;
import com.evvenex.u.activity.ChangeAddressActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.MyOrderActivity;
import com.evvenex.u.activity.ProblemsActivity;
import com.evvenex.u.activity.RedPackageActivity;
import com.evvenex.u.activity.ShopCartActivity;
import com.evvenex.u.activity.UserLoginActivity;
import com.evvenex.u.activity.WelcomeActivity;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.widget.GuideViewPager;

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

import java.time.Duration;

/** The launch and home screens: splash, guide, the three tabs and the bottom bar. */
public class HomeTest extends ServerTest {
	/**
	 * JUnit builds a new instance for each test, so these three fields are fetched again for every
	 * test from the Robolectric application.
	 */
	final Context app = RuntimeEnvironment.getApplication();
	final BaseSharedPreferences prefs = new BaseSharedPreferences(app);
	/**
	 * This is the same service that the static location helper looks up again, so positions
	 * simulated there reach the listeners that the tests inspect through this field.
	 */
	final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

	/**
	 * Runs before each test, so every screen finds the network provider enabled unless a test
	 * changes it.
	 */
	@Before
	public void enableLocation() {
		// The location helper simulates positions from this same provider.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
	}

	// ---------------------------------------------------------------- helpers

	/** The splash after the guide was seen, its fade ended. */
	WelcomeActivity splash() {
		// FIRST=false in the FIRST_FLAG preferences means the guide has been seen, so the splash
		// does not start GuideViewPager; guideIsShownOnceAndBackingOutClosesTheSplash shows the
		// opposite case.
		app.getSharedPreferences("FIRST_FLAG", 0).edit().putBoolean("FIRST", false).commit();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Advances the looper by 1600 ms so the splash's delayed steps due in that span run before
		// the caller looks at it.
		idleFor(1600);
		return welcome;
	}

	/**
	 * Moves the paused main looper's clock forward by millis and runs every task that falls due,
	 * so posted and delayed app code runs only here or in idle().
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The phone's location service reports a fix. */
	static void fix(double lat, double lon) {
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lon);
		// The time is set to now so the simulated location is current.
		fix.setTime(System.currentTimeMillis());
		// simulateLocation delivers the location to the listeners registered on the shadow manager
		// for this provider.
		shadowOf(locations).simulateLocation(fix);
	}

	static String dialogText(Dialog dialog) {
		// Reading from the decor view includes the title, message, list rows and button labels, in
		// layout order.
		return texts(dialog.getWindow().getDecorView());
	}

	/** The texts shown in a view tree, one a line. */
	static String texts(View view) {
		// isShown also checks the ancestors, so text under a hidden or gone parent is left out.
		if (!view.isShown()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		// Buttons are TextViews, so their labels count, and empty TextViews add no blank line; a
		// row holding "西红柿", an empty label and "4.50" gives "西红柿\n4.50\n".
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			// Depth first, in child order, so the lines follow the layout from top to bottom.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static Intent started(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so every call (including the one
		// inside assertStarts) consumes one started screen, and null means none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	static void assertStarts(Activity activity, Class<?> screen) {
		Intent intent = started(activity);
		assertNotNull("nothing started", intent);
		// Only the class name of the component is compared; extras are checked by the callers.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	static AlertDialog alert(String message) {
		// Only the most recent alert is checked, and it must still be showing with exactly this
		// message.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// The click only queues its work on the main looper; idling runs the dismissal and
		// whatever the button's listener posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home on that community, its market loaded. */
	static HomePageActivity home(int community) {
		// The community id must be stored before the activity is built, because the home reads it
		// during setup.
		new BaseSharedPreferences(RuntimeEnvironment.getApplication()).setShopSharePreference(community);
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		// Waits until no loading dialog is showing, then idles 100 ms more so the posted list and
		// pager updates have run.
		waitFor(() -> !loading());
		idleFor(100);
		return home;
	}

	/** A tab's loading animation is up. */
	static boolean loading() {
		// getShownDialogs also keeps dialogs that were dismissed, so each one's isShowing decides.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof LoadingAnim && d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	static int drawable(View image) {
		// Returns the resource id the ImageView's drawable was created from, so dots can be
		// compared to R.drawable.page_l and page_p.
		return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
	}

	/** The window drawn as a phone draws it until the pager's scroll has ended; then a tap on the page in view. */
	static Intent adInView(Activity home, ViewPager pager) {
		// An off-screen 320x480 bitmap serves only as a target: drawing the window lets the pager
		// step its scroll the way it does on a device frame by frame.
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		// The delay runs the pending page change first; the two draws 20 ms apart then let the
		// scroll settle, as the doc comment states.
		idleFor(600);
		for (int i = 0; i < 2; i++) {
			home.getWindow().getDecorView().draw(new Canvas(frame));
			idleFor(20);
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The page in view is the child whose left edge equals the pager's scroll offset; with
			// scrollX 640, the child laid out at left 640 is clicked.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				pager.getChildAt(i).performClick();
				Intent ad = started(home);
				// The tap must open AdvertiseWebView; callers read its title and Url extras.
				assertEquals(AdvertiseWebView.class.getName(), ad.getComponent().getClassName());
				return ad;
			}
		}
		throw new AssertionError("no page in view");
	}

	/** The row of a list that shows that text. */
	static View row(ListView list, String text) {
		// Only rows that are laid out are searched, so callers scroll the list first when the row
		// may be further down.
		for (int i = 0; i < list.getChildCount(); i++) {
			// Appending "\n" means the text must end a line, so "上海青" does not match a longer line
			// that only starts with it.
			if (texts(list.getChildAt(i)).contains(text + "\n")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " not shown");
	}

	/** The brand highlighted on the left of the Category tab. */
	static String selectedBrand(ListView brands) {
		// A brand counts as selected when its name is drawn in the welcome_bg colour; null means
		// no row has that colour.
		int highlight = brands.getResources().getColor(R.color.welcome_bg);
		for (int i = 0; i < brands.getChildCount(); i++) {
			// Every row of this list must carry merchants_left_name, or this throws.
			TextView name = brands.getChildAt(i).findViewById(R.id.merchants_left_name);
			if (name.getCurrentTextColor() == highlight) {
				return name.getText().toString();
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- launch

	@Test
	public void launchLocatesAndOpensHomeAtNearestCommunity() {
		WelcomeActivity welcome = splash();
		// Right after the splash, the latest dialog is the progress dialog with the "locating,
		// please wait" text.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(progress).contains("正在定位,请稍等..."));
		// The splash waits a further 1600 ms before the position arrives.
		idleFor(1600);
		// 锦绣华庭(102) 最近, 阳光花园(101) 次之
		fix(31.2400, 121.4900);
		// The splash finishes after it has stored the nearest community and started the home; here
		// that is 102, ahead of 101.
		waitFor(() -> welcome.isFinishing());
		assertStarts(welcome, HomePageActivity.class);
		assertEquals(102, prefs.getShopSharePreference());
		assertFalse(progress.isShowing());
	}

	@Test
	public void launchWithoutNetworkOffersOnlyExit() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the splash see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		WelcomeActivity welcome = splash();
		AlertDialog dialog = alert("当前网络连接不可用,请退出确认网络！");
		idleFor(2000);
		// Even 2000 ms later no location listener is registered, so without a network the splash
		// never asks for a position.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(welcome.isFinishing());
		// The only button finishes the splash without starting any screen.
		assertNull(started(welcome));
	}

	@Test
	public void launchWithoutFixAsksToLocateAgain() {
		// The stored 101 is replaced by 0 at the end, which shows that giving up on locating
		// clears the community.
		prefs.setShopSharePreference(101);
		WelcomeActivity welcome = splash();
		idleFor(1600);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog first = alert("定位失败，是否重新定位");
		// Before the retry nothing listens; pressing retry registers a listener and brings the
		// progress text back.
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		press(first, DialogInterface.BUTTON_POSITIVE);
		assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("正在定位,请稍等..."));
		// 仍然没有定位结果: 再问一次, 这次取消
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		press(alert("定位失败，是否重新定位"), DialogInterface.BUTTON_NEGATIVE);
		assertStarts(welcome, HomePageActivity.class);
		assertTrue(welcome.isFinishing());
		// Community 0 opens the home in its empty state, as
		// homeTabWithoutCommunityOrServerShowsEmptyViewOrReload checks.
		assertEquals(0, prefs.getShopSharePreference());
	}

	@Test
	public void launchWhenNoCommunityIsFoundOffersRetry() {
		WelcomeActivity welcome = splash();
		idleFor(1600);
		fix(39.9042, 116.4074); // 北京: 附近没有小区
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// When no community is near, the toast comes first, and the retry alert follows.
		assertEquals("获取附近小区失败", ShadowToast.getTextOfLatestToast());
		press(alert("数据加载失败,是否重新定位加载?"), DialogInterface.BUTTON_POSITIVE);
		// After the retry this position resolves to community 101.
		fix(31.2304, 121.4737);
		waitFor(() -> welcome.isFinishing());
		assertStarts(welcome, HomePageActivity.class);
		assertEquals(101, prefs.getShopSharePreference());
	}

	@Test
	public void launchWithAFaultySiteListOffersRetry() throws Exception {
		// The first community's provinceid is blanked while holding the same monitor as the other
		// edits of server.state.
		synchronized (server.state) {
			server.state.list("communities").getJSONObject(0).put("provinceid", "");
		}
		WelcomeActivity welcome = splash();
		idleFor(1600);
		fix(31.2304, 121.4737);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("获取附近小区失败", ShadowToast.getTextOfLatestToast());
		alert("数据加载失败,是否重新定位加载?");
		// With an unreadable list the splash stays open behind the retry alert.
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void guideIsShownOnceAndBackingOutClosesTheSplash() {
		// Robolectric starts each test with empty shared preferences, so the FIRST flag is missing
		// and the splash starts the guide.
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent intent = started(splash.get());
		assertEquals(GuideViewPager.class.getName(), intent.getComponent().getClassName());
		// The splash is paused and stopped, as it is when the guide covers it.
		splash.pause().stop();
		GuideViewPager guide = Robolectric.buildActivity(GuideViewPager.class, intent).setup().get();
		// Building the guide stores FIRST=false.
		assertFalse(app.getSharedPreferences("FIRST_FLAG", 0).getBoolean("FIRST", true));
		guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(guide.isFinishing());
		// Backing out of the guide makes the splash finish itself once it is restarted.
		splash.restart();
		assertTrue(splash.get().isFinishing());
		splash.pause().stop().destroy();
		// Three seconds after the splash is destroyed, still no listener is registered.
		idleFor(3000); // 离开的启动页不再定位
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

		// 下次启动不再显示引导页
		ActivityController<WelcomeActivity> next = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// With the flag now false, the second launch starts nothing.
		assertNull(started(next.get()));

		// 用最后一页的按钮离开引导页: 启动页继续
		app.getSharedPreferences("FIRST_FLAG", 0).edit().clear().commit();
		splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		guide = Robolectric.buildActivity(GuideViewPager.class, started(splash.get())).setup().get();
		splash.pause().stop();
		((ViewPager) guide.findViewById(R.id.vPager)).setCurrentItem(2);
		guide.findViewById(R.id.experience).performClick();
		assertTrue(guide.isFinishing());
		splash.restart();
		// Leaving through that button keeps the splash alive, unlike the back key.
		assertFalse(splash.get().isFinishing());
		// 离开启动页: 定位的计时随之停止
		splash.pause().stop().destroy();
		// Both splashes are destroyed so that nothing they scheduled outlives the test.
		next.pause().stop().destroy();
	}

	// ---------------------------------------------------------------- home tab

	@Test
	public void homeTabShowsTheMarketOfTheCommunity() {
		// The chooser's first line is this stored community name.
		prefs.setShopNameSharePreference("阳光花园");
		HomePageActivity home = home(101);
		// 第一次: 选择配送点
		Dialog chooser = ShadowDialog.getLatestDialog();
		// The sites are listed nearest first, each with its address and distance, followed by the
		// cancel and confirm buttons.
		assertEquals("阳光花园\n张杨路自提点\n张杨路100号门卫室\n0.07km\n浦东南路自提点\n浦东南路500号便利店\n0.79km\n取消\n确定\n",
				dialogText(chooser));
		ListView sites = chooser.findViewById(R.id.alertDistributerListView);
		// Row 1 is the second site; confirming stores its id 12 and shows its name in the header.
		sites.getChildAt(1).performClick();
		chooser.findViewById(R.id.confirmBtn).performClick();
		assertFalse(chooser.isShowing());
		assertEquals(12, prefs.getDistributerId());
		assertEquals("浦东南路自提点", text(home, R.id.address));

		// 广告轮播: 每个广告一个圆点, 翻页时圆点跟着走; 窗口画出后, 点在看的一页打开它的广告的网页
		ViewPager pager = home.findViewById(R.id.viewPager);
		ViewGroup dots = home.findViewById(R.id.dotLayout);
		// One dot for each of the two ads; the dot of the page in view is page_l and the others
		// are page_p.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_l, drawable(dots.getChildAt(0)));
		Intent ad = adInView(home, pager);
		assertEquals("冬季鲜蔬节 http://www.shop.example/promo/winter", ad.getStringExtra("title") + " " + ad.getStringExtra("Url"));
		// One page on moves page_l to dot 1.
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		assertEquals(R.drawable.page_p, drawable(dots.getChildAt(0)));
		assertEquals(R.drawable.page_l, drawable(dots.getChildAt(1)));
		ad = adInView(home, pager);
		assertEquals("新用户专享红包 http://www.shop.example/promo/newuser", ad.getStringExtra("title") + " " + ad.getStringExtra("Url"));
		// The web screen uses the same intent, so its title and loaded URL must be the two extras.
		AdvertiseWebView web = Robolectric.buildActivity(AdvertiseWebView.class, ad).setup().get();
		assertEquals(ad.getStringExtra("title"), text(web, R.id.title_text));
		assertEquals(ad.getStringExtra("Url"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		// 热门品牌: 五个, 点一个到分类页的该品牌
		assertEquals("新鲜蔬菜\n时令水果\n肉禽蛋品\n水产海鲜\n粮油调味\n", texts((View) home.findViewById(R.id.type1).getParent()));
		// 商品: 促销商品单独一行, 其余两个一行; 点商品打开详情
		ListView list = home.findViewById(R.id.myList);
		// Row 1 is the promoted product, which has a row to itself.
		assertEquals("西红柿\n500g/份\n4.50\n6.00\n", texts(list.getChildAt(1)));
		list.getChildAt(1).findViewById(R.id.item_type1).performClick();
		assertEquals(1002, started(home).getIntExtra("productId", 0));
		// Scrolling lays out the later rows before row() searches them.
		list.setSelection(2);
		idleFor(100);
		View pair = row(list, "红富士苹果");
		// A paired row starts with 上海青; its second image opens product 1003.
		assertTrue(texts(pair).startsWith("上海青\n"));
		pair.findViewById(R.id.image2_2).performClick();
		assertEquals(1003, started(home).getIntExtra("productId", 0));

		// type4 is the fourth hot brand, so the category tab opens with 水产海鲜 selected.
		home.findViewById(R.id.type4).performClick();
		waitFor(() -> !loading());
		idleFor(100);
		ListView brands = home.findViewById(R.id.myLeftListView);
		assertEquals("水产海鲜", selectedBrand(brands));
		assertTrue(texts(home.findViewById(R.id.myRightListView)).startsWith("水产海鲜\n基围虾\n"));
		// 分类页已在: 回首页点另一个品牌
		home.findViewById(R.id.homepage_layout).performClick();
		// With the category tab already loaded, only the selection changes, so a 100 ms idle is
		// enough and no loading wait is needed.
		home.findViewById(R.id.type2).performClick();
		idleFor(100);
		assertEquals("时令水果", selectedBrand(brands));
		assertTrue(texts(home.findViewById(R.id.myRightListView)).startsWith("时令水果\n红富士苹果\n"));
	}

	@Test
	public void distributorChooserCancelKeepsTheNearestAndIsAskedOnce() {
		home(101);
		Dialog chooser = ShadowDialog.getLatestDialog();
		((ListView) chooser.findViewById(R.id.alertDistributerListView)).getChildAt(1).performClick();
		chooser.findViewById(R.id.cancelBtn).performClick();
		assertFalse(chooser.isShowing());
		assertEquals(11, prefs.getDistributerId());
		// 下次进入首页: 不再询问, 标题显示已选的配送点
		HomePageActivity home = home(101);
		// Every dialog ever shown must now be closed, so the second home did not ask again.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		assertEquals("张杨路自提点", text(home, R.id.address));
	}

	@Test
	public void homeTabWithoutCommunityOrServerShowsEmptyViewOrReload() throws Exception {
		// Community 0 shows the empty view in place of the product list.
		HomePageActivity home = home(0);
		assertTrue(home.findViewById(R.id.distributerNull).isShown());
		assertFalse(home.findViewById(R.id.myList).isShown());
		home.findViewById(R.id.chooseAddress).performClick();
		assertStarts(home, ChangeAddressActivity.class);

		// With the server stopped, loading fails with a toast and then the reload alert.
		server.stop();
		home = home(101);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("请求数据失败", ShadowToast.getTextOfLatestToast());
		AlertDialog reload = alert("数据加载失败,是否重新加载?");
		// A new server must be listening on PORT before the reload is pressed.
		server = new StubServer().start(PORT);
		press(reload, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !loading());
		idleFor(100);
		assertTrue(home.findViewById(R.id.myList).isShown());
		assertTrue(texts(home.findViewById(R.id.myList)).contains("西红柿"));
	}

	/** The market of community 101 as the server gives it now; the server answers with it from now on. */
	JSONObject market() throws Exception {
		// Fetches the current market once through Rest.
		Rest rest = new Rest();
		rest.get("SiteMarket", "101", null);
		JSONObject reply = rest.getResponseJSONObject();
		// From now on every GET SiteMarket returns this same object, so changes a test makes to
		// the returned CallInfo appear in later replies.
		server.on("GET SiteMarket", r -> reply);
		return reply.getJSONObject("CallInfo");
	}

	@Test
	public void homeTabWithoutAdsAndWithFewHotBrands() throws Exception {
		JSONObject market = market().put("advertise", new JSONArray());
		// Index 4 is removed before index 3 so the second index still points at the intended
		// entry, leaving three brands.
		market.getJSONArray("hotBrandList").remove(4);
		market.getJSONArray("hotBrandList").remove(3);
		HomePageActivity home = home(101);
		// An empty advertise array leaves the dot row empty.
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.dotLayout)).getChildCount());
		assertEquals("新鲜蔬菜\n时令水果\n肉禽蛋品\n", texts((View) home.findViewById(R.id.type1).getParent()));
		assertTrue(texts(home.findViewById(R.id.myList)).contains("西红柿"));
	}

	@Test
	public void homeTabOffersReloadWhenTheMarketCannotBeRead() throws Exception {
		JSONObject market = market();
		JSONObject shop = market.getJSONArray("presell").getJSONObject(0);
		// Without gift on the first presell entry the market cannot be read; the removed value is
		// kept so it can be restored.
		Object gift = shop.remove("gift");
		HomePageActivity home = home(101);
		AlertDialog reload = alert("数据加载失败,是否重新加载?");
		// 商品编号为空
		JSONObject product = market.getJSONArray("itemList").getJSONArray(0).getJSONObject(0);
		Object id = product.get("id");
		shop.put("gift", gift);
		// The market then fails again for a different reason: a blank id on the first product of
		// the first item row.
		product.put("id", "");
		press(reload, DialogInterface.BUTTON_POSITIVE);
		// The second failure must be a new alert, shown after loading has ended.
		waitFor(() -> !loading() && ShadowAlertDialog.getLatestAlertDialog() != reload);
		product.put("id", id);
		press(alert("数据加载失败,是否重新加载?"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !loading());
		assertTrue(texts(home.findViewById(R.id.myList)).contains("西红柿"));
		// Once both values are restored, the reload shows the ads, all five brands and the
		// products.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.dotLayout)).getChildCount());
		assertEquals("新鲜蔬菜\n时令水果\n肉禽蛋品\n水产海鲜\n粮油调味\n", texts((View) home.findViewById(R.id.type1).getParent()));
	}

	@Test
	public void leavingHomeWhileATabLoadsShowsNothingMore() {
		// Community 999 does not exist, so the home's first load fails.
		prefs.setShopSharePreference(999); // 没有这个小区: 首页加载失败
		ActivityController<HomePageActivity> controller;
		// Holding the monitor, the activity is built and destroyed before the reply is allowed to
		// arrive, as the note says.
		synchronized (server.state) { // 回复在离开之后才到
			controller = Robolectric.buildActivity(HomePageActivity.class).setup();
			controller.pause().stop().destroy();
		}
		waitFor(() -> !loading());
		prefs.setDistributerSharePreference(11, "张杨路自提点", "张杨路100号门卫室", 0.07f);
		prefs.setShopSharePreference(101);
		controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		waitFor(() -> !loading());
		// Fragment1.mShopModel is static; shop 99 does not exist, so the category list would be
		// empty.
		Fragment1.mShopModel.setId(99); // 没有这个店: 分类页的列表为空
		synchronized (server.state) {
			tap(controller.get(), R.id.category_layout);
			controller.pause().stop().destroy();
		}
		waitFor(() -> !loading());
		// No alert from either late reply appears once the screen is gone.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 广告不再自动翻页
		idleFor(10000);
		// After 10 s of idling nothing is queued; Robolectric reports an empty queue as
		// Duration.ZERO.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void homeRecreatedShowsOneTab() {
		prefs.setDistributerSharePreference(11, "张杨路自提点", "张杨路100号门卫室", 0.07f);
		prefs.setShopSharePreference(101);
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		waitFor(() -> !loading());
		tap(controller.get(), R.id.category_layout);
		waitFor(() -> !loading());
		// The home is recreated after switching to the category tab.
		controller.recreate();
		waitFor(() -> !loading());
		ViewGroup content = controller.get().findViewById(R.id.fragment_content);
		int shown = 0;
		// Exactly one child of fragment_content must be visible after recreation, and its text
		// must include the home products.
		for (int i = 0; i < content.getChildCount(); i++) {
			shown += content.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		assertEquals(1, shown);
		assertTrue(texts(content).contains("西红柿"));
	}

	// ---------------------------------------------------------------- category tab

	/** Home with a distributor chosen, on the Category tab, its products loaded. */
	HomePageActivity category() {
		// A stored distributor means the chooser is not shown, so home() returns with no dialog
		// open.
		prefs.setDistributerSharePreference(11, "张杨路自提点", "张杨路100号门卫室", 0.07f);
		HomePageActivity home = home(101);
		home.findViewById(R.id.category_layout).performClick();
		waitFor(() -> !loading());
		idleFor(100);
		return home;
	}

	static String count(View row) {
		return ((TextView) row.findViewById(R.id.product_num)).getText().toString();
	}

	static String badge(Activity home) {
		// The badge counts only while its background is shown; otherwise this returns "".
		return home.findViewById(R.id.shopcart_num_bg).isShown() ? text(home, R.id.shopcart_num) : "";
	}

	@Test
	public void categoryTabListsProductsByBrandAndChangesTheCart() {
		HomePageActivity home = category();
		ListView brands = home.findViewById(R.id.myLeftListView);
		ListView products = home.findViewById(R.id.myRightListView);
		assertEquals("新鲜蔬菜\n时令水果\n肉禽蛋品\n水产海鲜\n粮油调味\n乳品饮料\n", texts(brands));
		assertEquals("新鲜蔬菜", selectedBrand(brands));
		assertTrue(texts(products), texts(products).startsWith("新鲜蔬菜\n上海青\n"));

		// Item 2 is 肉禽蛋品, the third brand.
		brands.performItemClick(brands.getChildAt(2), 2, 2);
		idleFor(100);
		assertEquals("肉禽蛋品", selectedBrand(brands));
		assertTrue(texts(products).startsWith("肉禽蛋品\n土鸡蛋\n"));

		View ribs = row(products, "猪肋排");
		// At count 0 the minus control and its count are hidden.
		assertFalse(ribs.findViewById(R.id.reductiongone).isShown());
		ribs.findViewById(R.id.product_add).performClick();
		ribs.findViewById(R.id.product_add).performClick();
		assertEquals("2", count(ribs));
		// The badge counts distinct products, not pieces: two ribs give 1, and the eggs raise it
		// to 2.
		assertEquals("1", badge(home));
		View eggs = row(products, "土鸡蛋");
		eggs.findViewById(R.id.product_add).performClick();
		assertEquals("1", count(eggs));
		assertEquals("2", badge(home));
		// 促销商品限购
		eggs.findViewById(R.id.product_add).performClick();
		assertEquals("此产品为促销产品,限购1件", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count(eggs));

		ribs.findViewById(R.id.product_reduction).performClick();
		assertEquals("1", count(ribs));
		ribs.findViewById(R.id.product_reduction).performClick();
		assertEquals("0", count(ribs));
		// At 0 the minus group hides again, and the badge drops to 1; removing the eggs hides the
		// badge.
		assertFalse(ribs.findViewById(R.id.reductiongone).isShown());
		assertEquals("1", badge(home));
		eggs.findViewById(R.id.product_reduction).performClick();
		assertEquals("", badge(home));
	}

	@Test
	public void categoryTabOffersReloadWhenAProductCannotBeRead() throws Exception {
		synchronized (server.state) {
			// A blank saleamount on product 1001 makes the category list unreadable until it is
			// set back to 0.
			server.state.find("products", "id", 1001).put("saleamount", "");
		}
		HomePageActivity home = category();
		AlertDialog reload = alert("数据加载失败,是否重新加载?");
		synchronized (server.state) {
			server.state.find("products", "id", 1001).put("saleamount", 0);
		}
		press(reload, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> !loading());
		idleFor(100);
		assertTrue(texts(home.findViewById(R.id.myRightListView)).startsWith("新鲜蔬菜\n上海青\n"));
	}

	// ---------------------------------------------------------------- me tab, bottom bar

	@Test
	public void meTabOpensItsScreensWhenLoggedIn() throws Exception {
		ActivityController<HomePageActivity> controller = Robolectric.buildActivity(HomePageActivity.class).setup();
		HomePageActivity home = controller.get();
		home.findViewById(R.id.myinformation_layout).performClick();
		idleFor(100);
		// The me tab hides the shared title bar.
		assertFalse(home.findViewById(R.id.title).isShown());
		assertEquals("登录\n", texts(home.findViewById(R.id.loginbtn)));
		// Without a login, each of these three entries opens the login screen.
		for (int id : new int[] { R.id.loginbtn, R.id.myorder, R.id.myredpackage }) {
			home.findViewById(id).performClick();
			assertStarts(home, UserLoginActivity.class);
		}
		home.findViewById(R.id.problemsLayout).performClick();
		assertStarts(home, ProblemsActivity.class);
		home.findViewById(R.id.call).performClick();
		// The call alert's message is the number shown on the screen; confirming starts
		// ACTION_CALL with its dashes removed.
		press(alert(text(home, R.id.customer_phonenumber)), DialogInterface.BUTTON_POSITIVE);
		Intent call = started(home);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(home, R.id.customer_phonenumber).replace("-", ""), call.getDataString());

		// 登录回来
		login("13800138000");
		// Pausing and resuming makes the tab reread the login and show the phone number.
		controller.pause().resume();
		assertEquals("13800138000\n", texts(home.findViewById(R.id.loginbtn)));
		home.findViewById(R.id.loginbtn).performClick();
		// Once logged in, the login button starts nothing.
		assertNull(started(home));
		home.findViewById(R.id.myorder).performClick();
		assertStarts(home, MyOrderActivity.class);
		home.findViewById(R.id.myredpackage).performClick();
		assertStarts(home, RedPackageActivity.class);
	}

	@Test
	public void cartButtonAndBackTwiceToExit() throws Exception {
		HomePageActivity home = category();
		View cart = home.findViewById(R.id.shopcart_layout);
		cart.performClick();
		// Before login, the cart asks to log in and opens UserLoginActivity.
		press(alert("检测到您还没有登录,不能下单,是否立即登陆？"), DialogInterface.BUTTON_POSITIVE);
		assertStarts(home, UserLoginActivity.class);
		login("13800138000");
		cart.performClick();
		// Once logged in, an empty cart only shows a toast.
		assertEquals("当前购物车为空。", ShadowToast.getTextOfLatestToast());
		assertNull(started(home));
		row((ListView) home.findViewById(R.id.myRightListView), "上海青").findViewById(R.id.product_add).performClick();
		cart.performClick();
		assertStarts(home, ShopCartActivity.class);

		// The first back only shows the toast; a second back finishes the home.
		back(home);
		assertEquals("再按一次退出程序...", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	static void back(Activity activity) {
		// A down and an up event are sent, as a real key press would send.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
