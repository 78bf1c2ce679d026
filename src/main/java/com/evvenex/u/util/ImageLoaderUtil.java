/*
 * Builds a fresh set of display options on each call: the homepage loading background is shown
 * both while loading and on failure, and images are cached in memory and on disk.
 */
package com.evvenex.u.util;

import com.evvenex.u.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载的显示参数
 */
public class ImageLoaderUtil {

	public static DisplayImageOptions getDisplayImageOptionsoptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loadingbg_homepage)
				.showImageOnFail(R.drawable.loadingbg_homepage)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}
