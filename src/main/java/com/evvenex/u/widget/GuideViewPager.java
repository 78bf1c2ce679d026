/*
 * Shows three inflated guide pages in a ViewPager with a row of dots beneath them, and records in
 * the FIRST_FLAG preferences that the guide has been seen as soon as it is created. onPageSelected
 * repaints the dots so the current page's dot uses page_l and the others page_p. The button on the
 * last page only finishes the activity, while Back also sets the static isBack before finishing,
 * so code that reads the flag can tell the two exits apart.
 */
package com.evvenex.u.widget;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvenex.u.R;

import java.util.ArrayList;

/**
 * 第一次启动应用时的引导页
 */
public class GuideViewPager extends Activity implements
		ViewPager.OnPageChangeListener {
	/**
	 * Static, so it outlives this activity; onCreate resets it to false so that a Back from an
	 * earlier run doesn't carry over.
	 */
	public static boolean isBack = false; // 用户是否从引导页按返回键退出

	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	private ArrayList<View> mPageViews;
	private ImageView[] mDots;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_viewpager);
		isBack = false;
		// 已看过引导页,下次启动不再显示
		getSharedPreferences("FIRST_FLAG", MODE_PRIVATE).edit().putBoolean("FIRST", false)
				.commit();
		initView();
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.vPager);
		mDotLayout = (LinearLayout) findViewById(R.id.viewGroup);
		LayoutInflater inflater = getLayoutInflater();
		mPageViews = new ArrayList<View>();
		mPageViews.add(inflater.inflate(R.layout.guide_pager1, null));
		mPageViews.add(inflater.inflate(R.layout.guide_pager2, null));
		View lastPage = inflater.inflate(R.layout.guide_pager3, null);
		mPageViews.add(lastPage);
		// 最后一页的按钮: 进入启动页
		lastPage.findViewById(R.id.experience).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// One dot per page, added in page order so dot i marks page i; dot 0 starts as page_l
		// because the pager opens on page 0.
		mDots = new ImageView[mPageViews.size()];
		for (int i = 0; i < mPageViews.size(); i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 10;
			params.rightMargin = 10;
			iv.setLayoutParams(params);
			iv.setImageResource(i == 0 ? R.drawable.page_l : R.drawable.page_p);
			mDotLayout.addView(iv);
			mDots[i] = iv;
		}

		mViewPager.setAdapter(new GuidePagerAdapter());
		mViewPager.setOnPageChangeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键退出引导页,启动页也随之关闭
			isBack = true;
			finish();
			// Returning true consumes the key, so the default Back handling does not run as well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mDots.length; i++) {
			mDots[i].setImageResource(i == position ? R.drawable.page_l
					: R.drawable.page_p);
		}
	}

	class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The three pages are inflated once and kept in mPageViews; instantiateItem adds the
			// same view and destroyItem removes it, so a page is never inflated again and
			// isViewFromObject can compare by identity.
			container.addView(mPageViews.get(position));
			return mPageViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mPageViews.get(position));
		}
	}
}
