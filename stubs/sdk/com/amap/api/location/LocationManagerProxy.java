// Stand-in for the AMap location SDK: hands on to Android's LocationManager. A request delivers at
// once, on the main looper, the newest last known fix of any provider (error code ERROR_NO_FIX
// when there is none or the permission is missing); with minTime >= 0 it also registers for the
// updates of every provider but the passive one (GPS left out after setGpsEnable(false)), each fix
// delivered as an AMapLocation. Under Robolectric, ShadowLocationManager.setLastKnownLocation
// feeds the first delivery and simulateLocation the updates.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> requests = new HashMap<AMapLocationListener, LocationListener>();
	private boolean gpsEnable = true;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Each call gives a new proxy with its own requests. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void setGpsEnable(boolean enable) {
		gpsEnable = enable;
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		removeUpdates(listener);
		final boolean once = minTime < 0;
		final LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		requests.put(listener, forward);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (requests.get(listener) != forward) {
					return;
				}
				if (once) {
					requests.remove(listener);
				}
				listener.onLocationChanged(lastKnownLocation());
			}
		});
		if (once) {
			return;
		}
		try {
			for (String name : manager.getAllProviders()) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(name)
						&& (gpsEnable || !LocationManager.GPS_PROVIDER.equals(name))) {
					manager.requestLocationUpdates(name, minTime, minDistance, forward,
							Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			// No location permission: the first delivery reports the error code.
		}
	}

	private AMapLocation lastKnownLocation() {
		Location newest = null;
		try {
			for (String name : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(name);
				if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
					newest = fix;
				}
			}
		} catch (SecurityException e) {
			newest = null;
		}
		return newest != null ? new AMapLocation(newest)
				: new AMapLocation("lbs", AMapLocation.ERROR_NO_FIX);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = requests.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	public void destroy() {
		for (LocationListener forward : requests.values()) {
			manager.removeUpdates(forward);
		}
		requests.clear();
	}

	/** The same as destroy, under the other name that callers use. */
	public void destory() {
		destroy();
	}
}
