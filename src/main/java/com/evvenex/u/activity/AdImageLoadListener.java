/*
 * Reuses ImageLoadCallback unchanged, so a loaded carousel image is shown and sized to the screen
 * width.
 */
package com.evvenex.u.activity;

import android.widget.ImageView;

/**
 * 轮播图片加载完成: 按屏幕宽度等比设置高度
 */
public class AdImageLoadListener extends ImageLoadCallback {

	public AdImageLoadListener(BookingDetailsActivity activity, ImageView imageView) {
		super(activity, imageView);
	}
}
