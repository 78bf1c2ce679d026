/*
 * Hands out image display options by delegating to ImageLoaderUtil, so each call returns a freshly
 * built object with identical settings.
 */
package com.evvenex.u.util;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片的显示参数
 */
public class DisplayImageOptionsFactory {

	public static DisplayImageOptions create() {
		return ImageLoaderUtil.getDisplayImageOptionsoptions();
	}
}
