/*
 * Runs a phone-number and SMS-code login screen. Tapping the code link checks the number and
 * starts GetCode, which sends a "sendSMS" request and starts a one-second countdown; a timer
 * thread posts each tick to timeHandler, which updates the link on the UI thread. The login button
 * checks the number and code lengths, then LoginTask sends "loginUser" and branches on the first
 * JSON object of the reply. A customer or an employee role of 4, 1 or 2 saves the account and a
 * user_id in preferences and leaves the screen, with roles 4 and 2 also starting PointService;
 * onDestroy stops any running countdown.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.fragment.MyFragment;
import com.dorronor.ddlc.service.PointService;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * Silences lint's HandlerLeak check, raised by the anonymous Handler subclass held in timeHandler.
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private PreferenceUtil preUtil;
	private EditText loginAccountEdit, loginCodeEdit;
	private ProgressDialog loginDialog;
	private Button loginBtn;
	private ImageView loginBackBtn;
	private TextView getCodeText;
	/**
	 * Set by isGetPhoneCode on the UI thread before GetCode starts, then read by GetCode's worker
	 * thread.
	 */
	private String phoneStr = "";
	/**
	 * A new Timer is made by each GetCode run; it is cancelled by timeHandler when the countdown
	 * ends, or by onDestroy.
	 */
	private Timer timer;
	/**
	 * Reset to 60 per request, decremented by the timer thread and read by timeHandler on the UI
	 * thread.
	 */
	private int runTime = 60;// 验证码重发时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_view);
		init();
	}

	private void init() {
		preUtil = new PreferenceUtil(this);
		loginDialog = new ProgressDialog(this);
		loginDialog.setMessage("正在登录账号，请稍候・・・");
		loginAccountEdit = (EditText) findViewById(R.id.loginAccountEdit);
		loginCodeEdit = (EditText) findViewById(R.id.loginCodeEdit);
		loginBtn = (Button) findViewById(R.id.loginBtn);
		loginBackBtn = (ImageView) findViewById(R.id.loginBackBtn);
		loginBtn.setOnClickListener(this);
		loginBackBtn.setOnClickListener(this);
		getCodeText = (TextView) findViewById(R.id.getCodeText);
		getCodeText.setOnClickListener(this);
		loginAccountEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Erasing the whole number also clears the code field, so a code is not left
				// behind without its number.
				if (s != null && s.toString().length() == 0) {
					loginCodeEdit.setText("");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread, where
	 * views may be changed. Each tick decrements runTime before posting, so the first tick shows
	 * 59, the 60th shows 0 and the 61st finds -1, which restores the link.
	 */
	Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (runTime < 0) {
					timer.cancel();
					getCodeText.setText("重新获取验证码");
					getCodeText.setClickable(true);
					getCodeText.setTextColor(getResources().getColorStateList(
							R.color.message_top_color_selected));
				} else {
					getCodeText.setText("获取验证码(" + runTime + ")");
				}
			}
		}
	};

	/**
	 * Reads the trimmed number into phoneStr, then shakes the field or checks the network before
	 * starting GetCode.
	 */
	private void isGetPhoneCode() {
		phoneStr = loginAccountEdit.getText().toString().trim();
		// The trimmed number must have 11 characters, as the login button requires, and it is
		// the number that the code is sent to.
		if (phoneStr.length() == 0 || phoneStr.length() != 11) {
			// 手机号不正确，抖动一下
			Animation shake = AnimationUtils.loadAnimation(LoginActivity.this,
					R.anim.shake);
			loginAccountEdit.startAnimation(shake);
		} else {
			if (!WebUtil.isConnected(LoginActivity.this)) {
				PublicFunction.showMsg(LoginActivity.this, "请检查网络连接");
			} else {
				new GetCode().execute((Void) null);
			}
		}
	}

	// 获取验证码
	class GetCode extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The link is locked and the countdown starts before the request returns, so it stays
			// locked for the full countdown even if the send fails.
			getCodeText.setClickable(false);
			getCodeText.setTextColor(getResources().getColorStateList(
					R.color.buttom_menu_text_color));
			runTime = 60;
			timer = new Timer();
			// A delay of 0 and a period of 1000 ms give the first tick at once, then one per
			// second.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					runTime--;
					timeHandler.sendEmptyMessage(0);
				}
			}, 0, 1000);
		}

		@Override
		protected String doInBackground(Void... params) {
			// The payload is a "key:value" string, here the number captured in phoneStr.
			String resultStr = SocketUtil.getDataFromUrlString("sendSMS",
					"phone:" + phoneStr);
			return resultStr;
		}

		protected void onPostExecute(String result) {
			// 解析接口返回JSON字符串
			try {
				// A null reply or a reply of two characters or fewer, such as "[]", counts as a
				// network failure and is not parsed.
				if (result != null && result.length() > 2) {
					JSONArray json = new JSONArray(result);
					JSONObject jsonType = (JSONObject) json.get(0);
					if ("true".equals(jsonType.get("result").toString())) {
						PublicFunction
								.showMsg(LoginActivity.this, "亲，验证码已发送到手机，请注意查收!");
					} else {
						PublicFunction.showMsg(LoginActivity.this,
								"亲，验证码发送失败，请重新再试！");
					}
				} else {
					PublicFunction.showMsg(LoginActivity.this, "网络不给力！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PublicFunction.showMsg(LoginActivity.this, "亲，验证码发送失败，请重新再试！");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getCodeText:// 获取验证码
			isGetPhoneCode();
			break;
		case R.id.loginBtn:
			// 向服务器发送请求验证，登录
			// 检查手机号和验证码格式
			if (WebUtil.isConnected(LoginActivity.this)) {
				// Checks run in order: network, an 11-character number, then a 4-character code;
				// LoginTask starts only when all pass.
				if (loginAccountEdit.getText().toString().length() != 11) {
					Animation shake = AnimationUtils.loadAnimation(
							LoginActivity.this, R.anim.shake);
					loginAccountEdit.startAnimation(shake);
				} else {
					if (loginCodeEdit.getText().toString().length() != 4) {
						PublicFunction.showMsg(LoginActivity.this, "验证码格式不正确！");
					} else {
						new LoginTask().execute((Void) null);
					}
				}
			} else {
				PublicFunction.showMsg(LoginActivity.this, "网络不给力！");
			}

			break;
		case R.id.loginBackBtn:
			// Back returns RESULT_OK with the intent this activity was started with.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	// 登录
	class LoginTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loginDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The number and code are read from the fields when the worker thread runs, as
			// comma-separated "key:value" pairs.
			String dataString = "phone:"
					+ loginAccountEdit.getText().toString()
					+ ",validationCode:"
					+ loginCodeEdit.getText().toString();
			String resultStr = SocketUtil.getDataFromUrlString("loginUser",
					dataString);
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				if (result != null && result.length() > 2) {
					JSONArray json = null;
					json = new JSONArray(result);
					JSONObject jsonType = (JSONObject) json.get(0);
					// Keys are tested in order: "customer" first, then "result", then the
					// "employee" role value.
					if (jsonType.has("customer")) {// 判断客户
						if ("1".equals(jsonType.get("customer").toString())) {
							preUtil.savePreferenceStr(
									getString(R.string.user_accout),
									loginAccountEdit.getText().toString());
							preUtil.savePreferenceStr(
									getString(R.string.user_id), "0");
							// Sets MyFragment's static isLoginOk flag, after saving the account
							// with user_id "0", before closing.
							MyFragment.isLoginOk = true;
							finish();
						} else {
							PublicFunction.showMsg(LoginActivity.this,
									"登陆失败，请重新再试！");
						}
						// 判断银行员工
					} else if (jsonType.has("result")) {
						// The server's "result" text is shown unchanged as the message.
						PublicFunction.showMsg(LoginActivity.this, jsonType
								.getString("result").toString());
					} else if ("4".equals(jsonType.get("employee").toString())) {
						// Role "4" saves user_id "4", opens BankSellWokerActivity and starts
						// PointService.
						preUtil.savePreferenceStr(
								getString(R.string.user_accout),
								loginAccountEdit.getText().toString());
						preUtil.savePreferenceStr(getString(R.string.user_id),
								"4");
						Intent intent = new Intent(LoginActivity.this,
								BankSellWokerActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
						Intent locationService = new Intent(
								LoginActivity.this, PointService.class);
						LoginActivity.this.startService(locationService);
					} else if ("1".equals(jsonType.get("employee").toString())) {
						preUtil.savePreferenceStr(
								getString(R.string.user_accout),
								loginAccountEdit.getText().toString());
						preUtil.savePreferenceStr(getString(R.string.user_id),
								"1");
						Intent intent = new Intent(LoginActivity.this,
								BankLeaderActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
					} else if ("2".equals(jsonType.get("employee").toString())) {
						preUtil.savePreferenceStr(
								getString(R.string.user_accout),
								loginAccountEdit.getText().toString());
						preUtil.savePreferenceStr(getString(R.string.user_id),
								"2");
						Intent intent = new Intent(LoginActivity.this,
								CustomerManagerActivity.class);
						LoginActivity.this.startActivity(intent);
						LoginActivity.this.finish();
						Intent locationService = new Intent(
								LoginActivity.this, PointService.class);
						LoginActivity.this.startService(locationService);
					} else {
						PublicFunction.showMsg(LoginActivity.this, "登陆失败，请重新再试！");
					}
				} else {
					PublicFunction.showMsg(LoginActivity.this, "登陆失败，请重新再试！");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				PublicFunction.showMsg(LoginActivity.this, "登陆失败，请重新再试！");
			}
			// Runs after every branch, including the JSONException path, so the progress dialog
			// shown in onPreExecute is always dismissed.
			if (loginDialog != null) {
				loginDialog.cancel();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread from posting further ticks to timeHandler once the
		// activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
