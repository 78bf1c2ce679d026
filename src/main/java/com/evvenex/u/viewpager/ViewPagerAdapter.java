/*
 * Feeds an endlessly looping ad carousel from a grid of ImageViews where column j shows ad j. Page
 * position p maps to column p mod size, and the row switches between 0 and 1 every full cycle, so
 * neighbouring pages across a wrap never share a view. At construction each view gets a click
 * listener that opens its ad's URL and title in AdvertiseWebView. instantiateItem tags a view with
 * its page, and destroyItem uses that tag to tell whether the view has since been reused.
 */
package com.evvenex.u.viewpager;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evvenex.u.activity.AdvertiseWebView;
import com.evvenex.u.model.AdvertiseModel;

import java.util.ArrayList;

/**
 * 首页广告轮播的Adapter: 无限循环,每个广告有两份图片,避免相邻页面用到同一个View
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ImageView[][] mImageViews;
	private ArrayList<AdvertiseModel> mAdList;

	public ViewPagerAdapter(ImageView[][] imageViews,
			ArrayList<AdvertiseModel> adList) {
		this.mImageViews = imageViews;
		this.mAdList = adList;
		// 点击广告图片,打开广告页面
		for (int i = 0; i < mImageViews.length; i++) {
			// Column j gets ad j, so each row needs one view per ad; a row longer than the ad list
			// makes get(j) throw.
			for (int j = 0; j < mImageViews[i].length; j++) {
				mImageViews[i][j].setOnClickListener(new AdClickListener(
						mAdList.get(j)));
			}
		}
	}

	/* 另一版本的轮播 (model.Advertise) */
	public ViewPagerAdapter(Context context, ImageView[][] imageViews,
			ArrayList<? extends AdvertiseModel> adList) {
		// The list is copied into a new ArrayList of the base type so the main constructor can be
		// reused; the context is not kept.
		this(imageViews, new ArrayList<AdvertiseModel>(adList));
	}

	@Override
	public int getCount() {
		// 只有一张广告时不循环
		if (mAdList.size() <= 1) {
			return mAdList.size();
		}
		// With two or more ads the count is effectively unbounded, so swiping forward never
		// reaches an end in practice.
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/* 第position页对应的图片 */
	private ImageView getImageView(int position) {
		int size = mAdList.size();
		// Example with 3 ads: page 4 gives row (4/3)%2 = 1 and column 1, while page 1 gives row 0
		// and column 1, so the same ad at pages 1 and 4 uses different views.
		return mImageViews[(position / size) % 2][position % size];
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView iv = getImageView(position);
		// A view can have only one parent, so one still attached for a page not yet destroyed is
		// detached before being added here.
		if (iv.getParent() != null) {
			((ViewGroup) iv.getParent()).removeView(iv);
		}
		container.addView(iv);
		iv.setTag(position);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// 同一图片可能已被后来的页面用上: 那时不移除,重新排到那一页的位置
		if (Integer.valueOf(position).equals(((View) object).getTag())) {
			// The tag set by instantiateItem differs once the view has been re-added for another
			// page, and removing it then would blank that page.
			container.removeView((View) object);
		} else {
			container.requestLayout();
		}
	}

	/**
	 * Captures one ad, so each view opens its own ad's page.
	 */
	class AdClickListener implements View.OnClickListener {
		private AdvertiseModel mAdvertise;

		AdClickListener(AdvertiseModel advertise) {
			mAdvertise = advertise;
		}

		@Override
		public void onClick(View v) {
			Context context = v.getContext();
			Intent intent = new Intent(context, AdvertiseWebView.class);
			intent.putExtra("Url", mAdvertise.getUrl());
			intent.putExtra("title", mAdvertise.getTitle());
			context.startActivity(intent);
		}
	}
}
