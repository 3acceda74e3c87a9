/*
 * Shows one customer business record and lets a bank manager move it through contact, visit, stop
 * and complete steps, then submit it; the "flag" extra picks a wealth ("money"), reserved-quota
 * ("orderLine") or card layout. onCreate binds the views and wires the listeners, then starts a
 * background load whose reply reaches mHandler, which fills the form and decides which step
 * buttons are enabled. Step taps and the submit path append ",key:value" pairs to the shared
 * content string. Submit checks the ID number against the chosen sex in dealCodeIsTrue, uploads
 * content on a worker thread with updataToserver or updataToserver1, and mHandler1 then either
 * locks the form or reloads it.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.IDcard;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.ChooseTimePopuView;
import com.dorronor.ddlc.view.OnWheelChangedListener;
import com.dorronor.ddlc.view.StrericWheelAdapter;
import com.dorronor.ddlc.view.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("CutPasteId")
public class BankWorkerWorkActivity extends BaseActivity implements
		OnClickListener {
	private TextView topTextView;
	private ImageView topLeftImage;
	/**
	 * Record id taken from the intent extras; every load request and every upload string begins
	 * with "id:" followed by this value.
	 */
	private String id;
	Button worker_submit;// 提交按钮
	ImageView telphoneImageView;// 电话按钮布局
	TextView worker_cphone;// 手机显示框
	ImageView worker_cphone_sms;// 短信图标布局
	TextView worker_caddress;// 地址
	EditText worker_caddress_detail;// 详细地址
	EditText worker_ccodenum;// 身份证号
	EditText worker_cname;// 姓名
	
	TextView worker_ccardtype;// 社保卡归属
	EditText worker_yytime;
	ImageView yy_Line;
	LinearLayout bankerwokerworklayout;//版面

	Button contactButton;// 已联系按钮
	Button endButton;// 停止按钮
	Button doorOfButton;//上门按钮
	Button completeButton;// 已完成按钮

	TextView contactTimeText;// 联系时间
	TextView applyTimeText;// 申请时间
	TextView acceptTimeText;// 受理时间
	TextView endTimeText;//终止时间

	TextView completeTimeText;// 完成时间

	TextView applyStatusText;// 申请状态
	TextView acceptStatusText;// 受理状态
	TextView contactStatusText;// 联系状态
	TextView endStatusText;  //终止状态
	TextView completeStatusText; // 完成状态

	TextView pdNum;
	TextView yyNum;

	ImageView edit;// 写详细地址
	ImageView applyDotImage;// 申请图片
	ImageView acceptDotImage;// 受理图片
	ImageView contactDotImage;// 联系图片
	ImageView endDotImage;// 终止图片
	ImageView completeDotImage;// 完成图片

	/**
	 * onCreate cuts this to its first character, and the SMS text uses that character; null or
	 * one-character values are kept as they are.
	 */
	private String managerName;// 从上一页存来的信息，经理姓名
	EditText work_result;// 受理结果

	LinearLayout worker_lay; // 提交按钮layout
	LinearLayout workerlayout; // 第一个控件layout
	LinearLayout workerlayout2;// 第"受理结果"layout
	LinearLayout orderTimeLayout;// 第"预约时间"父布局

	/**
	 * Set only by the stop button. Submit then requires a non-empty reason, and mHandler1 uses it
	 * to choose the widest lock-down after a successful upload.
	 */
	boolean isTerminated = false;// 是否终止
	/**
	 * Set only by the complete button; mHandler1 then locks the form after a successful upload,
	 * leaving the stop and visit buttons as they are.
	 */
	boolean isFinish = false;// 是否已完成
	/**
	 * Set by the reservation-time pencil and cleared once the time has been appended;
	 * updataToserver1 never reads it.
	 */
	boolean submitOrderTime = false;// 是否要提交预约时间
	/**
	 * Set by the address pencil. Each upload method checks it, rejects an empty detail address,
	 * and clears it after appending.
	 */
	boolean submitAddress = false;// 是否要提交详细地址
	ImageView writeOrderTimeImage; //输入预约时间图片
	
	
	/**
	 * Pairs are only ever appended here, never removed, until the next successful load in mHandler
	 * rebuilds the string from the id alone.
	 */
	String content;//所有要上传的内容

	/**
	 * Holds the "flag" extra. "money" and "orderLine" are matched by name, "nowCard" also hides
	 * the reservation row, and any other value takes the card layout.
	 */
	String type = null;// 判断是办卡，理财，预约额度

	// 选择时间
	private RelativeLayout dueToLayout;
	private RelativeLayout sexLayout;
	/**
	 * Choices shown on the sex wheel; index 0 is also the default that the OK button writes when
	 * nothing has been picked yet.
	 */
	private String[] sexType = { "男","女"};
	// ===============预约额度布局
	private TextView productName;// 产品名称
	private TextView orderLineCount;// 预约额度
	LinearLayout orderLineLayout; // 预约额度布局线
	// ==========办卡时的上门布局===============
	LinearLayout doorOfLayout;
	LinearLayout worker_4_layout;// 上门布局
	ImageView doorOfImage;//上门图片
	private PopupWindow mPopupWindowDialog; // 弹出下来窗口
	private View view;
	private LayoutInflater mInflater;
	private ImageView okImage;// 选择确定
	private ImageView cancelImage;// 选择取消
	private TextView chooseText;
	private RelativeLayout allLayout;
	// ==========选择变量================
	private String showingType;
	private TextView chooseSexText;
	private TextView chooseDateText;
	private ChooseTimePopuView timePopuView;
	private EditText professionalEdit;
	LinearLayout liner_worker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankworkerworkactivity);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The back arrow hands the launching intent back to the caller with RESULT_OK,
				// whether or not anything was submitted.
				setResult(RESULT_OK, getIntent());
				
				finish();
			}
		});
		// ======================获取信息================================
		type = getIntent().getExtras().getString("flag").toString();
		managerName = getIntent().getExtras().getString("managerName");
		if(managerName!=null&&managerName.length()>1){
			managerName = managerName.substring(0, 1);
		}
		if ("money".equals(type)) {
			topTextView.setText("理财情况");

		} else if ("orderLine".equals(type)) {
			topTextView.setText("预约额度");
		} else {
			topTextView.setText("办卡情况");
		}

		id = getIntent().getExtras().getString("id").toString();
		content = "id:" + id;
		workerlayout = (LinearLayout) findViewById(R.id.workerlayout);
		liner_worker = (LinearLayout) findViewById(R.id.liner_worker);

		workerlayout.setFocusable(true);
		workerlayout.setFocusableInTouchMode(true);

		worker_lay = (LinearLayout) findViewById(R.id.worker_lay);
		worker_ccodenum = (EditText) findViewById(R.id.worker_ccodenum);

		workerlayout2 = (LinearLayout) findViewById(R.id.workerlayout2);
		worker_lay.setFocusable(true);
		worker_lay.setFocusableInTouchMode(true);

		work_result = (EditText) findViewById(R.id.worker_result);

		orderTimeLayout = (LinearLayout) findViewById(R.id.orderTimeLayout);
		bankerwokerworklayout = (LinearLayout)findViewById(R.id.bankerwokerworklayout);
		bankerwokerworklayout.setFocusable(true);
		bankerwokerworklayout.setFocusableInTouchMode(true);
		
		yy_Line = (ImageView) findViewById(R.id.yy_line);
		worker_yytime = (EditText) findViewById(R.id.worker_yytime);
		// Starts disabled. Only the reservation-time pencil enables it and sets submitOrderTime,
		// so an edit made here is uploaded only after that pencil has been tapped.
		worker_yytime.setEnabled(false);

		worker_ccardtype = (TextView) findViewById(R.id.worker_ccardtype);

		writeOrderTimeImage = (ImageView) findViewById(R.id.writeOrderTimeImage);
		chooseDateText = (TextView) findViewById(R.id.chooseDateText);
		chooseSexText = (TextView) findViewById(R.id.chooseSexText);
		professionalEdit = (EditText) findViewById(R.id.professionalEdit);

		dueToLayout = (RelativeLayout) findViewById(R.id.dueToLayout);
		sexLayout = (RelativeLayout) findViewById(R.id.sexLayout);
		orderLineLayout = (LinearLayout) findViewById(R.id.orderLineLayout);
		productName = (TextView) findViewById(R.id.productName);
		orderLineCount = (TextView) findViewById(R.id.orderLineCount);
		worker_4_layout = (LinearLayout) findViewById(R.id.worker_4_layout);
		doorOfLayout = (LinearLayout) findViewById(R.id.doorOfLayout);
		doorOfImage = (ImageView) findViewById(R.id.doorOfImage);

		dueToLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated once and reused. The sex popup wraps this same view each time it opens, and
		// getWheel looks up the wheel inside it.
		view = mInflater.inflate(R.layout.choose_dialog2, null);
		// The date picker writes its chosen string straight into chooseDateText; every upload then
		// sends that text as id_due_date.
		timePopuView = new ChooseTimePopuView(this, new ChooseTimePopuView.PopuwindowListener() {

			@Override
			public void chooseOk(String timeStr) {
				chooseDateText.setText(timeStr);
			}
		});
		// ------------初始化影像控件，文本控件-------------

		applyStatusText = (TextView) findViewById(R.id.wt1);
		acceptStatusText = (TextView) findViewById(R.id.wt2);
		contactStatusText = (TextView) findViewById(R.id.wt3);
		endStatusText = (TextView) findViewById(R.id.wt4);
		completeStatusText = (TextView) findViewById(R.id.wt6);

		applyTimeText = (TextView) findViewById(R.id.wtt1);
		acceptTimeText = (TextView) findViewById(R.id.wtt2);
		contactTimeText = (TextView) findViewById(R.id.wtt3);
		endTimeText = (TextView) findViewById(R.id.wtt4);
		completeTimeText = (TextView) findViewById(R.id.wtt6);

		applyDotImage = (ImageView) findViewById(R.id.wr1);
		acceptDotImage = (ImageView) findViewById(R.id.wr2);
		contactDotImage = (ImageView) findViewById(R.id.wr3);
		endDotImage = (ImageView) findViewById(R.id.wr4);
		completeDotImage = (ImageView) findViewById(R.id.wr6);

		contactButton = (Button) findViewById(R.id.wb1);
		contactButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// This listener fires only after onCreate has finished, so doorOfButton and
				// completeButton, which are assigned further down, are already set. The quota flow
				// has no visit step, so contact unlocks complete directly.
				contactDotImage.setBackgroundResource(R.drawable.dian1);
				contactStatusText.setText("已联系");
				// 已联系设置不可点击
				contactButton.setEnabled(false);
				if("orderLine".equals(type)){
					completeButton.setEnabled(true);
				}else{
					doorOfButton.setEnabled(true);
				}
				
				contactTimeText.setText(getNowDate());
				// Appends the time shown on screen, in getNowDate's "MM-dd HH:mm" form, as the
				// contactTime pair.
				content+=",contactTime:"+contactTimeText.getText();
			}
		});
		endButton = (Button) findViewById(R.id.wb2);
		endButton.setEnabled(true);
		endButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				endDotImage.setBackgroundResource(R.drawable.dian3);
				endStatusText.setText("已终止");
				// Stopping disables all four step buttons and shows the reason area in
				// workerlayout2; the submit button will then refuse to send until a reason is
				// entered.
				isTerminated = true;
				// 终止设置不可点击
				contactButton.setEnabled(false);
				endButton.setEnabled(false);
				doorOfButton.setEnabled(false);
				completeButton.setEnabled(false);
				endTimeText.setText(getNowDate());
				content+=",endTime:"+endTimeText.getText();
				workerlayout2.setVisibility(View.VISIBLE);
			}
		});
		doorOfButton = (Button) findViewById(R.id.wb3);
		doorOfButton.setEnabled(false);
		doorOfButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The visit step shares the end row's dot, status and time text with the stop
				// step, but its time is sent under its own key, doorOfTime.
				endDotImage.setBackgroundResource(R.drawable.dian3);
				endStatusText.setText("已上门");
				doorOfButton.setEnabled(false);
				completeButton.setEnabled(true);
				endTimeText.setText(getNowDate());
				content+=",doorOfTime:"+endTimeText.getText();
			}
		});
		
		completeButton = (Button) findViewById(R.id.wb5);
		completeButton.setEnabled(false);
		completeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Completing also disables stop, so a completed record cannot then be stopped.
				// isFinish makes mHandler1 lock the form after the next successful upload.
				completeDotImage.setBackgroundResource(R.drawable.dian3);
				completeStatusText.setText("已完成");
				// 完成设置不可点击
				completeButton.setEnabled(false);
				endButton.setEnabled(false);
				isFinish = true;
				completeTimeText.setText(getNowDate());
				content+=",completTime:"+completeTimeText.getText();
			}
		});
		// ======================初始化含信息模块==--联系人信息=
		worker_cname = (EditText) findViewById(R.id.worker_cname);
		worker_cphone = (TextView) findViewById(R.id.worker_cphone);
		telphoneImageView = (ImageView) findViewById(R.id.worker_cphone_tel);
		telphoneImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// ACTION_CALL places the call without a dialer confirmation step, which Android
				// allows only with the CALL_PHONE permission.
				intent.setData(Uri.parse("tel:"+worker_cphone.getText().toString()));
				startActivity(intent);
			}
		});
		worker_cphone_sms = (ImageView) findViewById(R.id.worker_cphone_sms);
		worker_cphone_sms.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the messaging app with the customer's number and a prefilled body. The
				// body joins the customer name, the one-character managerName and the phone number
				// stored in preferences under the user_accout key.
				Intent mIntent = new Intent(Intent.ACTION_VIEW);
				mIntent.putExtra("address", worker_cphone.getText().toString());
	
				String msgTitle = "尊敬的"+worker_cname.getText().toString()+"先生/女士，感谢您使用示例银行示例应用！我是您的客户经理"+
						managerName+"经理，为了更好的了解您的业务需求，我将致电您，如果您方便接听电话，请回复1，我将及时联系您，谢谢。【示例银行客户经理"
						+managerName+"经理，电话"+new PreferenceUtil(BankWorkerWorkActivity.this).getPreferenceStr(BankWorkerWorkActivity.this.getString(R.string.user_accout))+"】";
	
				mIntent.putExtra("sms_body", msgTitle);
				mIntent.setType("vnd.android-dir/mms-sms");
				startActivity(mIntent);			
			}
		});

		worker_caddress_detail = (EditText) findViewById(R.id.worker_caddress_detail);
		edit = (ImageView) findViewById(R.id.bankworker_edit);// 写详细地址图标
		edit.setEnabled(true);
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Moves the cursor to the end of the existing text before enabling the field, so
				// typing continues the address the server returned.
				worker_caddress_detail.setSelection(worker_caddress_detail
						.getText().toString().length());
				worker_caddress_detail.setEnabled(true);
				worker_caddress_detail.setFocusable(true);
				worker_caddress_detail.setFocusableInTouchMode(true);
				worker_caddress_detail.requestFocus();
				worker_caddress_detail.requestFocusFromTouch();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// SHOW_FORCED, so the keyboard opens even though focus was requested in code.
				inputMethodManager.showSoftInput(worker_caddress_detail, InputMethodManager.SHOW_FORCED); // 显示输入法
				// Marks the detail address for upload, so the next submit validates it and sends
				// it as detailAddress.
				submitAddress = true;
			}
		});
		writeOrderTimeImage.setEnabled(true);
		writeOrderTimeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				worker_yytime.setEnabled(true);
				worker_yytime.setFocusable(true);
				worker_yytime.setFocusableInTouchMode(true);
				worker_yytime.requestFocus();
				worker_yytime.requestFocusFromTouch();
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(worker_yytime, InputMethodManager.SHOW_FORCED); // 显示输入法
				submitOrderTime = true;
			}
		});
		worker_caddress = (TextView) findViewById(R.id.worker_caddress);
		worker_submit = (Button) findViewById(R.id.worker_submit);
		worker_submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// For a stopped record, the reason is mandatory and is appended through
				// PublicFunction.paramValue. Then, in every case, dealCodeIsTrue decides whether
				// anything is actually sent.
				String codeString = worker_ccodenum.getText().toString();
				String acceptResult = work_result.getText().toString();
				
				if (isTerminated) {
					if (acceptResult.length() <= 0) {
						PublicFunction.showMsg(BankWorkerWorkActivity.this,
								"给个不选择我的理由吧！");
						return;
					}
					content+=",acceptResult:"+PublicFunction.paramValue(acceptResult);
				} 
				dealCodeIsTrue(codeString);
		
			}
		});
		// --------------判断是哪个布局-----------
		if ("money".equals(type)) {
			bankerwokerworklayout.setVisibility(View.GONE);
			getdatafromserver1();
		} else if ("orderLine".equals(type)) {
			bankerwokerworklayout.setVisibility(View.GONE);
			worker_4_layout.setVisibility(View.GONE);
			doorOfImage.setVisibility(View.GONE);
			doorOfLayout.setVisibility(View.GONE);
			orderLineLayout.setVisibility(View.VISIBLE);
			getdatafromserver1();
		} else {
				bankerwokerworklayout.setVisibility(View.VISIBLE);
			if("nowCard".equals(type)){
				yy_Line.setVisibility(View.GONE);
				orderTimeLayout.setVisibility(View.GONE);
			}else{
				yy_Line.setVisibility(View.VISIBLE);
				orderTimeLayout.setVisibility(View.VISIBLE);
			}
			
			getdatafromserver();
		}
	}
	
	/**
	 * Needs a non-empty number that IDcard.validatePersonalId accepts. The sex digit is the
	 * second-to-last character: for a number ending "37" the digit is 3, which is odd, so the
	 * chosen sex must be 男. An even digit requires 女. On a mismatch only a dialog is shown, and
	 * content gets no idCard pair.
	 */
	private void dealCodeIsTrue(String codeStr){
		if(codeStr.length()>0&&IDcard.validatePersonalId(codeStr)){
			String sexStr = codeStr.substring(codeStr.length()-2, codeStr.length()-1);
			int sexCodeInt = Integer.parseInt(sexStr);
			if(sexCodeInt%2==0){
				if("女".equals(chooseSexText.getText().toString())){
					content+=",idCard:"+codeStr;
					// "money" uploads through submitMoneyResult; quota and card records both go
					// through updataToserver.
					if("money".equals(type)){
						updataToserver1();
					}else{
						updataToserver();
					}

				}else{
					new AlertDialog.Builder(BankWorkerWorkActivity.this)
					.setTitle("提示")
					.setMessage("亲，您选择的性别不对哦！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			}else{
				if("男".equals(chooseSexText.getText().toString())){
					content+=",idCard:"+codeStr;
					if("money".equals(type)){
						updataToserver1();
					}else{
						updataToserver();
					}
				}else{
					new AlertDialog.Builder(BankWorkerWorkActivity.this)
					.setTitle("提示")
					.setMessage("亲，您选择的性别不对哦！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			}
			
			
		}else{
			PublicFunction.showMsg(this,"给个真实的身份证号码吧！");
		}
	}
	

	/**
	 * The progress dialog is shown on the calling thread and the socket call runs on a new thread.
	 * A non-empty reply is posted to mHandler as what 1 with a "result" string; a null or empty
	 * reply is posted as what 2.
	 */
	public void getdatafromserver() {
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"正在加载，请稍等 …", true, true);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = "queryBusinessInfoById";// 接口命令
				String parms = "id:" + id;// 请求参数
				String resultString = SocketUtil.getDataFromUrlString(urlString,
						parms);
				Message ms = new Message();
				if (resultString != null && !resultString.equals("")
						&& resultString.length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				mHandler.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	/**
	 * Same as getdatafromserver, but it asks queryMoneyInfoById and is used by both wealth and
	 * quota records; the reply goes to the same mHandler.
	 */
	public void getdatafromserver1() {
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"正在加载，请稍等 …", true, true);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				String urlString = "queryMoneyInfoById";// 接口命令
				String parms = "id:" + id;// 请求参数
				String resultString = SocketUtil.getDataFromUrlString(urlString,
						parms);
				Message ms = new Message();
				if (resultString != null && !resultString.equals("")
						&& resultString.length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				mHandler.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity, and
	 * the view updates below run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					String result = msg.getData().getString("result");
					// A reply of two characters or fewer, such as "[]", changes nothing. Only the
					// first element of the array is read.
					if(result.length()>2){
						JSONArray array = new JSONArray(result);
						JSONObject object = (JSONObject) array.get(0);
						// content starts as "id:<id>" and restarts so on every successful load. The
						// buttons and submit methods then append ",key:value" pairs, and the whole
						// string is sent as the request parameters.
						content = "id:"+id;
						// getString throws JSONException when a key is absent; the catch then
						// leaves every later field and button in its previous state.
						worker_cname.setText(object.getString("customerName")
								.toString());
						worker_cphone.setText(object.getString("customerphone")
								.toString());
						worker_caddress.setText(object.getString("address")
								.toString());
						worker_caddress_detail.setText(object.getString("detailAddress")
								.toString());
						worker_ccardtype.setText(object.getString("cardType")
								.toString());
						worker_yytime.setText(object.getString("reserveTime")
								.toString());
						chooseDateText.setText(object.getString("id_due_date").toString());
						chooseSexText.setText(object.getString("sex").toString());
						professionalEdit.setText(object.getString("professional").toString());
						// Only produceName and orderMoney are optional; every other key read here
						// is required.
						if (object.has("produceName")) {
							productName.setText(object.getString("produceName"));
						}
						if (object.has("orderMoney")) {
							orderLineCount.setText(object.getString("orderMoney"));
						}
						String contactTime = object.getString("contactTime")
								.toString();
						// Both an empty string and the literal text "null" mean the contact step
						// has not been reached.
						if (contactTime.length() > 0 && !"null".equals(contactTime)) {
							contactTimeText.setText(contactTime);
							contactStatusText.setText("已联系");
							contactButton.setEnabled(false);
							endButton.setEnabled(true);
							contactDotImage.setBackgroundResource(R.drawable.dian3);
							if("orderLine".equals(type)){
								completeButton.setEnabled(true);
							}else{
							doorOfButton.setEnabled(true);
							}
						}
						String stopTime = object.getString("endTime")
								.toString();
						// A stored end time restores the stopped state. This disables stop, visit
						// and complete, but leaves contact as the contact branch set it.
						if (stopTime.length() > 0&& !"null".equals(stopTime)) {
							endTimeText.setText(stopTime);
							endStatusText.setText("已终止");
							endButton.setEnabled(false);
							doorOfButton.setEnabled(false);
							completeButton.setEnabled(false);
							endDotImage.setBackgroundResource(R.drawable.dian3);
						}
						// doorOfTime writes into the same end row, so it shows, and enables the end
						// and complete buttons again, only for a record that was not terminated.
						String doorOfTime = object.getString("doorOfTime")
								.toString();
						if (doorOfTime.length() > 0&&!"null".equals(doorOfTime)&&!(stopTime.length() > 0&& !"null".equals(stopTime))) {
							endTimeText.setText(doorOfTime);
							endStatusText.setText("已上门");
							doorOfButton.setEnabled(false);
							endDotImage.setBackgroundResource(R.drawable.dian3);
							endButton.setEnabled(true);
							completeButton.setEnabled(true);
						}
						String idCard = object.getString("idCard").toString();
						// An ID number that is empty or "null" leaves whatever the field already
						// holds.
						if(idCard.length()>0&&!"null".equals(idCard)){
							worker_ccodenum.setText(idCard);
						}
						applyTimeText.setText(object.getString("applyTime").toString());
						acceptTimeText.setText(object.getString("acceptTime").toString());
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PublicFunction.showMsg(BankWorkerWorkActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		};
	};

	/**
	 * Handles upload replies. Success means the first object's returnResult is exactly "true". A
	 * stopped record then locks calls, address, ID, reason, reservation time and submit; a
	 * completed one locks a smaller set. Any other record reloads from the server, which also
	 * resets content.
	 */
	private Handler mHandler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String resultString = msg.getData().get("result").toString();
				try {
					// A literal "null" reply, or one of two characters or fewer, counts as an
					// upload failure, just like a false returnResult.
					if (resultString.length() > 2 && !"null".equals(resultString)) {
						JSONArray array = new JSONArray(resultString);
						JSONObject object = (JSONObject) array.get(0);
						if ("true".equals(object.getString("returnResult")
								.toString())) {
							PublicFunction.showMsg(BankWorkerWorkActivity.this,
									"可以继续前进啦！");
							if (isTerminated) {
								telphoneImageView.setEnabled(false);
								edit.setEnabled(false);
								endButton.setEnabled(false);
								doorOfButton.setEnabled(false);
								worker_ccodenum.setEnabled(false);
								work_result.setEnabled(false);
								worker_submit.setEnabled(false);
								worker_submit.setBackgroundResource(R.drawable.submit_limit);
								worker_yytime.setEnabled(false);
							} else if (isFinish) {
								telphoneImageView.setEnabled(false);
								worker_ccodenum.setEnabled(false);
								edit.setEnabled(false);
								worker_submit.setEnabled(false);
								worker_submit.setBackgroundResource(R.drawable.submit_limit);
								worker_yytime.setEnabled(false);
							} else {
								if ("money".equals(type) || "orderLine".equals(type)) {
									getdatafromserver1();
								} else {
									getdatafromserver();
								}
							}
						} else {
							PublicFunction.showMsg(BankWorkerWorkActivity.this,
									"糟糕！暂时上传不了数据哦，请稍候！");
						}
					} else {
						PublicFunction.showMsg(BankWorkerWorkActivity.this,
								"糟糕！暂时上传不了数据哦，请稍候！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				PublicFunction.showMsg(BankWorkerWorkActivity.this, "网络不给力！");
			}
		};
	};

	// =====================时间转换格式===========================
	public String getNowDate() {

		// Month and day only, with no year, using the device's default time zone; a new formatter
		// is built on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		String fDate = sdf.format(new Date());

		return fDate;
	}

	// ================================上传数据到服务器==============

	public void updataToserver() {
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"正在上传数据，请稍等 …", true, true);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// submitAddress is set only by tapping the address pencil. In that case the detail
				// address must be non-empty, and it is appended once, after which submitAddress is
				// cleared.
				if (submitAddress) {
					// On this early return, no message is posted, so mHandler1 never runs. The
					// flag stays set, and any idCard or reason pairs already appended remain in
					// content.
					if (worker_caddress_detail.getText().toString().length() <= 0) {
						PublicFunction
								.showMsg(BankWorkerWorkActivity.this,
										"亲，详细地址不能为空哦！");

						dialog.dismiss();
						return;
					}
					content+=",detailAddress:"+PublicFunction.paramValue(worker_caddress_detail.getText().toString());
					submitAddress = false;
				}
				// submitOrderTime is set only by tapping the reservation-time pencil, with the same
				// rule as the address.
				if (submitOrderTime) {
					if (worker_yytime.getText().toString().length() <= 0) {
						PublicFunction.showMsg(BankWorkerWorkActivity.this,
								"亲，预约时间不能为空哦！");
						dialog.dismiss();
						return;
					}
					content+=",time:"+PublicFunction.paramValue(worker_yytime.getText().toString());
					submitOrderTime = false;
				}
				
				// Appended on every upload. id_due_date and sex are sent as shown on screen; only
				// professional goes through paramValue.
				content+=",id_due_date:"+chooseDateText.getText().toString()+
						",sex:"+chooseSexText.getText().toString()+",professional:"+PublicFunction.paramValue(professionalEdit.getText().toString());
				// Quota and card records both use this command. updataToserver1 sends
				// submitMoneyResult and never adds the reservation time.
				String urlString = "submitResult";// 接口命令
				String parms = content;// 请求参数
				String resultString = SocketUtil.getDataFromUrlString(urlString,
						parms);
				Message ms = new Message();
				if (resultString != null && !resultString.equals("")
						&& resultString.length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				mHandler1.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	public void updataToserver1() {
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"正在上传数据，请稍等 …", true, true);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				// Same address rule as updataToserver: an empty detail address stops the upload
				// without posting any message.
				if (submitAddress) {
					if (worker_caddress_detail.getText().toString().length() <= 0) {
						PublicFunction
								.showMsg(BankWorkerWorkActivity.this,
										"亲，详细地址不能为空哦！");

						dialog.dismiss();
						return;
					}
					content+=",detailAddress:"+PublicFunction.paramValue(worker_caddress_detail.getText().toString());
					submitAddress = false;
				}
			
				content+=",id_due_date:"+chooseDateText.getText().toString()+
						",sex:"+chooseSexText.getText().toString()+",professional:"+PublicFunction.paramValue(professionalEdit.getText().toString());
			
				
				String urlString = "submitMoneyResult";// 接口命令
				String parms = content;// 请求参数
				String resultString = SocketUtil.getDataFromUrlString(urlString,
						parms);
				Message ms = new Message();
				if (resultString != null && !resultString.equals("")
						&& resultString.length() != 0) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				mHandler1.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dueToLayout:
			InputMethodManager imm  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Hides the keyboard using the window token of the currently focused view, then opens
			// the date picker under the row.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			timePopuView.showWindow(dueToLayout);
			break;
		case R.id.sexLayout:
			InputMethodManager imm1  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			// The wheel is set up before the popup is built. Each tap builds a new PopupWindow
			// around the same inflated view, and it is shown only if it is not already visible.
			initWheel(R.id.typeNameText, sexType, showingType);
			setPopupWindowDialog();
			if (null != mPopupWindowDialog
					&& !mPopupWindowDialog.isShowing()) {
				mPopupWindowDialog.showAtLocation(sexLayout,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}

	}

	protected void setPopupWindowDialog() {
		cancelImage = (ImageView) view.findViewById(R.id.cancelImage);
		okImage = (ImageView) view.findViewById(R.id.okImage);
		chooseText = (TextView) view.findViewById(R.id.chooseText);
		allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);
		// Full width and content height, anchored to the bottom centre by onClick; it is
		// focusable, so it takes key and touch input while open.
		mPopupWindowDialog = new PopupWindow(view,
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setAnimationStyle(R.style.choose_show_and_hide2);
		// A background drawable, even one with a null bitmap, is set alongside
		// setOutsideTouchable; older Android versions need both before touches outside dismiss the
		// popup.
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(
				getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		// Re-binds the OK, cancel and backdrop listeners on the shared view each time the popup is
		// built.
		clickBtn();
	}

	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	@SuppressWarnings("deprecation")
	private void initWheel(int id, String[] strContents, String chooseStr) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		// Starts on the entry matching the last pick, or on index 0 when there is none.
		wheel.setCurrentItem(getIndextFromTime(strContents, chooseStr));
		wheel.setCyclic(false);// 是否可循环滑动
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		// 添加change事件
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// A pick takes effect at once, before OK is tapped: showingType, the popup label
				// and chooseSexText all change, and cancel does not undo it.
				showingType = sexType[newValue];
				chooseText.setText(sexType[newValue]);
				chooseSexText.setText(sexType[newValue]);
			}
		});
	}

	/**
	 * Returns the first index whose entry equals chooseStr, or 0 when nothing matches or chooseStr
	 * is null; for example "女" gives 1 and null gives 0.
	 */
	private int getIndextFromTime(String[] strContents, String chooseStr) {
		int i = 0;
		for (int j = 0; j < strContents.length; j++) {
			if (strContents[j].equals(chooseStr)) {
				i = j;
				break;
			}
		}
		return i;
	}

	protected void clickBtn() {
		okImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// If the wheel was never moved and no sex is shown yet, OK writes index 0, 男, to
				// match the wheel's starting position.
				if(chooseSexText.getText().toString().length()==0){
					chooseSexText.setText(sexType[0]);
				}
				
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}

		});
		// Only closes the popup; a sex already applied by the wheel listener stays.
		cancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		// A tap on the popup's backdrop closes it the same way cancel does.
		allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

}
