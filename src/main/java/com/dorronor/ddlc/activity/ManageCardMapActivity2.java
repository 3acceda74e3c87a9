/*
 * Shows a map screen for one contact described by the first element of a JSON array passed in the
 * "result" extra, shaped by the "flag" and "creditCard" string extras. onCreate fills the name,
 * message, phone and reservation-time views from that object and reads la/lo into lat and lot. It
 * then calls init(), which sets up the map and drops a marker at those coordinates. The activity
 * is both the map's LocationSource and an AMap location listener: activate starts periodic
 * updates, which onLocationChanged(AMapLocation) forwards to the map until deactivate clears the
 * listener. The phone and SMS icons act on whatever number ended up in phoneText.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.dorronor.ddlc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManageCardMapActivity2 extends BaseActivity implements
		View.OnClickListener, LocationSource, AMapLocationListener {
	private AMap aMap;
	private MapView mapView;
	private LatLng manageLaAndLo;
	private MarkerOptions markerOption1;
	private ImageView topLeftImage;
	private TextView topTextView;
	private ImageView smsImage;
	private ImageView phoneImage;
	private ImageView orderTimeImageView;// 预约时间

	private LinearLayout orderTimeLayout;// 预约layout

	private TextView messageText;// 信息
	private TextView addressOrName;
	private TextView phoneText;
	private TextView orderTimeText;

	/**
	 * Drives the single location request started in init and is released in onDestroy.
	 */
	private LocationManagerProxy mLocationManagerProxy;;
	/**
	 * lat and lot stay 0.0 when the JSON has no usable la/lo values, which setUpMap treats as no
	 * marker.
	 */
	double lat;
	double lot;
	/**
	 * Set only between activate and deactivate; onLocationChanged drops fixes while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	/**
	 * Created by activate and torn down by deactivate, so it is null whenever the map's location
	 * layer is inactive.
	 */
	private LocationManagerProxy mAMapLocationManager;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_map_view2);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("位置信息");
		topLeftImage.setOnClickListener(this);
		
		// 经纪人或者商户地址 或名字
		addressOrName = (TextView) findViewById(R.id.addressOrName);

		// 经纪人或者商户 信息
		messageText = (TextView) findViewById(R.id.messageText);

		// 经纪人或者商户 电话
		phoneText = (TextView) findViewById(R.id.phoneText);

		phoneImage = (ImageView) findViewById(R.id.phoneImage);
		phoneImage.setOnClickListener(this);
		smsImage = (ImageView) findViewById(R.id.smsImage);
		smsImage.setOnClickListener(this);

		orderTimeImageView = (ImageView) findViewById(R.id.orderTimeImageView);
		orderTimeLayout = (LinearLayout) findViewById(R.id.orderTimeLayout);
		orderTimeText = (TextView) findViewById(R.id.orderTimeText);

		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		String result = getIntent().getExtras().getString("result");
		String flagStr = getIntent().getExtras().getString("flag");
		String cardStr = getIntent().getExtras().getString("creditCard");

		// Only the first array element is read; an empty or absent result leaves every view at its
		// layout default and lat/lot at zero, so no marker is drawn.
		if (result != null && !"".equals(result)) {
			try {
				JSONArray array = new JSONArray(result);
				JSONObject jsonObject = new JSONObject(array.get(0).toString());

				// The reservation row stays hidden unless reserveTime is present and non-empty.
				if (jsonObject.has("reserveTime")
						&& !"".equals(jsonObject.getString("reserveTime"))) {
					orderTimeImageView.setVisibility(View.VISIBLE);
					orderTimeLayout.setVisibility(View.VISIBLE);
					orderTimeText.setText(jsonObject.getString("reserveTime"));
				}

				// manager takes precedence over employeeName, and the phone number comes from
				// managerPhone or acceptPhone to match the key used; getString throws if that
				// phone key is absent, which skips the rest of the parsing.
				if (jsonObject.has("manager")) {
					String addressOrNameStr = jsonObject.getString("manager");
					// A name containing the bank's name is shown whole, or replaced by the
					// card-centre title when creditCard is "true"; flag "true" picks the contact
					// prompt, any other value the in-progress text, and the SMS icon is hidden.
					if (addressOrNameStr.contains("交通银行")) {
						if ("true".equals(cardStr)) {
							addressOrName.setText("交通银行信用卡中心");
						} else {
							addressOrName.setText(addressOrNameStr);
						}
						if ("true".equals(flagStr)) {
							messageText.setText("离您最近，您需要联系吗？");
						} else
						{
							messageText.setText("正在受理中...");
						}
						smsImage.setVisibility(View.GONE);
					} else {
						// Keeps only the first character, if any, and appends 经理.
						addressOrName.setText(addressOrNameStr.substring(0, Math.min(1, addressOrNameStr.length()))
								+ "经理");
						if ("true".equals(flagStr)) {
							messageText.setText("离您最近，您需要联系Ta吗？");
						} else {
							messageText.setText("正在受理中...");
						}

					}
					phoneText.setText(jsonObject.getString("managerPhone")
							.toString());
				}

				else if (jsonObject.has("employeeName")) {
					String addressOrNameStr = jsonObject
							.getString("employeeName");
					if (addressOrNameStr.contains("交通银行")) {
						if ("true".equals(cardStr)) {
							addressOrName.setText("交通银行信用卡中心");
						} else {
							addressOrName.setText(addressOrNameStr);
						}
						if ("true".equals(flagStr)) {
							messageText.setText("离您最近，您需要联系吗？");
						} else
						{
							messageText.setText("正在受理中...");
						}

						smsImage.setVisibility(View.GONE);
					} else {
						// Same shortening as the manager branch: "Wang" becomes "W经理", and an
						// empty name gives just "经理".
						addressOrName.setText(addressOrNameStr.substring(0, Math.min(1, addressOrNameStr.length()))
								+ "经理");
						if ("true".equals(flagStr)) {
							messageText.setText("离您最近，您需要联系Ta吗？");
						} else {
							messageText.setText("正在受理中...");
						}
					}
					phoneText.setText(jsonObject.getString("acceptPhone")
							.toString());
				}

				// isWorkTime is read with getString, so a missing key throws JSONException and the
				// la/lo reads below are skipped; "n" only shows a notice and the map still loads.
				if ("n".equals(jsonObject.getString("isWorkTime"))) {
					new AlertDialog.Builder(this).setTitle("提示")
							.setMessage("亲，现在是休息时间，一上班我们就马上联系您！")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
										int which) {

								}
							}).show();
				}
				// An empty string leaves the coordinate at 0.0; for example la "31.2" with lo ""
				// keeps lot at 0, and setUpMap then skips the marker.
				if (jsonObject.getString("la").toString().length() > 0) {
					lat = Double.valueOf(jsonObject.getString("la").toString());
				}
				if (jsonObject.getString("lo").toString().length() > 0) {
					lot = Double.valueOf(jsonObject.getString("lo").toString());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// init runs even when parsing failed, so the map always appears, with a marker only if
		// both coordinates ended up positive.
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phoneImage:
			// Both phone actions do nothing when no number was parsed into phoneText.
			if (phoneText.getText().toString().length() > 0) {
				takephoneToShop(phoneText.getText().toString());
			}
			break;

		case R.id.topLeftImage:
			setResult(RESULT_OK, getIntent());
			finish();
			break;

		case R.id.smsImage:
			if (phoneText.getText().toString().length() > 0) {

				// The messaging app is targeted by MIME type, with the recipient pre-filled and an
				// empty body.
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				// 设置短信内容
				mIntent.putExtra("address", phoneText.getText().toString());
				mIntent.putExtra("sms_body", "");
				// 设置短信类型
				mIntent.setType("vnd.android-dir/mms-sms");
				startActivity(mIntent);
			}
			break;
		default:
			break;
		}

	}

	// 拨打电话
	private void takephoneToShop(final String phoneNumber) {
		// ACTION_CALL dials without further user input, so this dialog is the only confirmation
		// step; placing the call needs the CALL_PHONE permission.
		new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("是否拨打客户经理电话？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_CALL);
						intent.setData(Uri.parse("tel:" + phoneNumber));
						startActivity(intent);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

					}
				}).show();
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// The aMap null check makes this a one-time setup; interval -1 asks for a single network
		// ("lbs") fix with GPS off, delivered to onLocationChanged(AMapLocation).
		if (aMap == null) {
			mLocationManagerProxy = LocationManagerProxy.getInstance(this);
			// 间隔时间为-1，只定位一次
			mLocationManagerProxy.setGpsEnable(false);
			mLocationManagerProxy.requestLocationData(
					"lbs", -1, 10, this);
			aMap = mapView.getMap();
			setUpMap();
			if (aMap != null) {
				aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
			}

		}

	}

	/**
	 * 设置一些aMap的属性
	 */
	private void setUpMap() {
		// A transparent fill and zero-width stroke leave only the custom icon marking the user's
		// position.
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.my_location_image));
		myLocationStyle.strokeColor(Color.WHITE);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);

		// Registering this activity as the location source before enabling the layer is what lets
		// the map call activate and deactivate.
		aMap.setLocationSource(this);// 设置定位资源
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		// Both values must be positive, so missing coordinates, or ones south of the equator or
		// west of Greenwich, produce no marker.
		if (lot > 0 && lat > 0) {
			manageLaAndLo = new LatLng(lat, lot);
			markerOption1 = new MarkerOptions();
			markerOption1.position(manageLaAndLo);
			markerOption1.draggable(true);
			markerOption1.icon(BitmapDescriptorFactory
					.fromResource(R.drawable.manager_location_image));
			aMap.addMarker(markerOption1);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops the periodic updates and drops the map's listener while the screen is not visible.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Releases the single-shot proxy from init; the periodic one is handled by deactivate.
		mLocationManagerProxy.removeUpdates(this);  
        mLocationManagerProxy.destroy();   
	}

	/**
	 * Required by the listener interfaces; platform Location fixes are ignored, and only the
	 * AMapLocation overload forwards fixes to the map.
	 */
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

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes that are null, or that arrive after deactivate, are dropped.
		if (mListener != null && aLocation != null) {
			mListener.onLocationChanged(aLocation);
			if (aLocation.getAddress() != null) {
				"".equals(aLocation.getAddress());
			}
		}
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		// Reusing an existing manager keeps repeated activate calls from registering twice;
		// updates come every 2000 ms or 10 m through the "lbs" provider.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Nulling the field lets the next activate build a fresh manager.
		mAMapLocationManager = null;
	}

}
