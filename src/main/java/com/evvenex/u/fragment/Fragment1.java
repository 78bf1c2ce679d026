/*
 * Drives the home tab: it reads the saved site id, fetches that site's market data on a background
 * thread, and fills the ad carousel, up to five brand shortcuts and the product list. mRunnable
 * parses the response into the fragment's list fields and the static mShopModel, then posts
 * RESULT_CODE to mHandler, which updates the views on the thread that created the fragment. A
 * failed request offers a retry, and empty results show the empty layout. If no distributer has
 * been chosen yet, a dialog asks for one. A second handler advances the carousel every three
 * seconds until the view is destroyed.
 */
package com.evvenex.u.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.activity.ChangeAddressActivity;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.adapter.DialogDistributerAdapter;
import com.evvenex.u.adapter.HomePageAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.AdvertiseModel;
import com.evvenex.u.model.DistributerModel;
import com.evvenex.u.model.HomePageItem;
import com.evvenex.u.model.NavigationBarModel;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.model.ShopModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.viewpager.DecoratorViewPager;
import com.evvenex.u.viewpager.ViewPagerAdapter;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the carousel's page-change listener so the dot row follows the visible ad.
 */
public class Fragment1 extends Fragment implements ViewPager.OnPageChangeListener {

	private DecoratorViewPager mViewpager;
	private TextView mAddressText;
	private Context mContext;
	private LinearLayout mDistributerNull;
	private ImageView mIcon1, mIcon2, mIcon3, mIcon4, mIcon5;
	private Dialog mDistributerDialog;
	private LinearLayout mTypeLayout1, mTypeLayput2, mTypeLayout3,
			mTypeLayout4, mTypeLayout5;
	private TextView mTitleText1, mTitleText2, mTitleText3, mTitleText4,
			mTitleText5;
	private LinearLayout layoutDots;
	private ViewPagerAdapter mViewPagerAdp;

	private ListView mListView;
	private HomePageAdapter mListViewAdapter;
	private int width;

	/**
	 * Worker thread of the current load; non-null while a request is running, which stops loadData
	 * from starting a second one.
	 */
	private Thread mThread;
	private AQuery mAQuery;

	/**
	 * Shared through a static field; loadData replaces it before each request, and the worker
	 * writes the presell shop data into it.
	 */
	public static ShopModel mShopModel;
	private LoadingAnim mDialog;
	private BaseSharedPreferences mSharedPreferences;
	/**
	 * Site id read from preferences in loadData and sent as the request parameter; zero means no
	 * site is stored.
	 */
	private int mSiteId;

	/**
	 * Rebuilt by every load; entry 0 is also the default choice in the distributer dialog.
	 */
	private ArrayList<DistributerModel> mDistributerArraylist;
	private ArrayList<NavigationBarModel> mNavigationBarList;
	/**
	 * Created once in initListView and cleared at the start of each load, so the same instance is
	 * always handed to the carousel code.
	 */
	private ArrayList<AdvertiseModel> mAdList;
	/**
	 * Rebuilt by every load; each entry is one product group for a list row, and it is handed to
	 * the adapter on success.
	 */
	private ArrayList<HomePageItem> mListViewList;
	private ImageView[] mDots;
	/**
	 * Two rows of carousel image views, each holding one view per ad, built with the same URLs and
	 * passed to ViewPagerAdapter.
	 */
	private ImageView[][] mImageViews;

	/**
	 * Dot size and dot margin in pixels, scaled from a 1080-pixel-wide reference screen in
	 * initListView.
	 */
	private int newWidth, padding;

	private String mDistributerName;
	/**
	 * Carousel auto-advance period in milliseconds.
	 */
	private final long delay = 3000;
	private final int AUTO = 0;

	private static final int RESULT_CODE = 1;
	private boolean mNetworkFail = false;

