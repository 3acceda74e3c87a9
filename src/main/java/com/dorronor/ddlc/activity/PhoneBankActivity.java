/*
 * Shows the phone-banking screen with a back button and a download image. Tapping the image opens
 * a fixed web address through a system app chooser. When the screen is opened with the
 * "hadRedPoint" extra set, or after a push whose marker is "5", SendReadToService reports
 * MyApplication.pushType5Id as read. When the server's "data" string is short, the task clears
 * pushType5 and broadcasts the noticeToPopu action so listeners can refresh their indicators.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about enabling JavaScript.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PhoneBankActivity extends BaseActivity implements View.OnClickListener {

	// TOP区域控件
	private ImageView topLeftImage;
	private TextView topTextView;
	private ImageView downloadImage;
	/**
	 * Stays false when the screen is opened without extras or without the "hadRedPoint" key.
	 */
	private boolean hadRedPoint = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebankactivity);

		// getExtras() can be null when the screen is started with no extras. The check avoids
		// reading from a missing bundle.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			hadRedPoint = bundle.getBoolean("hadRedPoint");
		}

		// TOP区域
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("手机银行");

		downloadImage = (ImageView) findViewById(R.id.downloadImage);
		downloadImage.setOnClickListener(this);
		
		// The push marker is cleared before the report starts, so it applies to this opening only.
		if (hadRedPoint
				|| "5".equals(MyApplication.clickByXgInfo)) {// 推送过来的信息
			MyApplication.clickByXgInfo = null;
			SendReadToService read = new SendReadToService();
			read.execute(MyApplication.pushType5Id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Returns the launching intent with RESULT_OK, the same as the back action on the
			// product detail screen.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.downloadImage:
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("https://wap.95559.com.cn/download/client/android_2g/jtyh2g.apk"));
			// Wrapping the view intent in a chooser with a null title lets the user pick which app
			// opens the address.
			it = Intent.createChooser(it, null);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	/**
	 * 向服务器发送已经阅读过,一条条清除
	 * 
	 *
	 */
	class SendReadToService extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The request is named "readPushMessage2List". It carries the device token and the
			// single push id given to execute.
			String result = SocketUtil.getDataFromUrlString(
					"readPushMessage2List",
					"deviceToken:" + MyApplication.getPhoneToken()
							+ ",pushID:" + params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String s = jsonObject.getString("data");
					// A "data" string shorter than 5 characters clears the phone-bank unread flag
					// and sends the noticeToPopu broadcast. A longer string leaves both unchanged,
					// and a missing key is caught and printed.
					if (s.length() < 5) {
						MyApplication.pushType5 = false;
						Intent intent = new Intent();
						intent.setAction(getString(R.string.noticeToPopu));
						sendBroadcast(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
