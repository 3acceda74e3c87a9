/*
 * Shows the user's referral QR code, point total and point rules, and shares a referral message
 * through the Weibo API or through ShareView. onCreate builds the Weibo share and auth objects,
 * wires the views in init and starts GetPointRuleInfo; when the screen was opened from a red point
 * or a push click tagged "4", it also reports that push as read through SendReadToService. Each
 * onResume reloads the point total on a worker thread, which posts a Message to mHandler so the
 * TextView is updated on the main thread. Weibo sharing runs from shareToWeiboMethod into SSO
 * authorization, through onActivityResult to AuthListener, which stores the token and posts a
 * status whose outcome mListener reports.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.AccessTokenKeeper;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.ShareView;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ScoreRewardActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Path and query prefix placed after the server host; the account from preferences is
	 * appended, and the resulting link is both encoded in the QR code in init and included in the
	 * Weibo status in AuthListener.
	 */
	public static final String STRURL="didi_qrcode/qrcode.html?recommendTel=";
	
	// UI
	private ImageView topLeftImage, mycode_image,duihuanImage;
	private TextView topTextView, scoreText;
	private LinearLayout lookScoreLayout;
	// 分享
	private TextView shareWeiboText, shareWeixinText, shareQQText;
	private EditText shareContentEdit;
	
	// 积分规则
	private TextView ruleText1,ruleText2;
	
	private PreferenceUtil preUtil;
	
	/**
	 * Read from the launching Intent's extras and kept false when there are none; together with
	 * clickByXgInfo it decides whether onCreate reports the push as read.
	 */
	private boolean hadRedPoint=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_reward_view);
		
		// getExtras returns null when the Intent carries no extras, so the check keeps hadRedPoint
		// at its default rather than failing.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			hadRedPoint=b.getBoolean("hadRedPoint");
		}

		// 分享 begin
					// 创建微博分享接口对象
					mWeiboShareAPI = WeiboShareSDK
							.createWeiboAPI(ScoreRewardActivity.this, CONSUMER_KEY);
					// Both objects must exist before any click reaches shareToWeiboMethod, which
					// calls into mWeiboShareAPI and hands mWeiboAuth to a new SsoHandler.
					mWeiboAuth = new WeiboAuth(ScoreRewardActivity.this, CONSUMER_KEY,
							REDIRECT_URL, SCOPE);
		// 分享 end

		init();
		// The rule texts load once per creation, while the point total reloads on every onResume.
		new GetPointRuleInfo().execute();
		
		if(hadRedPoint || "4".equals(MyApplication.clickByXgInfo)){
			// Clearing the flag before starting the task means a later creation of this screen
			// reports the push again only if hadRedPoint is set or a new click sets the flag back
			// to "4".
			MyApplication.clickByXgInfo=null;
			new SendReadToService().execute(MyApplication.pushType4Id);
		}
	}

	private void init() {

		// Must be created before the QR code below reads the account from it.
		preUtil = new PreferenceUtil(this);

		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);

		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("我要分享");

		lookScoreLayout = (LinearLayout) findViewById(R.id.lookScoreLayout);
		lookScoreLayout.setOnClickListener(this);

		// ///////////////////////////////分享///////////////////////////////////////
		shareWeiboText = (TextView) findViewById(R.id.shareWeiboText); // 分享到微博
		shareWeixinText = (TextView) findViewById(R.id.shareWeixinText); // 分享到微信
		shareQQText = (TextView) findViewById(R.id.shareQQText); // 分享到qq

		shareWeiboText.setOnClickListener(this);
		shareWeixinText.setOnClickListener(this);
		shareQQText.setOnClickListener(this);

		shareContentEdit = (EditText) findViewById(R.id.shareContentEdit); // 分享内容
		
		//规则
		ruleText1=(TextView)findViewById(R.id.ruleText1);
		ruleText2=(TextView)findViewById(R.id.ruleText2);

		// ///////////////////////////////我的积分///////////////////////////////////////
		mycode_image = (ImageView) findViewById(R.id.mycode_image);// 我的推荐二维码
		scoreText = (TextView) findViewById(R.id.scoreText);
		duihuanImage=(ImageView)findViewById(R.id.duihuanImage); //兑换
		duihuanImage.setOnClickListener(this);

		try {
			ShareView shareView = new ShareView(this);
			
			Bitmap bmp;
			
			bmp = shareView.Create2DCode("http://203.0.113.10/"+STRURL+preUtil.getPreferenceStr(getString(R.string.user_accout)));
			// A null bitmap, or either exception caught below, leaves the image view with whatever
			// the layout gives it.
			if (null != bmp) {
				mycode_image.setImageBitmap(bmp);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	// 从服务端获取数据
		public void getdatafromserver() {

			// The last argument makes the dialog cancelable, so the user can close it while the
			// thread runs; the thread also dismisses it after posting its result.
			final ProgressDialog dialog = ProgressDialog.show(ScoreRewardActivity.this, "",
					"正在加载，请稍等 …", true, true);

			Thread t = new Thread(new Runnable() {
				public void run() {

					PreferenceUtil preUtil = new PreferenceUtil(
							ScoreRewardActivity.this);
					String userPhone = preUtil
							.getPreferenceStr(getString(R.string.user_accout));
					// The request name is "myPoints" and its argument is formatted as "phone:"
					// followed by the stored account.
					String resultString = SocketUtil.getDataFromUrlString(
							"myPoints", "phone:"+userPhone);

					Message ms = new Message();

					// A null or empty reply becomes what=2, which makes mHandler show the no-data
					// message; any other reply travels as what=1 with the raw text under the
					// "result" key.
					if (resultString == null || resultString.equals("")
							|| resultString.length() == 0) {

						ms.what = 2;// 未从网络获取数据
					} else {

						Bundle bundle = new Bundle();
						bundle.putString("result", resultString);
						ms.setData(bundle);
						ms.what = 1;
					}

					// 发送消息 修改UI线程中的组件
					mHandler.sendMessage(ms);
					// 关闭提示
					dialog.dismiss();

				}
			});

			t.start();
		}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here rather than in onCreate re-reads the total each time the screen returns
		// to the foreground, for example after the gift or detail screens started from onClick
		// close.
		getdatafromserver();
	}

	/**
	 * Created as a field during construction on the main thread, so handleMessage runs there and
	 * may safely set scoreText from the worker thread's messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {

				try {

					JSONObject result = new JSONObject();

					// A reply of two characters or fewer, such as "[]", shows "0"; a longer one is
					// parsed as a JSON array and the first object's totalScore is shown. A
					// JSONException, for example a missing totalScore, leaves the previous text in
					// place.
					if (msg.getData().getString("result").length() > 2) {

						JSONArray jsonarr = new JSONArray(msg.getData()
								.getString("result"));
						result = (JSONObject) jsonarr.get(0);

						scoreText.setText(result.getString("totalScore")
								.toString());
					}else{
						scoreText.setText("0");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// 未从网络获取数据
				PublicFunction.showMsg(ScoreRewardActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
			}

		}

	};
	
	/**
	 * 点击时触发事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage: // 回退一步
			// Hands the launching Intent back as the result with RESULT_OK before closing.
			this.setResult(Activity.RESULT_OK, this.getIntent());
			this.finish();
			break;
			
		case R.id.duihuanImage://兑换
			Intent intent2 = new Intent(Intent.ACTION_VIEW);
			intent2.setClass(ScoreRewardActivity.this, GiftConvertActivity.class);
			startActivity(intent2);
			break;

		case R.id.lookScoreLayout: // 查看积分
			Intent intent = new Intent(ScoreRewardActivity.this,
					ScoreDetailActivity.class);
			startActivity(intent);
			break;
			
		
			//微博分享
		case R.id.shareWeiboText:
			shareToWeiboMethod();
			break;
			
		case R.id.shareWeixinText:
			ShareView shareView1 = new ShareView(this);
			// The typed text is passed on and the field is cleared; the two ShareView buttons
			// differ only in the boolean given to sendToWeixinMethod.
			shareView1.sendToWeixinMethod(false,shareContentEdit.getText().toString());
			shareContentEdit.setText("");
			break;

		case R.id.shareQQText:
			ShareView shareView2 = new ShareView(this);
			shareView2.sendToWeixinMethod(true,shareContentEdit.getText().toString());
			shareContentEdit.setText("");
			break;


		default:
			break;
		}
	}

	// 分享 begin

	/** 微博认证授权回调类。 1. SSO授权时，需要在onActivityResult中调用mSsoHandler
	 * .authorizeCallBack 后， 该回调才会被执行。 2. 非SSO授权时，当授权结束后，该回调就会被执行。
	 * 当授权成功后，请保存该accessToken。
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a token that parses and reports a valid session is saved through
			// AccessTokenKeeper and used to post; the status joins fixed text, the typed text and
			// the same referral link as the QR code. The edit text is not cleared on this path.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(ScoreRewardActivity.this,
						mAccessToken);

				WeiboParameters params = new WeiboParameters();
				params.put("access_token", mAccessToken.getToken());
				params.put(
						"status",
						"快嘀理财，服务到家 【示例银行】" + shareContentEdit.getText().toString() +
						"  【http://203.0.113.10/"+STRURL+preUtil.getPreferenceStr(getString(R.string.user_accout))+"】");
				AsyncWeiboRunner.requestAsync(
						"https://api.weibo.com/2/statuses/update.json", params,
						"POST", mListener);

			} else {
				// 当您注册的应用程序签名不正确时，就会收到 Code，请确保签名正确
				String code = values.getString("code");
				String message = "授权失败";
				// The "code" value, when present, is appended to the failure toast so it can be
				// seen on the device.
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(ScoreRewardActivity.this, message, Toast.LENGTH_LONG)
						.show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(ScoreRewardActivity.this, "取消授权", Toast.LENGTH_LONG).show();

		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(ScoreRewardActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * 微博请求异步回调接口
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {

			// The message is posted through runOnUiThread so it is shown on the main thread
			// whatever thread AsyncWeiboRunner calls back on.
			ScoreRewardActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PublicFunction.showMsg(ScoreRewardActivity.this,"分享成功");
				}
			});

		}

		@Override
		public void onWeiboException(WeiboException e) {
			
			ScoreRewardActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Every posting error shows this same fixed text; the exception's details are
					// not shown.
					PublicFunction.showMsg(ScoreRewardActivity.this,"新浪分享功能正在被审核中，他们很磨蹭的有木有？");
				}
			});
			
		}

	};

	/** 微博微博分享接口实例 */
	private IWeiboShareAPI mWeiboShareAPI;

	/**
	 * These three constants are passed to the share API and WeiboAuth in onCreate.
	 */
	private static final String CONSUMER_KEY = "YOUR_WEIBO_APP_KEY";// 替换为开发者的appkey
	private static final String REDIRECT_URL = "http://www.sina.com";
	/**
	 * 微博开放平台所需要的授权信息。
	 */
	private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	// ~~~~~~~~~~~~~~~~~~~微博分享所用参数~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~

	/**
	 * 分享自定义内容到新浪微薄
	 */
	public void shareToWeiboMethod() {
		// 检查微博客户端环境是否正常，如果未安装微博，弹出对话框询问用户下载微博客户端
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		// 将应用注册到微博客户端
		mWeiboShareAPI.registerApp();

		// registerApp runs whether or not the client is installed. Without the client only a
		// download listener is registered and no authorization starts; with it, a new SsoHandler
		// is built on each click and its result reaches AuthListener through onActivityResult.
		if (!isInstalledWeibo) {
			mWeiboShareAPI
					.registerWeiboDownloadListener(new IWeiboDownloadListener() {
						@Override
						public void onCancel() {
							PublicFunction.showMsg(ScoreRewardActivity.this,"取消下载");
						}
					});

		} else {
			/**
			 * 这里通过WeiboAuth的authorize接口进行授权。
			 * 如果不使用SSO可以传入一个WeiboAuthListener的實现者，这样操作结果会在回调函数中返回
			 * ，如果使用SSO，操作结果会在SsoHandler中回调，同时在该Activity中重写onActivityResult
			 * ，在里面调用SsoHandler的authorizeCallback函数。
			 */
			mSsoHandler = new SsoHandler(ScoreRewardActivity.this, mWeiboAuth);

			// 发起授权请求，完成后将在ssoAuthListener中回调

			mSsoHandler.authorize(new AuthListener());
		}
	}

	/** 微博认证授权类 */
	private WeiboAuth mWeiboAuth;

	/** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
	private SsoHandler mSsoHandler;

	/**
	 * Set only in AuthListener.onComplete and replaced on each authorization.
	 */
	private Oauth2AccessToken mAccessToken;

	// 分享 end

	class GetPointRuleInfo extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Requests "points_rule" with an empty argument; the reply is handled on the main
			// thread in onPostExecute.
			String resultString = SocketUtil.getDataFromUrlString("points_rule", "");
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			// A null or empty reply shows the no-data message. Otherwise the first array element
			// is read, and each rule text is set only when its key is present, so a missing key
			// keeps the layout's text.
			if (response == null || response.length() <= 0) {
				//网络不稳定，未取到数据
				PublicFunction.showMsg(ScoreRewardActivity.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			} else {
				try {
					JSONArray jsonarr=new JSONArray(response);
					JSONObject response2 = (JSONObject) jsonarr.get(0);
					
					if(response2.has("invatation_desc")){
						ruleText1.setText(response2.getString("invatation_desc"));
					}
					
					if(response2.has("financing_desc")){
						ruleText2.setText(response2.getString("financing_desc"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	class SendReadToService extends AsyncTask<String, Void,String> {
		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// The push id comes from params[0], which onCreate supplies as
			// MyApplication.pushType4Id; the argument is "deviceToken:" plus the token, then
			// ",pushID:" plus the id.
			String result = SocketUtil.getDataFromUrlString("readPushMessage2List", "deviceToken:" + MyApplication.getPhoneToken()+",pushID:"+params[0]);
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result == null || "".equals(result))return;
			try {
				JSONObject response = new JSONObject(result);
				String data = response.getString("data");
				// A data value shorter than five characters clears pushType4 and broadcasts the
				// noticeToPopu action; a longer value changes nothing, and a missing "data" key
				// ends in the catch with no change.
				if(data.length() < 5){
					MyApplication.pushType4=false;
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
