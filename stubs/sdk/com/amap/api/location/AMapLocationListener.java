/*
 * Stand-in for the AMap location SDK 1.x (not served by any registry): only the members that the app calls.
 * It hands the request on to Android's own LocationManager, so a fix that the device (or Robolectric's
 * ShadowLocationManager) gives reaches the app.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
