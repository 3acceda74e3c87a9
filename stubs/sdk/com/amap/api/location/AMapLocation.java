// Stand-in for the AMap location SDK: an Android fix with an error code, and an address made from
// its coordinates (no geocoding service here). A location with a non-zero code holds no fix.
package com.amap.api.location;

import android.location.Location;

import java.util.Locale;

public class AMapLocation extends Location {

	/** The code of a request that found no fix, or was refused the location permission. */
	static final int ERROR_NO_FIX = 1;

	private final AMapLocationException exception;

	AMapLocation(Location fix) {
		super(fix);
		exception = new AMapLocationException(0);
	}

	AMapLocation(String provider, int errorCode) {
		super(provider);
		exception = new AMapLocationException(errorCode);
	}

	public AMapLocationException getAMapException() {
		return exception;
	}

	public String getAddress() {
		if (exception.getErrorCode() != 0) {
			return null;
		}
		return String.format(Locale.US, "经度%.6f 纬度%.6f", getLongitude(), getLatitude());
	}
}
