/*
 * Stand-in for the AMap location SDK 1.x (not served by any registry): the error of a fix, 0 when it is good.
 */
package com.amap.api.location;

public class AMapLocException {
	private final int mErrorCode;

	public AMapLocException(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
