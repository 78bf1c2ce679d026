/*
 * Hosts the app's main screen: a bottom bar with three tabs that swap three fragments inside one
 * container, plus buttons that open the cart, search and address screens. onCreate recovers any
 * fragments the system restored under the tags "1" to "3", builds the views and shows tab 1
 * through setFragmentItem. setFragmentItem hides the other tabs in the same transaction and
 * restyles the bar. Three flags record which tab is current, so a tap on that tab is ignored. The
 * cart badge and address text are static views, so other code can update them through this class
 * once onCreate has run.
 */
package com.evvenex.u.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.fragment.Fragment2;
import com.evvenex.u.fragment.Fragment3;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ToastUtils;

public class HomePageActivity extends FragmentActivity implements View.OnClickListener{

	/* 页面 */
	public static TextView mAddressText; // 底部地址导航
	/**
	 * Set in onCreate to the latest instance and never cleared in this class.
	 */
	public static HomePageActivity mCloseActivity; // 关闭的Activity
	
	/* UI */
	private RelativeLayout mTitleLayout, mHomepageLayout, mCategoryLayout,
			mMyInformationLayout, mShopcartLayout;
	/**
	 * Static so setUpDateShopCartNum can be called without an instance; it holds whatever view the
	 * latest initView found.
	 */
	private static RelativeLayout mShopCartNumBgLayout;
	private ImageView mSearchImgBtn, mHomepageImageView, mCategoryImageView,
			mMyInformationImageView;
	private TextView mHomepageText, mCategoryText, mMyInformationText;
	private static TextView mShopCartNumText;
	private LinearLayout mAddressDown;

	/* Fragment */
	private FragmentManager mFragmentManager;
	private Fragment1 mFragment1;
	private Fragment2 mFragment2;
	private Fragment3 mFragment3;

	/* 购物车 */
	private BaseShopCart mCart = BaseShopCart.getInstance();

	/* 单击两次退出 */
	private long mFirstTime;

	/**
	 * Starts at zero, so the first tab switch after creation always counts as expired in
	 * hideFragments.
	 */
	private long mLastLoadedTimeStamp = 0l;
	/**
	 * 1 * 30 * 60 * 1000 = 1,800,000 ms, that is 30 minutes allowed between two tab switches
	 * before tabs 1 and 2 are rebuilt.
	 */
	protected static final long expired_time = 1 * 30 * 60 * 1000;

	/**
	 * True means the tab may be selected; false marks the tab now showing. setFragmentItem sets
	 * all three true, then clears the flag of the chosen tab.
	 */
	private boolean mSBtnFalg = true; // 首页按钮标志
	private boolean mPBtnFlag = true; // 分类按钮标志
	private boolean mWBtnFlag = true; // 我的信息按钮标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		mCloseActivity = this;

		mFragmentManager = getSupportFragmentManager();
		/* 重建时找回系统恢复的Fragment */
		mFragment1 = (Fragment1) mFragmentManager.findFragmentByTag("1");
		mFragment2 = (Fragment2) mFragmentManager.findFragmentByTag("2");
		mFragment3 = (Fragment3) mFragmentManager.findFragmentByTag("3");
		initView();

