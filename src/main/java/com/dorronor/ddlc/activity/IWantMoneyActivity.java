/*
 * Screen where a user asks to be contacted about wealth management by sending a name, a phone
 * number and a stored location to the server, optionally tied to a chosen branch and staff member.
 * Choosing the second radio option reveals the branch and staff pickers; each list is fetched once
 * by an AsyncTask, cached in a field, and posted to mHandler, which fills a wheel inside a bottom
 * popup. The popup's confirm button writes the choice back into the form, and isClick tells every
 * popup callback whether the bank list or the staff list is on screen. Submitting builds a
 * comma-separated key:value string, sends it in the background, and on a reply holding isWorkTime
 * opens the map screen with the raw reply.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.BankListBean;
import com.dorronor.ddlc.object.ManagerListBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.OnWheelChangedListener;
import com.dorronor.ddlc.view.StrericWheelAdapter;
import com.dorronor.ddlc.view.WheelView;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

@SuppressLint("HandlerLeak") 
public class IWantMoneyActivity extends BaseActivity implements View.OnClickListener {
	private ImageView topLeftImage;
	private TextView topTextView;
	private EditText cardNameEdit;
	private EditText cardPhoneEdit;
	private RadioGroup chooseGroup;
	private LinearLayout needHiddenLayout1;
	private RelativeLayout chooseBankLayout;
	private FrameLayout chooseManagerLayout;
	private RelativeLayout choosePersonLayout;
	private TextView writeBankText;
	private TextView writeManagerText;
	private ProgressDialog loadingDialog;
	private Button submitBtn;
	private String userPhone;
	private PreferenceUtil preUtil;
	private PopupWindow mPopupWindowDialog;
	private ImageView cancelImage;
	private ImageView okImage;
	private TextView chooseText;
	private RelativeLayout allLayout;
	private RadioButton radioButton2;

	/**
	 * Popup content inflated once in init and reused by every popup instance, so all wheel and
	 * button lookups go through it.
	 */
	private View view;
	private LayoutInflater mInflater;
	String serviceType;
	/**
	 * Bank name last confirmed in the popup; it preselects the wheel and locates the bank whose id
	 * the staff request sends.
	 */
	private String showingType;
	/**
	 * Staff entry last confirmed; it preselects the staff wheel and picks the employee phone at
	 * submit time.
	 */
	private String showingType2;
	/**
	 * True while the bank popup is in use and false for the staff popup; the wheel and confirm
	 * handlers branch on it.
	 */
	private boolean isClick = true;
	private String[] bankListString = null;
	private List<BankListBean> bankList = new ArrayList<BankListBean>();
	private List<ManagerListBean> managerList = new ArrayList<ManagerListBean>();
	private String[] managerListString = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wantmoney_view);
		init();
	}

	private void init() {
		loadingDialog = new ProgressDialog(this);
		preUtil = new PreferenceUtil(this);
		// The stored account is put into the phone field at the end of init, so the user normally
		// only types a name.
		userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));

		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("我要理财");
		cardNameEdit = (EditText) findViewById(R.id.cardNameEdit);
		cardPhoneEdit = (EditText) findViewById(R.id.cardPhoneEdit);
		chooseGroup = (RadioGroup) findViewById(R.id.chooseGroup);
		radioButton2 = (RadioButton) findViewById(R.id.radioButton2);
		needHiddenLayout1 = (LinearLayout) findViewById(R.id.needHiddenLayout1);
		chooseBankLayout = (RelativeLayout) findViewById(R.id.chooseBankLayout);
		chooseManagerLayout = (FrameLayout) findViewById(R.id.chooseManagerLayout);
		choosePersonLayout = (RelativeLayout) findViewById(R.id.choosePersonLayout);

		chooseBankLayout.setOnClickListener(this);
		choosePersonLayout.setOnClickListener(this);
		writeBankText = (TextView) findViewById(R.id.writeBankText);
		writeManagerText = (TextView) findViewById(R.id.writeManagerText);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(this);

		// 选中第二项时显示支行和人员选择
		chooseGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioButton2.getId()) {
							needHiddenLayout1.setVisibility(View.GONE);
							chooseBankLayout.setVisibility(View.VISIBLE);
							chooseManagerLayout.setVisibility(View.VISIBLE);
						} else {
							needHiddenLayout1.setVisibility(View.VISIBLE);
							chooseBankLayout.setVisibility(View.GONE);
							chooseManagerLayout.setVisibility(View.GONE);
						}
					}
				});

		cardPhoneEdit.setText(userPhone);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent because it becomes the content of a PopupWindow, not part of
		// the activity layout.
		view = mInflater.inflate(R.layout.choose_dialog2, null);
	}

	/**
	 * 提交数据到服务器
	 */
	private void submitToServer() {
		// Pickers are visible only while the second radio option is checked, so this visibility
		// tells which form the user filled in.
		if (chooseBankLayout.getVisibility() == View.VISIBLE) {
			if (cardNameEdit.getText().toString().length() > 0
					&& cardPhoneEdit.getText().toString().length() > 0
					&& writeBankText.getText().toString().length() > 0
					&& writeManagerText.getText().toString().length() > 0) {
				// Disabled before the request starts so a second tap cannot send twice;
				// UpdataToServer's onPostExecute re-enables it.
				submitBtn.setClickable(false);
				submitBtn.setBackgroundResource(R.drawable.submit_limit);
				// Example: phone 139..., name N, no staff gives
				// phone:139...,name:N,useraddress:...,latitude:...,longitude:...,tjPhone: with the
				// staff branch adding employeePhone:. The staff phone comes from the entry whose
				// label equals showingType2, or entry 0 when none matches.
				String contentStr = "phone:" + cardPhoneEdit.getText().toString()
						+ ",name:" + PublicFunction.paramValue(cardNameEdit.getText().toString()) + ",useraddress:"
						+ MyApplication.getUserBean().getUserAddress() + ",latitude:"
						+ MyApplication.getUserBean().getUserLatitude() + ",longitude:"
						+ MyApplication.getUserBean().getUserLongitude() + ",tjPhone:"
						+ "," + "employeePhone:"
						+ managerList.get(
								getIndextFromTime(managerListString,showingType2))
								.getManagerPhone();
				new UpdataToServer().execute(contentStr);
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this, "亲，资料要填写完整哦！");
			}
		} else {
			if (cardNameEdit.getText().toString().length() > 0
					&& cardPhoneEdit.getText().toString().length() > 0) {
				submitBtn.setClickable(false);
				submitBtn.setBackgroundResource(R.drawable.submit_limit);
				String contentStr = "phone:" + cardPhoneEdit.getText().toString()
						+ ",name:" + PublicFunction.paramValue(cardNameEdit.getText().toString()) + ",useraddress:"
						+ MyApplication.getUserBean().getUserAddress() + ",latitude:"
						+ MyApplication.getUserBean().getUserLatitude() + ",longitude:"
						+ MyApplication.getUserBean().getUserLongitude() + ",tjPhone:"
						;
				new UpdataToServer().execute(contentStr);
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this, "亲，资料要填写完整哦！");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:// 提交
			if (WebUtil.isConnected(this)) {
				// getUserBean supplies the address and coordinates for the request. When it is null,
				// a dialog asks the user to turn on location instead of submitting.
				if (MyApplication.getUserBean() != null) {
					submitToServer();
				} else {
					new AlertDialog.Builder(this)
							.setTitle("提示")
							.setMessage("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this, "网络不给力！");
			}

			break;

		case R.id.topLeftImage:
			// Returns the launching intent unchanged with RESULT_OK before closing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;

		case R.id.chooseBankLayout:// 选择银行
			// A new bank invalidates the staff list, so the cached staff and the shown staff name
			// are dropped here and fetched again for the next bank.
			isClick = true;
			// 置空人员信息列表
			if (managerList != null) {
				managerList.clear();
			}
			writeManagerText.setText("");
			// Banks are fetched only once; later taps reuse the cached list and go straight to the
			// handler.
			if (bankList == null || bankList.size() <= 0) {
				new GetBankData().execute((Void) null);
			} else {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
			break;

		case R.id.choosePersonLayout:// 选择人员
			// Staff mode is set before the bank check, so the flag changes even when the method
			// stops early.
			isClick = false;
			if (writeBankText.getText().toString().length() == 0) {
				PublicFunction.showMsg(IWantMoneyActivity.this, "亲，请先选择支行！");
				break;
			}
			if (managerList == null || managerList.size() <= 0) {
				// Reset so the freshly fetched list opens at its first entry rather than at a name
				// from another bank.
				showingType2=null;
				new GetManagerData().execute((Void) null);
			} else {
				Message message2 = new Message();
				message2.what = 2;
				mHandler.sendMessage(message2);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs on the main thread; what 1 shows the bank list and what 2 the staff list, each message
	 * coming from a click on cached data or from a finished fetch.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 加载银行
				// Labels are rebuilt from the current list so the wheel and the index lookups
				// share one array.
				bankListString = PublicFunction.getBankNamesList(bankList);
				initWheel(R.id.typeNameText, bankListString,
						showingType);
				// A new PopupWindow is built around the shared view on every message before it is
				// shown.
				setPopupWindowDialog();
				if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
					// Both popups anchor to the bank row's window and appear at the bottom,
					// centred horizontally.
					mPopupWindowDialog.showAtLocation(chooseBankLayout,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			} else if (msg.what == 2) {// 加载人员
				managerListString = PublicFunction.getManagerList(managerList);
				initWheel(R.id.typeNameText, managerListString,
						showingType2);
				setPopupWindowDialog();
				if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.showAtLocation(chooseBankLayout,
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the activity as started to the push library; onPause reports the matching stop.
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	protected void setPopupWindowDialog() {
		cancelImage = (ImageView) view.findViewById(R.id.cancelImage);
		okImage = (ImageView) view.findViewById(R.id.okImage);
		chooseText = (TextView) view.findViewById(R.id.chooseText);
		allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);
		mPopupWindowDialog = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Focusable plus outside-touchable with a non-null background lets a tap outside the
		// popup, or the back key, dismiss it.
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setAnimationStyle(R.style.choose_show_and_hide2);
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		clickBtn();
	}

	// 获得当前值
	private String getWheelValue(int id) {
		return getWheel(id).getCurrentItemValue();
	}

	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	/**
	 * Wheel starts on the entry equal to chooseStr, or on entry 0 when chooseStr is null or
	 * absent, and does not wrap.
	 */
	private void initWheel(int id, String[] strContents, String chooseStr) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(getIndextFromTime(strContents,chooseStr));
		wheel.setCyclic(false);// 不可循环滚动
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		// Each scroll copies the label at the new index into the popup header, taking it from the
		// bank or staff array according to isClick.
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (isClick) {
					chooseText.setText(bankListString[newValue]);
				} else {
					chooseText.setText(managerListString[newValue]);
				}
			}
		});
	}

	/**
	 * Linear search returning the first equal entry. Example: {"A","B"} with "B" gives 1; with
	 * "C", with null, or with an empty array it gives 0.
	 */
	private int getIndextFromTime(String[] strContents, String chooseStr) {
		for (int i = 0; i < strContents.length; i++) {
			if (strContents[i].equals(chooseStr)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 弹窗中确定、取消及背景的点击事件
	 */
	protected void clickBtn() {
		// Confirm reads the wheel's current value instead of the header text, so it works even if
		// the wheel was never scrolled.
		okImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String chooseType = getWheelValue(R.id.typeNameText);
				if (isClick) {
					showingType = chooseType;
					writeBankText.setText(chooseType);
					// A confirmed bank clears the shown staff name, matching the cache reset made
					// when the bank row is tapped.
					writeManagerText.setText("");
					mPopupWindowDialog.dismiss();
				} else {
					// The choice is stored before the check, so an entry containing 离线 is
					// remembered but neither shown nor closes the popup.
					showingType2 = chooseType;
					if (!showingType2.contains("离线")) {
						writeManagerText.setText(showingType2);
						mPopupWindowDialog.dismiss();
					}
				}
			}
		});

		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});

		// Tapping the popup's root layout also closes it, like the cancel image.
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	class GetBankData extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog != null) {
				loadingDialog.setMessage("拼命加载中，请稍候・・・");
				loadingDialog.show();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			// Bank names are requested by action name with an empty parameter string.
			String result=SocketUtil.getDataFromUrlString("getBanksName","");
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			loadingDialog.cancel();
			// Null, empty or unparsable replies all end in the same toast and no popup.
			if (result != null && !"".equals(result)) {
				// The parsed list replaces the cached one and is reused by later bank taps without
				// another request.
				bankList = JsonUtil.getBankList(result);
				if(bankList!=null&&bankList.size()>0){
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}else{
					PublicFunction.showMsg(IWantMoneyActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}

	class GetManagerData extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (loadingDialog != null) {
				loadingDialog.setMessage("拼命加载中，请稍候・・・");
				loadingDialog.show();
			}
		}
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread and reads bankListString and showingType, which the bank
			// popup set before this task can start.
			String result=SocketUtil.getDataFromUrlString("getTheBankEmployee",
					"id:"+bankList.get(getIndextFromTime(bankListString,showingType)).getBankId());
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			loadingDialog.cancel();
			if (result != null && !"".equals(result)) {
				// The staff list replaces the cache that the bank row cleared; later staff taps
				// reuse it until another bank is chosen.
				managerList=JsonUtil.getManagerList(result);
				if(managerList!=null&&managerList.size()>0){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					PublicFunction.showMsg(IWantMoneyActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
	
	/**
	 * 异步更新到服务
	 */
	class UpdataToServer extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			// The whole key:value string built in submitToServer goes as the single parameter of
			// the SecDoMoney action.
			String resultString = SocketUtil.getDataFromUrlString("SecDoMoney", arg0[0]);
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			if (loadingDialog != null) {
				loadingDialog.setMessage("拼命加载中，请稍候...");
				loadingDialog.show();
			}
		}

		@Override
		protected void onPostExecute(String result) {
			loadingDialog.cancel();
			// Whatever the reply, the form can be sent again.
			submitBtn.setClickable(true);
			submitBtn.setBackgroundResource(R.drawable.submit_selected);
			if (result != null && !"".equals(result)) {
				try {
					// The reply must be a JSON array whose first object has isWorkTime; an empty
					// array or non-JSON text throws JSONException and ends in the error toast.
					JSONArray all=new JSONArray(result);
					JSONObject obj0=(JSONObject)all.get(0);
					if(obj0.has("isWorkTime")){
						Intent intent=new Intent(IWantMoneyActivity.this,ManageCardMapActivity2.class);
						// The raw reply goes on unparsed, with flag as the string "false", and
						// this screen finishes so Back does not return to the form.
						intent.putExtra("result", result);
						intent.putExtra("flag", "false");
						startActivity(intent);
						finish();
					}else{
						PublicFunction.showMsg(IWantMoneyActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(IWantMoneyActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				PublicFunction.showMsg(IWantMoneyActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
}
