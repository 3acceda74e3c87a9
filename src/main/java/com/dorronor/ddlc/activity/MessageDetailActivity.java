/*
 * Shows one message fetched from the server by the "id" extra and offers two follow-up actions
 * from its bottom bar. Network work runs in AsyncTask subclasses whose onPostExecute updates the
 * UI: GetDetail loads the message and SendReadToService reports it as read. ManualCheck and
 * GetData query the server and hand the raw JSON to ManageCardMapActivity2 through the "result",
 * "flag" and "creditCard" extras. Both of them share the ProgressDialog, showing it before the
 * request and cancelling it at the end of onPostExecute. Every request goes through
 * SocketUtil.getDataFromUrlString with a method name and a comma-separated "key:value" parameter
 * string.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.MessageBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener{

	private ImageView topLeftImage;
	private TextView topTextView;
	private TextView detailTitle;
	private TextView detailTime;
	private TextView detailContent;
	private LinearLayout loadingContainer;
	private MessageBean bean;
	private String idString;
	/**
	 * A non-null value, meaning the screen was opened with a push id, triggers the read report in
	 * init.
	 */
	private String pushId = null;
	private LinearLayout buttomLayout1 ;
	private LinearLayout buttomLayout2 ;
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_detail);
		
		init();
	}
	
	private void init(){
		dialog = new ProgressDialog(this);

		dialog.setMessage("拼命加载中，请稍候・・・");
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("消息详情");
		detailTitle = (TextView) findViewById(R.id.detailTitle);
		detailTime = (TextView) findViewById(R.id.detailTime);
		detailContent = (TextView) findViewById(R.id.detailContent);
		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
		buttomLayout1 = (LinearLayout) findViewById(R.id.buttomLayout1);
		buttomLayout2 = (LinearLayout) findViewById(R.id.buttomLayout2);
		buttomLayout1.setOnClickListener(this);
		buttomLayout2.setOnClickListener(this);
		
		// getExtras() is dereferenced directly, so the starting intent must carry extras.
		idString = getIntent().getExtras().getString("id");
		pushId = getIntent().getExtras().getString("pushId");
		// A missing id also leads to the network message, because both conditions share the else
		// branch.
		if(idString != null && !"".equals(idString) && WebUtil.isConnected(this)){
			new GetDetail().execute(idString);
		}else{
			PublicFunction.showMsg(this, "网络不给力！");
		}
		
		// Either a push id or the global click marker "3" sends the read report with pushType "3"
		// and this message's id; the marker is cleared first so it fires only once.
		if(pushId != null || "3".equals(MyApplication.clickByXgInfo)){
			MyApplication.clickByXgInfo = null;
			new SendReadToService().execute("3",idString);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
			
		case R.id.buttomLayout1:
			// An empty stored account opens the login screen; otherwise ManualCheck sends that
			// account as the phone parameter.
			String userAccount = new PreferenceUtil(this).getPreferenceStr(getString(R.string.user_accout));
			if("".equals(userAccount)){
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				new ManualCheck().execute((Void)null);
			}

			break;
			
		case R.id.buttomLayout2:
			moneyConsult();
			break;
			
		default:
			break;
		}
	}
	
	private void moneyConsult(){
		String loginId = new PreferenceUtil(this)
		.getPreferenceStr(getString(R.string.user_id));
		// Only a stored user id equal to "0" continues to the consultation request; any other
		// value opens the login screen.
		if (!"0".equals(loginId)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else {
			if(WebUtil.isConnected(this)){
				// GetData reads the coordinates from getUserBean() on a background thread, so it
				// must be non-null before the task starts.
				if(MyApplication.getUserBean()!=null){
					new GetData().execute((Void)null);

				}else{
					new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
								int which) {

						}
					}).show();
				}
			}else{
				PublicFunction.showMsg(this, "网络不给力！");
			}
		}
	}
	
	
	class GetDetail extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingContainer.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// The request parameter string is built as "id:" followed by the message id.
			String resultString = SocketUtil.getDataFromUrlString("messageInfoDetail", "id:"+params[0]);
			return resultString;
		}
		@Override
		protected void onPostExecute(String response) {
			// The spinner is hidden on both outcomes; a non-empty response that JsonUtil cannot
			// turn into a bean leaves the views blank with no message.
			loadingContainer.setVisibility(View.GONE);
			if(response != null && response.length()>0){
				bean = JsonUtil.getMessageDetail(response);
				if(bean != null){
					detailTitle.setText(bean.getMessageTitle());
					detailTime.setText(bean.getMessageDate());
					detailContent.setText(bean.getMessageContent());
				}
			}else{
				PublicFunction.showMsg(MessageDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
	
	
	class ManualCheck extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String phone = new PreferenceUtil(MessageDetailActivity.this).getPreferenceStr(getString(R.string.user_accout));
			String result = SocketUtil.getDataFromUrlString("checkAccepting", "phone:" + phone);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {

				try {

					JSONObject jsonObject = (JSONObject) new JSONArray(result).get(0);
					
					// Any non-empty employeeName opens the map with flag "false" and creditCard
					// "true", so that screen shows the in-progress text; an empty name opens
					// ManageCardActivity, and a missing key throws into the catch.
					if("交通银行".equals(jsonObject.getString("employeeName")) || !"".equals(jsonObject.getString("employeeName").toString())){
						
						Intent intent = new Intent(MessageDetailActivity.this, ManageCardMapActivity2.class);
						intent.putExtra("result", result);
						intent.putExtra("flag", "false");
						intent.putExtra("creditCard", "true");
						startActivity(intent);
						
					}else{
						Intent intent = new Intent(MessageDetailActivity.this, ManageCardActivity.class);
						 
						startActivity(intent);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PublicFunction.showMsg(MessageDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}

			// Runs after every branch, including a caught JSONException, so the dialog is closed
			// once the result is handled.
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			

		}
	}
	
	class GetData extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The show is skipped when the dialog is already up, for example while a ManualCheck
			// is still running.
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = SocketUtil
					.getDataFromUrlString("wantConsulting",
					"longitude:"+
					MyApplication.getUserBean().getUserLongitude() +
					",latitude:"+
					MyApplication.getUserBean().getUserLatitude());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {

				try {

					JSONObject jsonObject = (JSONObject) new JSONArray(result)
							.get(0);
					
					// A response without isWorkTime counts as a failure. "n" shows the hours
					// notice; any other value opens the map with flag "true" and no creditCard
					// extra, so the map shows the contact's own name rather than the card-centre
					// title.
					if(jsonObject.has("isWorkTime")){
						
						if ("n".equals(jsonObject.getString("isWorkTime"))) {
							new AlertDialog.Builder(MessageDetailActivity.this)
							.setTitle("提示")
							.setMessage("亲，现在是休息时间，" +
									"\n上班后再联系我们吧！" +
									"\n(上班时间：工作日08:30-12:00，14:00-17:30。)")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {

										}
									}).show();
						}
						else{
							Intent intent = new Intent(MessageDetailActivity.this, ManageCardMapActivity2.class);
							intent.putExtra("result", result);
							intent.putExtra("flag", "true");

							startActivity(intent);
							
						}
					}else{
						PublicFunction.showMsg(MessageDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
					}
					

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PublicFunction.showMsg(MessageDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}

			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
			}
			

		}
	}
	
	
	class SendReadToService extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			//deviceToken、pushType类型、 relateID
			String resultString = SocketUtil.getDataFromUrlString("readPushMessageByType", "deviceToken:"
					+MyApplication.getPhoneToken()+",pushType:"+params[0]+",relateID:"+params[1]);
			return resultString;
		}
		@Override
		protected void onPostExecute(String response) {
			if(response == null|| "".equals(response))
				return;
			try {
				JSONObject obj = new JSONObject(response);
				// A "data" value shorter than 8 characters clears MyApplication.pushType3; a
				// missing "data" key throws and is only logged.
				if(obj.getString("data").length()<8){
				MyApplication.pushType3=false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
}
