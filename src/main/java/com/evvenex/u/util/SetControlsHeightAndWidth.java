/*
 * Sizes views once layout is known by registering global-layout listeners that copy a measured
 * size from one view to another. Each listener stays registered and runs on every layout pass.
 */
package com.evvenex.u.util;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SetControlsHeightAndWidth {
	// 将图片的宽度和高度设置为文本的高度
	public static void setImageHeight(final TextView text, final ImageView image) {
		ViewTreeObserver vto = text.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The cast requires the image's parent to be a LinearLayout, or a
				// ClassCastException is thrown.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) image
						.getLayoutParams();
				// Makes the image square at the text's height; for example, a 48 px tall text
				// gives a 48×48 image.
				linearParams.width = text.getHeight();
				linearParams.height = text.getHeight();
				image.setLayoutParams(linearParams);
			}
		});

	}

	public static void setHorizontalPrice(final LinearLayout oldx,
			final TextView x) {
		ViewTreeObserver vto = oldx.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// x must sit in a RelativeLayout for this cast to succeed.
				RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) x
						.getLayoutParams();
				// 文本的宽度设为布局的宽度加5
				if (linearParams.width != oldx.getWidth() + 5) {
					linearParams.width = oldx.getWidth() + 5;
					x.setLayoutParams(linearParams);
				}
			}
		});
	}
}
