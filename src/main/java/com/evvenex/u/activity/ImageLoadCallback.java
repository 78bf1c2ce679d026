/*
 * Universal Image Loader listener that, once a bitmap arrives, shows it and sets the ImageView's
 * height so the image keeps its aspect ratio at screen width.
 */
package com.evvenex.u.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 图片加载完成: 显示并按屏幕宽度等比设置高度
 */
public class ImageLoadCallback extends SimpleImageLoadingListener {
	private BookingDetailsActivity mActivity;
	private ImageView mImageView;

	public ImageLoadCallback(BookingDetailsActivity activity, ImageView imageView) {
		mActivity = activity;
		mImageView = imageView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
		// Multiplying before dividing keeps integer precision: a 1080 px wide screen and a 600x300
		// bitmap give 1080*300/600 = 540; requestLayout then applies the new height.
		mImageView.getLayoutParams().height = mActivity.displayWidth * bitmap.getHeight() / bitmap.getWidth();
		mImageView.requestLayout();
	}
}
