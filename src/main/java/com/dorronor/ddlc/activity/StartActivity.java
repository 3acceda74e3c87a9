/*
 * Splash screen that loads the app configuration, starts a one-shot location request, records
 * which push notification opened the app, then opens a home screen chosen by the stored user id.
 * Online, getConfigData fetches the configuration; on success the reply is cached and parsed and
 * GetPushUnReadData runs before goHome, and on failure the cached file is used. Offline, the
 * cached file is parsed and goHome runs at once. analyzeConfigInfo can finish the activity, which
 * is why goHome checks isFinishing first.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.ConfigBean;
import com.dorronor.ddlc.object.UserBean;
import com.dorronor.ddlc.util.DDHttpClient;
import com.dorronor.ddlc.util.FileIOUtil;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sl.screencontrol.ScreenInput;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 启动界面
 * 
 */
@SuppressLint("HandlerLeak")
public class StartActivity extends BaseActivity implements AMapLocationListener {

	// 地图定位
	private LocationManagerProxy mLocationManagerProxy;
	private String userId;
	private ConfigBean configBean;
	private PreferenceUtil preUtil;
	private FileIOUtil fileUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		init();

		ScreenInput.addActivity(this);

	}

	private void init() {
		preUtil = new PreferenceUtil(this);
		userId = preUtil.getPreferenceStr(getString(R.string.user_id));
		fileUtil = new FileIOUtil(this);
		if (WebUtil.isConnected(this)) {
			getConfigData();
		} else {
			String configJsonStr = fileUtil.loadLocalFile(getString(R.string.app_config_file_name));
			analyzeConfigInfo(configJsonStr);
			goHome();
		}
		// The location request starts in both branches, after the configuration path has begun.
		initMap();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A non-null result carries the clicked notification's custom content. The first non-null
		// key in the order homepage, products, hotFriday, discount, points, phone sets
		// clickByXgInfo to "0" through "5", and three of them also copy their value to clickData;
		// "4" is the value ScoreRewardActivity checks. Malformed JSON or no matching key leaves
		// both values unchanged.
		XGPushClickedResult click = XGPushManager.onActivityStarted(this);
		if(click != null){
			String json = click.getCustomContent();
			try {
				JSONObject obj = new JSONObject(json);
				if(!obj.isNull("homepage")){
					MyApplication.clickByXgInfo="0";
				}else if(!obj.isNull("products")){
					MyApplication.clickByXgInfo="1";
					MyApplication.clickData=obj.getString("products");
				}else if(!obj.isNull("hotFriday")){
					MyApplication.clickByXgInfo="2";
					MyApplication.clickData=obj.getString("hotFriday");
				}else if(!obj.isNull("discount")){
					MyApplication.clickByXgInfo="3";
					MyApplication.clickData=obj.getString("discount");
				}else if(!obj.isNull("points")){
					MyApplication.clickByXgInfo="4";
				}else if(!obj.isNull("phone")){
					MyApplication.clickByXgInfo="5";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override  
    public void onPause() {  
        super.onPause();  
        // Paired with the onActivityStarted call in onResume.
        XGPushManager.onActivityStoped(this);  
    }
	private void goHome(){
		// Once finished (no config), the splash goes nowhere.
		if (isFinishing()) {
			return;
		}
		Intent intent = null;
		// The id read in init picks the screen: "4", "1" and "2" each open a role-specific
		// activity, and any other value, including an empty one, opens MainActivity.
		if("4".equals(userId)){
			intent = new Intent(this, BankSellWokerActivity.class);
		}else if("1".equals(userId)){
			intent = new Intent(this, BankLeaderActivity.class);
		}else if("2".equals(userId)){
			intent = new Intent(this, CustomerManagerActivity.class);
		}else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		finish();
	}

	private void getConfigData() {
		if (WebUtil.isConnected(this)) {
			String url = "http://api.example/config.php";
			DDHttpClient.get(url, null, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
					super.onFinish();

				}

				@Override
				public void onFailure(Throwable error) {
					super.onFailure(error);
					System.out.println();
					// As offline: the cached config, else a message and finish.
					analyzeConfigInfo(fileUtil.loadLocalFile(getString(R.string.app_config_file_name)));
					goHome();
				}

				@Override
				public void onSuccess(String response) {
					// Replies of five characters or fewer are not cached; the previously cached
					// file is parsed instead. The unread-push fetch runs only if still connected,
					// and that task then calls goHome itself.
					if (null != response && response.length() > 5) {
						fileUtil.saveFileToLocal(response, getString(R.string.app_config_file_name));
						analyzeConfigInfo(response);
					} else {
						String configJsonStr = fileUtil.loadLocalFile(getString(R.string.app_config_file_name));
						analyzeConfigInfo(configJsonStr);
					}
					if(WebUtil.isConnected(StartActivity.this)){
						new GetPushUnReadData().execute(new Void[]{null});
					}else{
						goHome();
					}
				}
			});
		} else {
			PublicFunction.showMsg(this, "网络不给力！");
		}
	}

	/**
	 * 解析配置文件
	 * 
	 * @param configJson
	 */
	private void analyzeConfigInfo(String configJson) {
		// Null or empty input shows a message and finishes. Any other input lets the caller go
		// home even when parsing yields no bean; the bean is stored only when non-null.
		if (null != configJson && configJson.length() > 0) {
			configBean = JsonUtil.getConfigData(configJson);
			if (null != configBean && !"".equals(configBean)) {
				MyApplication.setBean(configBean);
			}
		} else {
			PublicFunction.showMsg(this, "糟糕！暂时取不到数据哦，请稍候！");
			finish();
		}
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// 初始化AMapApi的定位对象
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		// 其中如果间隔时间为-1，则定位只定一次
		mLocationManagerProxy.requestLocationData("lbs", -1, 20, this);

	}

	// 高德地图定位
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
	public void onLocationChanged(AMapLocation amapLocation) {

		// Only a location with error code 0 is stored; longitude and latitude are turned into
		// strings and saved with the address as a UserBean on MyApplication.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			if ("".equals(amapLocation.getLongitude()) || "".equals(amapLocation.getLatitude())) {
				return;
			}
			UserBean user = new UserBean(amapLocation.getLongitude() + "", amapLocation.getLatitude() + "",
					amapLocation.getAddress());
			MyApplication.setUser(user);
		}

	}
	class GetPushUnReadData extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = SocketUtil.getDataFromUrlString("getUnreadPushMessage", "deviceToken:" + MyApplication.getPhoneToken());
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Every path below ends in goHome, including an empty reply and a JSON error. Pushes
			// are parsed only when the message equals the fixed success text and data is longer
			// than five characters.
			if(result == null || "".equals(result)){
				goHome(); 
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(result);
				if("查询成功".equals(jsonObject.getString("message"))){
					String data = jsonObject.getString("data");
					if(data.length() > 5){
						JsonUtil.getPushList(data);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			goHome();
		}
	}

}
