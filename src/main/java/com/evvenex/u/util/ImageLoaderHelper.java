/*
 * Starts an asynchronous load of an image URL through the shared Universal Image Loader instance,
 * using the app's display options, and reports the bitmap or the failure to the given listener.
 */
package com.evvenex.u.util;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 加载图片, 加载完成后交给回调
 */
public class ImageLoaderHelper {

	public static void loadImage(String url, ImageLoadingListener callback) {
		ImageLoader.getInstance().loadImage(url,
				ImageLoaderUtil.getDisplayImageOptionsoptions(), callback);
	}
}
