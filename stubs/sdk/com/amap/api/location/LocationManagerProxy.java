/*
 * Stand-in for the AMap location SDK 1.x (not served by any registry): hands each request on to Android's
 * LocationManager for the provider asked for; minTime -1 asks for a single fix.
 */
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
	private final LocationManager mManager;
	private final Map<AMapLocationListener, LocationListener> mListeners = new HashMap<AMapLocationListener, LocationListener>();
	private boolean mGpsEnable = true;

	private LocationManagerProxy(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Activity activity) {
		return new LocationManagerProxy(activity);
	}

	public void setGpsEnable(boolean enable) {
		mGpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Every fix is wrapped with error code 0, so the app never sees a failed fix here;
				// the AMap SDK can report a nonzero code through getAMapException.
				listener.onLocationChanged(new AMapLocation(location, 0));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		removeUpdates(listener);
		mListeners.put(listener, forward);
		if (minTime == -1) {
			mManager.requestSingleUpdate(provider, forward, Looper.getMainLooper());
		} else {
			mManager.requestLocationUpdates(provider, minTime, minDistance, forward,
					Looper.getMainLooper());
			if (mGpsEnable && !LocationManager.GPS_PROVIDER.equals(provider)) {
				mManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
						minDistance, forward, Looper.getMainLooper());
			}
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mManager.removeUpdates(forward);
		}
	}

	public void destory() {
		for (LocationListener forward : mListeners.values()) {
			mManager.removeUpdates(forward);
		}
		mListeners.clear();
	}
}