	/**
	 * Runs off the main thread, so it only fills fields and sets mNetworkFail; all view work is
	 * left to mHandler.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mDistributerName = mSharedPreferences.getDistributerName();
			Rest mRest = new Rest();
			// The site id is sent as a string; the parsed body is read back from the same Rest
			// object afterwards.
			mRest.get("SiteMarket", mSiteId + "", null);
			JSONObject mResult = mRest.getResponseJSONObject();
			mDistributerArraylist = new ArrayList<DistributerModel>();
			mListViewList = new ArrayList<HomePageItem>();
			// Clearing instead of reallocating keeps these list instances the same ones created in
			// initListView.
			mAdList.clear();
			mNavigationBarList.clear();
			mNetworkFail = false;
			try {
				// The body counts as valid only when Success is the string "1" and CallInfo is
				// present; anything else marks the load as failed.
				if (mResult != null && mResult.has("Success")
						&& mResult.getString("Success").equals("1")
						&& mResult.has("CallInfo")) {
					// CallInfo holds a JSON document as a string, so it is parsed a second time to
					// reach the five arrays.
					String callInfo = mResult.getString("CallInfo").toString();
					JSONObject jo = new JSONObject(callInfo);
					JSONArray dtbList = jo.getJSONArray("distributerList");
					JSONArray adArray = jo.getJSONArray("advertise");
					JSONArray itemList = jo.getJSONArray("itemList");
					JSONArray hotBrandList = jo.getJSONArray("hotBrandList");
					JSONArray presell = jo.getJSONArray("presell");
					if (dtbList == null) {
						return;
					}
					for (int i = 0; i < dtbList.length(); i++) {
						JSONObject jsonObject = dtbList.getJSONObject(i);
						DistributerModel model = new DistributerModel();
						model.setId(Integer.valueOf(jsonObject.getString("id")));
						model.setSitename(jsonObject.getString("sitename"));
						model.setAddress(jsonObject.getString("address"));
						model.setDistance(Float.valueOf(jsonObject
								.getString("distance")));
						mDistributerArraylist.add(model);
					}
					// The nearest entry, the first in server order, becomes the stored site id
					// used by the next load.
					if (!mDistributerArraylist.isEmpty()) {
						mSharedPreferences.setSiteSharePreference(mDistributerArraylist.get(0).getId());
					}
					for (int i = 0; i < adArray.length(); i++) {
						AdvertiseModel adModel = new AdvertiseModel();
						JSONObject jsonObject = adArray.getJSONObject(i);
						adModel.setTitle(jsonObject.getString("title"));
						adModel.setUrl(jsonObject.getString("url"));
						adModel.setImageUrl(jsonObject.getString("img_url"));
						mAdList.add(adModel);
					}
					for (int i = 0; i < itemList.length(); i++) {
						// itemList is an array of arrays; each inner array becomes one
						// HomePageItem, that is, one list row.
						JSONArray itemArray = (JSONArray) itemList.get(i);
						HomePageItem item = new HomePageItem();
						// A JSONException inside a group ends only that group, and the partly
						// filled item is still added, so a bad third product leaves a row with two
						// products. A NumberFormatException is not caught here and fails the whole
						// load.
						try {
							for (int j = 0; j < itemArray.length(); j++) {
								JSONObject productItem = itemArray
										.getJSONObject(j);
								ProductModel model = new ProductModel();
								model.setId(Integer.valueOf(productItem
										.getString("id")));
								model.setSkuid(Integer.valueOf(productItem
										.getString("skuid")));
								model.setClientid(Integer.valueOf(productItem
										.getString("clientid")));
								model.setSkuname(productItem
										.getString("skuname"));
								model.setImgurl(productItem.getString("imgurl"));
								model.setSpec(productItem.getString("spec"));
								model.setAvgnum(productItem.getString("avgnum"));
								model.setAvgweight(productItem
										.getString("avgweight"));
								model.setRemark(productItem.getString("remark"));
								model.setPrice(productItem.getString("price"));
								model.setOnsale(Integer.valueOf(productItem
										.getString("onsale")));
								model.setSaleprice(productItem
										.getString("saleprice"));
								item.add(model);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mListViewList.add(item);
					}
					// Brands are kept in server order; setNavigationBar shows the first five.
					for (int i = 0; i < hotBrandList.length(); i++) {
						NavigationBarModel barModel = new NavigationBarModel();
						JSONObject js = hotBrandList.getJSONObject(i);
						barModel.setId(Integer.valueOf(js.getString("id")));
						barModel.setIcon(js.getString("icon"));
						barModel.setTitle(js.getString("title"));
						mNavigationBarList.add(barModel);
					}
					// Every presell entry writes into the same mShopModel, so with several entries
					// the last one's values remain.
					for (int i = 0; i < presell.length(); i++) {
						JSONObject js = presell.getJSONObject(i);
						mShopModel.setId(Integer.valueOf(js.getString("id")));
						mShopModel.setContact(js.getString("contact"));
						mShopModel.setLogo(js.getString("logo"));
						mShopModel.setType(Integer.valueOf(js.getString("type")));
						mShopModel.setBanner(js.getString("banner"));
						mShopModel.setPayonline(Integer.valueOf(js.getString("payonline")));
						mShopModel.setPayondelivery(Integer.valueOf(js.getString("payondelivery")));
						mShopModel.setSamedaydelivery(Integer.valueOf(js.getString("samedaydelivery")));
						mShopModel.setShop_name(js.getString("shop_name"));
						mShopModel.setShop_desc(js.getString("shop_desc"));
						mShopModel.setScore(Float.valueOf(js.getString("score")));
						mShopModel.setOrder_count(Integer.valueOf(js.getString("order_count")));
						mShopModel.setMin_order(Integer.valueOf(js.getString("min_order")));
						mShopModel.setFree_delivery(Integer.valueOf(js.getString("free_delivery")));
						mShopModel.setDelivery_cost(Integer.valueOf(js.getString("delivery_cost")));
						mShopModel.setDelivery_time(Integer.valueOf(js.getString("delivery_time")));
						mShopModel.setDiscount_limit(js.getString("discount_limit"));
						mShopModel.setDiscount(js.getString("discount"));
						mShopModel.setGift_limit(js.getString("gift_limit"));
						mShopModel.setGift(js.getString("gift"));
						mShopModel.setOnsale(Integer.valueOf(js.getString("onsale")));
						mShopModel.setIsopen(Integer.valueOf(js.getString("isopen")));
					}
				} else {
					mNetworkFail = true;
				}
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
				mNetworkFail = true;
			}
			// Hands the outcome to mHandler; the what value is not checked on the receiving side.
			mHandler.sendEmptyMessage(RESULT_CODE);
		}
	};
	
	/**
	 * Receives the worker's result and chooses one of three outcomes: retry prompt, empty layout,
	 * or full content.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Clearing the thread reference first lets the retry button, or a later loadData,
			// start a new request.
			mThread = null;
			mDialog.dismissDialog();
			// The worker can finish after the fragment has been detached, and the dialogs and
			// views below need a live activity.
			if (getActivity() == null) {
				return; // 已离开页面
			}
			if (mNetworkFail) {
				ToastUtils.showToast(mContext, "请求数据失败");
				// The retry button calls loadData again, which shows the loading dialog and starts
				// a fresh worker.
				new AlertDialog.Builder(getActivity()).setTitle("提示")
						.setMessage("数据加载失败,是否重新加载?")
						.setNegativeButton("取消", null)
						.setPositiveButton("重新加载", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loadData();
							}
						}).show();
			}else if (mDistributerArraylist.isEmpty() || mListViewList.isEmpty()) {
				/* 当附近小区和商品信息为空,就显示错误页面 */
				mDistributerNull.setVisibility(View.VISIBLE);
				// Reached when the request worked but returned no distributers or no product
				// groups; the address bar then shows the cached shop name, or a prompt to switch
				// address when that name is empty.
				mListView.setVisibility(View.GONE);
				/* 判断缓存本地小区是否存在,如果不存在,则提示去设置 */
				if ("".equals(mSharedPreferences.getShopNameSharePreference())) {
					HomePageActivity.mAddressText.setText("[切换地址]");
				}else{
					HomePageActivity.mAddressText.setText(mSharedPreferences.getShopNameSharePreference());
				}
			} else {
				// Success path: the carousel, the brand shortcuts and the list are filled from the
				// fields the worker just set.
				mDistributerNull.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				setViewPagerImage();
				mViewpager.setVisibility(View.VISIBLE);
				setNavigationBar();
				// This sentinel string from preferences means no distributer has been chosen, so
				// the nearby list is offered in a dialog instead of showing a name.
				if ("DistributerISFalse".equals(mDistributerName)) {
					// 未设置小区，弹出附近小区供选择
					actionAlertDialog(mDistributerArraylist);
				} else {
					HomePageActivity.mAddressText.setText(mDistributerName);
				}
				// The adapter now holds the list; the field is dropped because the next load
				// builds a new one.
				mListViewAdapter.setData(mListViewList);
				mListViewList = null;
				mListViewAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity is kept as mContext and later cast to Activity for the distributer dialog.
		mContext = getActivity();
		mSharedPreferences = new BaseSharedPreferences(mContext);
		View view = inflater.inflate(R.layout.fragment1, container, false);
		mAddressText = (TextView) view.findViewById(R.id.chooseAddress);
		mAddressText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeAddressActivity.class);
				startActivity(intent);
			}
		});
		// Must run before loadData, because it creates the list fields and adapter that the worker
		// and mHandler use.
		initListView(view);
		mDialog = new LoadingAnim(mContext, false);
		loadData();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the cart badge on the host activity each time the tab becomes visible, since
		// the cart may change on other screens.
		HomePageActivity.setUpDateShopCartNum(BaseShopCart.getInstance().getItemAmount());
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Binds the list and its header, which holds the carousel, dots and five brand slots, and
	 * sizes the dots from the screen width.
	 */
	private void initListView(View v) {
		mListView = (ListView) v.findViewById(R.id.myList);
		mDistributerNull = (LinearLayout) v.findViewById(R.id.distributerNull);
		View view_head = LayoutInflater.from(mContext).inflate(
				R.layout.fragment1_homepage_header, null);
		mListView.addHeaderView(view_head);
		width = getResources().getDisplayMetrics().widthPixels;
		// On a 720-pixel screen the ratio is 720/1080 = 0.666667, so newWidth = (int)(0.666667*17)
		// = 11 and padding = (int)(0.666667*9) = 6; on a 1080-pixel screen they are 17 and 9.
		newWidth = (int) (divideWidth(width, 1080, 6) * 17);
		padding = (int) (divideWidth(width, 1080, 6) * 9);
		mViewpager = (DecoratorViewPager) view_head
				.findViewById(R.id.viewPager);
		mViewpager.setNestedpParent((ViewGroup) mViewpager.getParent());
		layoutDots = (LinearLayout) view_head.findViewById(R.id.dotLayout);
		mViewpager.setOnPageChangeListener(this);

		mTypeLayout1 = (LinearLayout) view_head.findViewById(R.id.type1);
		mTypeLayput2 = (LinearLayout) view_head.findViewById(R.id.type2);
		mTypeLayout3 = (LinearLayout) view_head.findViewById(R.id.type3);
		mTypeLayout4 = (LinearLayout) view_head.findViewById(R.id.type4);
		mTypeLayout5 = (LinearLayout) view_head.findViewById(R.id.type5);
		mIcon1 = (ImageView) view_head.findViewById(R.id.type1_icon);
		mIcon2 = (ImageView) view_head.findViewById(R.id.type2_icon);
		mIcon3 = (ImageView) view_head.findViewById(R.id.type3_icon);
		mIcon4 = (ImageView) view_head.findViewById(R.id.type4_icon);
		mIcon5 = (ImageView) view_head.findViewById(R.id.type5_icon);
		mTitleText1 = (TextView) view_head.findViewById(R.id.type1_title);
		mTitleText2 = (TextView) view_head.findViewById(R.id.type2_title);
		mTitleText3 = (TextView) view_head.findViewById(R.id.type3_title);
		mTitleText4 = (TextView) view_head.findViewById(R.id.type4_title);
		mTitleText5 = (TextView) view_head.findViewById(R.id.type5_title);

		mNavigationBarList = new ArrayList<NavigationBarModel>();
		mAQuery = new AQuery(view_head);
		mAdList = new ArrayList<AdvertiseModel>();

		mListViewAdapter = new HomePageAdapter(mContext);
		mListView.setAdapter(mListViewAdapter);
	}

	private void loadData() {
		mSiteId = mSharedPreferences.getShopSharePreference();
		// Without a stored site no request is sent, and only the empty layout is shown.
		if (mSiteId == 0) {
			/**当地址为空，则加载即为空布局*/
			mDistributerNull.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			// A fresh ShopModel is created before the worker starts writing into it.
			mShopModel = new ShopModel();
			mDialog.showDialog();
			// If a load is already running, only the loading dialog is shown again, and the
			// running worker's result is used.
			if (mThread == null) {
				mThread = new Thread(mRunnable);
				mThread.start();
			}			
		}
	}

	/**
	 * Dots are built before the pager so that onPageSelected, fired by setCurrentItem, finds mDots
	 * filled.
	 */
	private void setViewPagerImage() {
		initDots();
		initViewPager();
	}

	/**
	 * 除法运算 ，该算法解决了精度丢失问题
	 */
	public double divideWidth(int screenWidth, int picWidth, int retainValue) {
		// 被除数
		BigDecimal screenBD = new BigDecimal(Double.toString(screenWidth));
		// 除数
		BigDecimal picBD = new BigDecimal(Double.toString(picWidth));
		// 四舍五入,保留retainValue位小数
		return screenBD.divide(picBD, retainValue, BigDecimal.ROUND_HALF_UP)
				.doubleValue();
	}

	/** 初始化底下小点的显示 */
	private void initDots() {

		// One dot per ad, each newWidth pixels square with padding on all four sides, all starting
		// in the unselected image.
		mDots = new ImageView[mAdList.size()];
		for (int i = 0; i < mAdList.size(); i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					new LayoutParams(newWidth, newWidth));
			layoutParams.leftMargin = padding;
			layoutParams.rightMargin = padding;
			layoutParams.topMargin = padding;
			layoutParams.bottomMargin = padding;
			iv.setLayoutParams(layoutParams);
			iv.setImageResource(R.drawable.page_p);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		// Highlights the first dot, matching the page chosen in initViewPager.
		if (mDots.length > 0) {
			mDots[0].setImageResource(R.drawable.page_l);
		}
	}

	/** 初始化viewpager */
	private void initViewPager() {
		// Both rows take ad images by the same index j, so row 0 and row 1 show the same pictures.
		mImageViews = new ImageView[2][];
		mImageViews[0] = new ImageView[mAdList.size()];
		mImageViews[1] = new ImageView[mAdList.size()];
		for (int i = 0; i < mImageViews.length; i++) {
			for (int j = 0; j < mImageViews[i].length; j++) {
				ImageView iv = new ImageView(mContext);
				iv.setScaleType(ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(
						mAdList.get(j).getImageUrl(), iv,
						ImageLoaderUtil.getDisplayImageOptionsoptions());
				mImageViews[i][j] = iv;
			}
		}
		mViewPagerAdp = new ViewPagerAdapter(mImageViews, mAdList);
		mViewpager.setAdapter(mViewPagerAdp);
		// Starts far from page zero so the user can swipe back as well; with 4 ads it opens at
		// page 200, and 200 % 4 = 0 is the first ad.
		mViewpager.setCurrentItem(mAdList.size() * 50);
		// Starts the auto-advance chain handled by handler.
		handler.sendEmptyMessageDelayed(AUTO, delay);
	}


	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Maps the pager's running position to an ad index; position 203 with 4 ads selects dot 3.
		setCurrentDot(position % mAdList.size());
	}

	/** 设置选中的圆点 */
	private void setCurrentDot(int currentPosition) {
		// Exactly one dot shows the selected image and all others the unselected one.
		for (int i = 0; i < mDots.length; i++) {
			if (i == currentPosition) {
				mDots[i].setImageResource(R.drawable.page_l);
			} else {
				mDots[i].setImageResource(R.drawable.page_p);
			}
		}
	}

	/** 设置导航栏 */
	private void setNavigationBar() {
		// Slots fill in order and stop at the first missing brand, so three brands fill slots one
		// to three and leave four and five untouched.
		if (mNavigationBarList.size() < 1)
			return; // 热门品牌不足五个时,只设置已有的
		mAQuery.id(R.id.type1_icon).image(
				mNavigationBarList.get(0).getIcon(), false, true);
		mTitleText1.setText(mNavigationBarList.get(0).getTitle());
		// The tag holds the brand id, which TypeClickListener reads back on click.
		mTypeLayout1.setTag(mNavigationBarList.get(0).getId());
		mTypeLayout1.setOnClickListener(new TypeClickListener());
		if (mNavigationBarList.size() < 2)
			return;
		mAQuery.id(R.id.type2_icon).image(
				mNavigationBarList.get(1).getIcon(), false, true);
		mTitleText2.setText(mNavigationBarList.get(1).getTitle());
		mTypeLayput2.setTag(mNavigationBarList.get(1).getId());
		mTypeLayput2.setOnClickListener(new TypeClickListener());
		if (mNavigationBarList.size() < 3)
			return;
		mAQuery.id(R.id.type3_icon).image(
				mNavigationBarList.get(2).getIcon(), false, true);
		mTitleText3.setText(mNavigationBarList.get(2).getTitle());
		mTypeLayout3.setTag(mNavigationBarList.get(2).getId());
		mTypeLayout3.setOnClickListener(new TypeClickListener());
		if (mNavigationBarList.size() < 4)
			return;
		mAQuery.id(R.id.type4_icon).image(
				mNavigationBarList.get(3).getIcon(), false, true);
		mTitleText4.setText(mNavigationBarList.get(3).getTitle());
		mTypeLayout4.setTag(mNavigationBarList.get(3).getId());
		mTypeLayout4.setOnClickListener(new TypeClickListener());
		if (mNavigationBarList.size() < 5)
			return;
		mAQuery.id(R.id.type5_icon).image(
				mNavigationBarList.get(4).getIcon(), false, true);
		mTitleText5.setText(mNavigationBarList.get(4).getTitle());
		mTypeLayout5.setTag(mNavigationBarList.get(4).getId());
		mTypeLayout5.setOnClickListener(new TypeClickListener());
	}

	/** dialog弹出框 */
	protected void actionAlertDialog(ArrayList<DistributerModel> list) {
		// Builds a dialog listing nearby distributers; the adapter tracks the choice in its static
		// selectedPosition.
		View layout = ((Activity) mContext).getLayoutInflater().inflate(
				R.layout.alertdistributer, null);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		TextView communityName = (TextView) layout
				.findViewById(R.id.communityName);
		communityName.setText(mSharedPreferences.getShopNameSharePreference());

		ListView myListView = (ListView) layout
				.findViewById(R.id.alertDistributerListView);
		View view_foot = LayoutInflater.from(mContext).inflate(
				R.layout.alertdistributer_footer, null);
		myListView.addFooterView(view_foot);

		Button confirmBtn = (Button) view_foot.findViewById(R.id.confirmBtn);
		// Both buttons share one listener class, which tells them apart by view id.
		Button cancelBtn = (Button) view_foot.findViewById(R.id.cancelBtn);
		confirmBtn.setOnClickListener(new ChooseDistributerOnClickListener());
		cancelBtn.setOnClickListener(new ChooseDistributerOnClickListener());

		DialogDistributerAdapter adapter = new DialogDistributerAdapter(
				mContext, list);
		myListView.setAdapter(adapter);
		mDistributerDialog = new Dialog(mContext, R.style.distributerDialog);
		mDistributerDialog.setContentView(layout);
		mDistributerDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		// Neither an outside touch nor the back key closes it, so the dialog ends only through
		// confirm or cancel, and both store a distributer.
		mDistributerDialog.setCanceledOnTouchOutside(false);
		mDistributerDialog.setCancelable(false);
		mDistributerDialog.show();
	}

	/** 销毁dialog */
	private void disMissDialog() {
		mDistributerDialog.dismiss();
		// Resets the adapter's static selection so the next dialog starts at the first entry.
		DialogDistributerAdapter.selectedPosition = 0;
	}

	/**
	 * Stores the tapped brand's id and asks the host activity to switch to tab index 2.
	 */
	class TypeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is converted through its string form back to an int id.
			mSharedPreferences.setSeletedBrandSharePreference(Integer.valueOf(v.getTag().toString()));
			((HomePageActivity) getActivity()).setFragmentItem(2);
		}
	}

	/** dialog的点击事件监听器 */
	class ChooseDistributerOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				// Index of the row chosen in the dialog, read from the adapter's static field.
				int distributerItemPosition = DialogDistributerAdapter.selectedPosition;
				// 当缓存小区不为空,先清空缓存数据,再重新存入新的值
				if (mSharedPreferences.getDistributerId() != 0) {
					// An existing distributer entry is cleared before the new one is written.
					mSharedPreferences
							.clearSharePreference(BaseSharedPreferences.DistributerSharePreference);
				}
				mSharedPreferences
						.setDistributerSharePreference(
								mDistributerArraylist.get(
										distributerItemPosition).getId(),
								mDistributerArraylist.get(
										distributerItemPosition).getSitename(),
								mDistributerArraylist.get(
										distributerItemPosition).getAddress(),
								mDistributerArraylist.get(
										distributerItemPosition).getDistance());
				// The address bar shows the name read back from preferences after saving.
				HomePageActivity.mAddressText.setText(mSharedPreferences
						.getDistributerName());
				disMissDialog();
				break;
			case R.id.cancelBtn:
				if (mSharedPreferences.getDistributerId() != 0) {
					mSharedPreferences
							.clearSharePreference(BaseSharedPreferences.DistributerSharePreference);
				}
				// Cancel still saves a distributer: the first, nearest entry in the list.
				mSharedPreferences
						.setDistributerSharePreference(
								mDistributerArraylist.get(0).getId(),
								mDistributerArraylist.get(0).getSitename(),
								mDistributerArraylist.get(0).getAddress(),
								mDistributerArraylist.get(0).getDistance());
				HomePageActivity.mAddressText.setText(mSharedPreferences.getDistributerName());
				disMissDialog();
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the pending AUTO message breaks the handler's repost chain, so the carousel
		// stops once the view is gone.
		handler.removeMessages(AUTO); // 停止广告自动翻页
	}

	/**
	 * Overrides dispatchMessage, so each AUTO message turns the carousel one page and then
	 * schedules the next one.
	 */
	Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case AUTO:
				int index = mViewpager.getCurrentItem();// 获取当前viewpager页面在第几个index
				mViewpager.setCurrentItem(index + 1);// 设置viewpger的当前页面往下一个index的看
				// Reposting after each step keeps the carousel moving every three seconds until
				// onDestroyView removes the message.
				handler.sendEmptyMessageDelayed(AUTO, delay);
				break;
			default:
				break;
			}
		}
	};
}
