/*
 * Runs as an unbound background service that registers for AMap location updates on create and
 * unregisters on destroy. Each usable fix becomes a "phone:..,latitude:..,longitude:.." string,
 * with the phone read from preferences under the user_accout key, and is sent to the workerPoint
 * call.
 */
package com.dorronor.ddlc.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.SocketUtil;

/**
 * 定位服务：员工登录后持续向服务端上报当前位置
 */
public class PointService extends Service implements AMapLocationListener {

	private LocationManagerProxy mLocationManagerProxy;

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 每分钟或移动20米定位一次
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 20, this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means no client can bind; the service only runs when started.
		return null;
	}

	@Override
	public void onDestroy() {
		mLocationManagerProxy.removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A null fix or a non-zero AMap error code is dropped, so only fixes with error code 0 are
		// reported.
		if (amapLocation == null || amapLocation.getAMapException().getErrorCode() != 0) {
			return;
		}
		// getPreferenceStr returns "" when no account was saved, so the report then carries an
		// empty phone.
		String phone = new PreferenceUtil(this).getPreferenceStr(getString(R.string.user_accout));
		final String content = "phone:" + phone + ",latitude:" + amapLocation.getLatitude()
				+ ",longitude:" + amapLocation.getLongitude();
		// A fresh thread per fix keeps the network call out of this callback, and its result is
		// discarded.
		new Thread() {
			@Override
			public void run() {
				SocketUtil.getDataFromUrlString("workerPoint", content);
			}
		}.start();
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

}
