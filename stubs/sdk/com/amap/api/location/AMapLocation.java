/*
 * Stand-in for the AMap location SDK 1.x (not served by any registry): a fix as the app reads it.
 * Address and city come from the fix's extras ("address", "city") when the provider gave them.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
	private final AMapLocException mException;

	public AMapLocation(Location location, int errorCode) {
		super(location);
		mException = new AMapLocException(errorCode);
	}

	public AMapLocException getAMapException() {
		return mException;
	}

	public String getAddress() {
		return getExtras() == null ? "" : getExtras().getString("address", "");
	}

	public String getCity() {
		return getExtras() == null ? "" : getExtras().getString("city", "");
	}
}