		/* 初始化购物车信息 */
		setUpDateShopCartNum(BaseShopCart.getInstance().getItemAmount());

	}

	/* UI初始化 */
	private void initView() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.title); // 标题
		mSearchImgBtn = (ImageView) findViewById(R.id.search); // 搜索按钮
		mHomepageLayout = (RelativeLayout) findViewById(R.id.homepage_layout); // 首页按钮布局
		mHomepageImageView = (ImageView) findViewById(R.id.homepage_image); // 首页按钮图片
		mHomepageText = (TextView) findViewById(R.id.homepage_text); // 首页按钮文字
		mCategoryLayout = (RelativeLayout) findViewById(R.id.category_layout); // 分类按钮布局
		mCategoryImageView = (ImageView) findViewById(R.id.category_image); // 分类按钮图片
		mCategoryText = (TextView) findViewById(R.id.category_text); // 分类按钮文字
		mMyInformationLayout = (RelativeLayout) findViewById(R.id.myinformation_layout); // 我的信息布局
		mMyInformationImageView = (ImageView) findViewById(R.id.myinformation_image); // 我的信息按钮图片
		mMyInformationText = (TextView) findViewById(R.id.myinformation_text); // 我的信息按钮文字
		mShopcartLayout = (RelativeLayout) findViewById(R.id.shopcart_layout); // 购物车布局
		mShopCartNumBgLayout = (RelativeLayout) findViewById(R.id.shopcart_num_bg); // 购物车数量背景
		mShopCartNumText = (TextView) findViewById(R.id.shopcart_num); // 购物车数量
		mAddressDown = (LinearLayout) findViewById(R.id.addressdown); // 下拉箭头
		mAddressText = (TextView) findViewById(R.id.address); // 收货地址
		/* 为点击布局和点击搜索设置监听器 */
		mHomepageLayout.setOnClickListener(this);
		mCategoryLayout.setOnClickListener(this);
		mMyInformationLayout.setOnClickListener(this);
		mShopcartLayout.setOnClickListener(this);
		mAddressDown.setOnClickListener(this);
		mSearchImgBtn.setOnClickListener(this);
		/* 默认显示首页 */
		setFragmentItem(1);
		setBtnClickTrue();
		mSBtnFalg = false;
	}

	/**************************** 内嵌监听事件 *****************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopcart_layout: // 点击购物车
			/* 如果没有登录,提示登陆 */
			if (MyApplication.LoginFlag == false) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("检测到您还没有登录,不能下单,是否立即登陆？")
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										Intent it = new Intent(
												HomePageActivity.this,
												UserLoginActivity.class);
										startActivity(it);
									}
								}).setNegativeButton("否", null).show();
			} else if (mCart.getItemAmount() == 0) /* 如果购物车为空 */
			{
				ToastUtils.showToast(this, "当前购物车为空。");
			} else {
				Intent in = new Intent(HomePageActivity.this,
						ShopCartActivity.class);
				startActivity(in);
				// Makes every tab selectable again, including the one showing, so a tap on it
				// after returning re-runs setFragmentItem.
				setBtnClickTrue();
			}
			break;
		case R.id.addressdown: // 收货地址下拉
			Intent intent = new Intent(HomePageActivity.this,
					ChangeAddressActivity.class);
			startActivity(intent);
			break;
		case R.id.search: // 点击搜索
			Intent it = new Intent(HomePageActivity.this, SearchActivity.class);
			startActivity(it);
			break;
		case R.id.homepage_layout: // 点击Home
			// Ignored while tab 1 is current, so a repeat tap does not re-run the transaction and
			// the animation.
			if (mSBtnFalg)
				setFragmentItem(1);
			break;
		case R.id.category_layout: // 点击分类
			if (mPBtnFlag)
				setFragmentItem(2);
			break;
		case R.id.myinformation_layout: // 点击个人信息
			if (mWBtnFlag)
				setFragmentItem(3);
			break;
		default:
			break;
		}
	}

	/******************************************************************
	 * Fragment方法
	 **********************************************************************/
	/* 设置按钮点击为真 */
	private void setBtnClickTrue() {
		mSBtnFalg = true;
		mPBtnFlag = true;
		mWBtnFlag = true;
	}

	/* 重置导航按钮背景 */
	private void setClearBarBackground() {
		mHomepageLayout.setBackgroundColor(getResources().getColor(
				R.color.color_white));
		mCategoryLayout.setBackgroundColor(getResources().getColor(
				R.color.color_white));
		mMyInformationLayout.setBackgroundColor(getResources().getColor(
				R.color.color_white));
	}

	/* 重置导航按钮图片 */
	private void setClearImageResource() {
		mHomepageImageView.setImageResource(R.drawable.fragment_homepage_normal);
		mCategoryImageView.setImageResource(R.drawable.fragment_category_normal);
		mMyInformationImageView
				.setImageResource(R.drawable.fragment_user_normal);
	}

	/* 重置导航按钮文字颜色 */
	private void setClearTextColor() {
		mHomepageText.setTextColor(getResources().getColor(R.color.color_9D));
		mCategoryText.setTextColor(getResources().getColor(R.color.color_9D));
		mMyInformationText.setTextColor(getResources()
				.getColor(R.color.color_9D));
	}

	/* 设置Fragment */
	public void setFragmentItem(int index) {
		// 缩放
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.fragment_scale);
		// 从下往上
		Animation btos = AnimationUtils
				.loadAnimation(this, R.anim.fragment_btos);
		// 旋转
		Animation rotate = AnimationUtils.loadAnimation(this,
				R.anim.fragment_rotate);
		// One transaction carries the hiding of every tab and the show or add of the chosen one,
		// and both are committed together at the end.
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		hideFragments(transaction); /* 隐藏Fragment */
		setClearBarBackground(); /* 重置导航按钮背景 */
		setClearImageResource(); /* 重置导航按钮图片 */
		setClearTextColor(); /* 重置导航按钮文字颜色 */

		switch (index) {
		case 1:
			mHomepageLayout
					.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			mHomepageImageView
					.setImageResource(R.drawable.fragment_homepage_seleted);
			mHomepageText.setTextColor(getResources()
					.getColor(R.color.welcome_bg));
			// The first selection, or a selection after hideFragments nulled the field on expiry,
			// creates a new instance; otherwise the hidden instance is shown again.
			if (mFragment1 == null) {
				mFragment1 = new Fragment1();
				transaction.add(R.id.fragment_content, mFragment1, "1");
			} else {
				transaction.show(mFragment1);
			}
			setBtnClickTrue();
			mSBtnFalg = false;
			mHomepageImageView.startAnimation(btos);
			// The title bar shows for tabs 1 and 2 and is hidden for tab 3.
			mTitleLayout.setVisibility(View.VISIBLE);
			break;
		case 2:
			mCategoryLayout
					.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			mCategoryImageView
					.setImageResource(R.drawable.fragment_category_seleted);
			mCategoryText.setTextColor(getResources()
					.getColor(R.color.welcome_bg));
			if (mFragment2 == null) {
				mFragment2 = new Fragment2();
				transaction.add(R.id.fragment_content, mFragment2, "2");
			} else {
				transaction.show(mFragment2);
			}
			setBtnClickTrue();
			mPBtnFlag = false;
			mCategoryImageView.startAnimation(rotate);
			mTitleLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			mMyInformationLayout
					.setBackgroundResource(R.drawable.ic_tabbar_bg_click);
			mMyInformationImageView
					.setImageResource(R.drawable.fragment_user_seleted);
			mMyInformationText.setTextColor(getResources().getColor(
					R.color.welcome_bg));
			if (mFragment3 == null) {
				mFragment3 = new Fragment3();
				transaction.add(R.id.fragment_content, mFragment3, "3");
			} else {
				transaction.show(mFragment3);
			}
			setBtnClickTrue();
			mWBtnFlag = false;
			mMyInformationImageView.startAnimation(animation);
			mTitleLayout.setVisibility(View.GONE);
			break;
		// Any other index still commits the transaction, which leaves every tab hidden and the bar
		// reset with nothing selected.
		default:
			break;
		}
		transaction.commit();
	}

	/* 隐藏Fragment,超过过期时间则移除首页和分类Fragment以便重新加载 */
	private void hideFragments(FragmentTransaction transaction) {
		// updateSimpleTimes also records the current time as the last load, so the gap is measured
		// from the previous switch. Example: switches at minute 0 and minute 40 give 2,400,000 ms,
		// which is at least 1,800,000, so tabs 1 and 2 are removed and their fields nulled, and
		// the caller adds fresh instances.
		if (updateSimpleTimes() >= expired_time) {
			if (mFragment1 != null) {
				transaction.remove(mFragment1);
				mFragment1 = null;
			}
			if (mFragment2 != null) {
				transaction.remove(mFragment2);
				mFragment2 = null;
			}
			// On expiry tab 3 is only hidden, so it keeps its instance and state.
			if (mFragment3 != null) {
				transaction.hide(mFragment3);
			}
		} else {
			if (mFragment1 != null) {
				transaction.hide(mFragment1);
			}
			if (mFragment2 != null) {
				transaction.hide(mFragment2);
			}
			if (mFragment3 != null) {
				transaction.hide(mFragment3);
			}
		}
	}

	/******************************************************************
	 * 购物车数量
	 **********************************************************************/
	public static void setUpDateShopCartNum(int num) {
		/* 购物车数量为0,隐藏背景 */
		if (num > 0) {
			// A positive count shows the badge; zero or a negative count hides its background
			// layout.
			mShopCartNumBgLayout.setVisibility(View.VISIBLE);
		} else {
			mShopCartNumBgLayout.setVisibility(View.GONE);
		}

		// The text is set on every call, even when the badge is hidden.
		mShopCartNumText.setText(String.valueOf(num));
	}

	/******************************************************************
	 * 1秒内连按两次退出
	 **********************************************************************/
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: the first back press is more than 1000 ms after mFirstTime, which starts at
			// 0, so it shows the toast, stores the time and consumes the event; a second press 600
			// ms later finishes the activity.
			long secondTime = System.currentTimeMillis();
			if (secondTime - mFirstTime > 1000) {
				ToastUtils.showToast(this, "再按一次退出程序...");
				mFirstTime = secondTime;
				return true;
			} else {
				finish();
			}
		}
		// After finish() the back event still reaches the superclass; other keys go straight
		// there.
		return super.onKeyUp(keyCode, event);
	}

	/**************************************************************
	 * 距上次加载的时间间隔
	 **************************************************************/
	private long updateSimpleTimes() {
		// The clock is read twice, so the stored timestamp may be slightly later than the base of
		// the returned gap.
		long time = System.currentTimeMillis() - mLastLoadedTimeStamp;// 距上次加载的时间
		mLastLoadedTimeStamp = System.currentTimeMillis();// 记录本次加载时间
		return time;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
