/*
 * Encodes a bitmap as full-quality PNG bytes and can recycle it afterwards.
 */
package com.evvenex.u.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 缩略图: 分享到微信用
 */
public class ThumbnailUtils {

	public static byte[] bitmapToBytes(Bitmap bitmap, boolean recycle) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Recycling happens after compress has read the pixels; once true is passed, the caller
		// must not use the bitmap again.
		if (recycle) {
			bitmap.recycle();
		}
		return out.toByteArray();
	}
}
