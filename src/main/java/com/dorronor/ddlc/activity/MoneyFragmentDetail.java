/*
 * Shows the details of one wealth product and offers two actions at the bottom: consulting and
 * buying. init binds the views, reads the "id" and "pushId" extras, and starts GetDetail.
 * GetDetail fetches the product by id, stores it in bean and fills the views. When the screen was
 * opened from a push, SendReadToService reports the message as read and may clear
 * MyApplication.pushType1. The consult action checks login, network and the stored user location,
 * then runs GetData, which either shows a rest-time notice or opens the map screen. The buy action
 * opens WantBuyActivity with this product only when bean has loaded.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.MoneyBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

public class MoneyFragmentDetail extends BaseActivity implements
		View.OnClickListener {
	// TOP区域控件
	private ImageView topLeftImage;
	private TextView topTextView;

	/**
	 * Shared by GetDetail and GetData. Each task shows it in onPreExecute and cancels it in
	 * onPostExecute.
	 */
	private ProgressDialog dialog;// 进度条
	private PreferenceUtil preUtil;// 首选项
	private LinearLayout buttomLayout;
	private LinearLayout moneyButtomText2;
	private LinearLayout moneyButtomText3;
	/**
	 * Set from the "pushId" extra. When it is non-null, init sends the read report.
	 */
	private String pushId = null;
	private LinearLayout zutuanLayout, rateLayout1;// 组团层，收益率层
	private RelativeLayout rateLayout2;// 浮动收益层
	private TextView number1, number2, number22, number3, number4, number44,
			number5, number6, number7;
	private Button levelBtn;
	/**
	 * Stays null until GetDetail parses a response. It is overwritten with whatever
	 * JsonUtil.getMoneyDetail returns, so it can become null again. onClick checks it before
	 * passing the name and id on.
	 */
	private MoneyBean bean;
	private TextView limitDateText, startMoneyText, startBuyDateText,
			endBuyDateText, convestDateText, introduceText, typeText,
			requirePersonText, requireText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moneyfragment_detail);

		init();
	}

	/**
	 * 初始化
	 *
	 */
	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候・・・");
		preUtil = new PreferenceUtil(this);

		// TOP区域控件
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("理财详情");

		buttomLayout = (LinearLayout) findViewById(R.id.buttomLayout);
		moneyButtomText2 = (LinearLayout) findViewById(R.id.moneyButtomText2);
		moneyButtomText3 = (LinearLayout) findViewById(R.id.moneyButtomText3);
		moneyButtomText2.setOnClickListener(this);
		moneyButtomText3.setOnClickListener(this);

		zutuanLayout = (LinearLayout) findViewById(R.id.zutuanLayout);// 组团层
		rateLayout1 = (LinearLayout) findViewById(R.id.rateLayout1);// 收益率层
		rateLayout2 = (RelativeLayout) findViewById(R.id.rateLayout2);// 浮动收益层
		number1 = (TextView) findViewById(R.id.number1);
		number2 = (TextView) findViewById(R.id.number2);
		number22 = (TextView) findViewById(R.id.number22);
		number3 = (TextView) findViewById(R.id.number3);
		number4 = (TextView) findViewById(R.id.number4);
		number44 = (TextView) findViewById(R.id.number44);
		number5 = (TextView) findViewById(R.id.number5);
		number6 = (TextView) findViewById(R.id.number6);
		number7 = (TextView) findViewById(R.id.number7);
		levelBtn = (Button) findViewById(R.id.levelBtn);
		limitDateText = (TextView) findViewById(R.id.limitDateText);
		startMoneyText = (TextView) findViewById(R.id.startMoneyText);
		startBuyDateText = (TextView) findViewById(R.id.startBuyDateText);
		endBuyDateText = (TextView) findViewById(R.id.endBuyDateText);
		convestDateText = (TextView) findViewById(R.id.convestDateText);
		introduceText = (TextView) findViewById(R.id.introduceText);
		typeText = (TextView) findViewById(R.id.typeText);
		requirePersonText = (TextView) findViewById(R.id.requirePersonText);
		requireText = (TextView) findViewById(R.id.requireText);

		// Any stored user id other than "0" hides the bottom consult/buy bar. moneyConsult applies
		// the same test to decide whether to send the user to the login screen.
		String userId = preUtil.getPreferenceStr(getString(R.string.user_id));
		if (!"0".equals(userId)) {// 没登陆过
			buttomLayout.setVisibility(View.GONE);
		}

		// GetDetail runs only for a non-null, non-empty id. Otherwise the views keep their layout
		// defaults.
		String id = getIntent().getExtras().getString("id");
		pushId = getIntent().getExtras().getString("pushId");
		if (id != null && !"".equals(id)) {
			GetDetail getDetail = new GetDetail();
			getDetail.execute(id);
		}

		// Either the "pushId" extra or the application-wide marker "1" counts as arriving from a
		// push. The marker is cleared before the report is sent, so the next plain visit to this
		// screen does not report again. The arguments are pushType "1" and the product id as
		// relateID.
		if (pushId != null || "1".equals(MyApplication.clickByXgInfo)) {// 推送过来的信息
			MyApplication.clickByXgInfo = null;
			SendReadToService read = new SendReadToService();
			read.execute("1", id);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Hands the launching intent back with RESULT_OK before closing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.moneyButtomText2:
			moneyConsult();
			break;
		case R.id.moneyButtomText3:
			// The buy screen always gets type "1" from here.
			Intent intent2 = new Intent(this, WantBuyActivity.class);
			intent2.putExtra("type", "1");
			// For the "新客户专享" requirement, or before the product is in, the buy screen gets empty
			// name and id instead of this product's.
			if (bean != null && !"新客户专享".equals(bean.getTakeRequire())) {
				intent2.putExtra("needShowName", bean.getName());
				intent2.putExtra("needShowId", bean.getId());
			} else {
				intent2.putExtra("needShowName", "");
				intent2.putExtra("needShowId", "");
			}
			startActivity(intent2);
			break;
		default:
			break;
		}
	}

	/**
	 * 跳转到选择银行网点界面
	 * 
	 */
	private void moneyConsult() {
		// Three gates run in order: the login test, then network connectivity, then a stored
		// UserBean. GetData starts only when all three pass.
		String userId = preUtil.getPreferenceStr(getString(R.string.user_id));
		if (!"0".equals(userId)) {// 没登陆过
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		} else {
			if (WebUtil.isConnected(this)) {
				// GetData.doInBackground reads longitude and latitude from getUserBean() without
				// checking for null. This check must therefore stay ahead of execute.
				if (MyApplication.getUserBean() != null) {
					GetData getData = new GetData();
					// GetData takes no real input, so a single null Void is passed.
					getData.execute(new Void[] { null });
				} else {
					new AlertDialog.Builder(this).setTitle("提示").setMessage(
							"亲，定位失败了。请您一定要打开定位功能哦！稍候重试！").setPositiveButton(
							"确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				}
			} else {// 没有网络
				PublicFunction.showMsg(this, "网络不给力！");
			}
		}
	}

	class GetData extends AsyncTask<Void, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request is named "wantConsulting". Its parameter string looks like
			// "longitude:<lng>,latitude:<lat>", built from the stored UserBean.
			String result = SocketUtil
					.getDataFromUrlString(
							"wantConsulting",
							"longitude:"
									+ MyApplication.getUserBean()
											.getUserLongitude()
									+ ",latitude:"
									+ MyApplication.getUserBean()
											.getUserLatitude());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cancelled before any parsing, so the dialog closes on every outcome, including the
			// error messages below.
			dialog.cancel();
			if (result != null && !"".equals(result)) {
				try {
					JSONArray json = new JSONArray(result);
					// Only the first element is read. An empty array throws JSONException, which
					// is caught below and shown as the failure message.
					JSONObject obj = (JSONObject) json.get(0);
					// There are three outcomes. isWorkTime "n" shows the rest-hours dialog. Any
					// other value opens the map screen. A missing key shows the failure message.
					if (obj.has("isWorkTime")) {
						if ("n".equals(obj.getString("isWorkTime"))) {
							new AlertDialog.Builder(MoneyFragmentDetail.this)
									.setTitle("提示")
									.setMessage(
											"亲，现在是休息时间，"
													+ "\n"
													+ "上班后再联系我们吧！"
													+ "\n"
													+ "(上班时间：工作日08:30-12:00，14:00-17:30。)")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							Intent intent = new Intent(
									MoneyFragmentDetail.this,
									ManageCardMapActivity2.class);
							// The whole raw JSON text is forwarded, so ManageCardMapActivity2 does
							// its own parsing of the array.
							intent.putExtra("result", result);
							intent.putExtra("flag", "true");
							startActivity(intent);
						}
					} else {
						PublicFunction.showMsg(MoneyFragmentDetail.this,
								"糟糕！暂时取不到数据哦，请稍候！");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(MoneyFragmentDetail.this,
							"糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				PublicFunction.showMsg(MoneyFragmentDetail.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}

	class GetDetail extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Unlike GetData, this shows the dialog without a null check. It relies on init having
			// created the dialog before execute.
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The parameter string is "id:<id>" with the id from the intent.
			String resultString = SocketUtil.getDataFromUrlString(
					"getMoneyProductsInfoById", "id:" + params[0]);
			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both branches cancel the dialog. A non-empty response that JsonUtil cannot turn into
			// a bean leaves the views untouched and shows no message.
			if (result != null && result.length() > 0) {
				if (dialog != null) {
					dialog.cancel();
				}
				bean = JsonUtil.getMoneyDetail(result);
				if (bean != null) {
					topTextView.setText(bean.getName());
					// Expire is shown as a count of days, e.g. "90" -> "90天".
					limitDateText.setText(bean.getExpire() + "天");
					String s;
					// Values longer than four characters lose their last four characters and get
					// the 万 suffix, e.g. "50000" -> "5万". Values of four characters or fewer, e.g.
					// "5000", are shown unchanged.
					if (bean.getStartMoney().length() > 4) {
						s = bean.getStartMoney().substring(0,
								bean.getStartMoney().length() - 4);
						startMoneyText.setText(s + "万");
					} else {
						startMoneyText.setText(bean.getStartMoney());
					}
					// Only these two state values reveal the group section with the minimum head
					// count and the take requirement. For other states the section keeps its
					// layout visibility.
					if ("组团".equals(bean.getState())
							|| "组团产品".equals(bean.getState())) {//组团
						zutuanLayout.setVisibility(View.VISIBLE);
						requirePersonText.setText("至少" + bean.getTakeNumber()
								+ "人以上");
						requireText.setText(bean.getTakeRequire());
					}
					String rateStr = bean.getRate();
					// A rate longer than 4 characters that keeps at least 8 after "~" is removed is
					// taken as a range, its single digits read at fixed positions. Example:
					// "4.55~5.20" -> "4.555.20" -> 4, 5, 5 / 5, 2, 0.
					if (!"".equals(rateStr) && rateStr.length()>4 && rateStr.replace("~", "").length()>=8) {
						rateLayout2.setVisibility(View.GONE);
						rateLayout1.setVisibility(View.VISIBLE);
						rateStr = rateStr.replace("~", "");
						number1.setText(rateStr.substring(0, 1));
						number2.setText(rateStr.substring(2, 3));
						number22.setText(rateStr.substring(3, 4));
						number3.setText(rateStr.substring(4, 5));
						number4.setText(rateStr.substring(6, 7));
						number44.setText(rateStr.substring(7, 8));
					}else{
						// This branch reads the first 4 characters, e.g. "4.50" -> 4, 5, 0. Layout
						// visibility is left unchanged here.
						if(!"".equals(rateStr) && rateStr.length()>3){
							number5.setText(rateStr.substring(0, 1));
							number6.setText(rateStr.substring(2, 3));
							number7.setText(rateStr.substring(3, 4));
						}
					}
					
					// The remaining fields are copied straight from the bean with no formatting.
					startBuyDateText.setText(bean.getStartBuyDate());
					endBuyDateText.setText(bean.getEndBuyDate());
					convestDateText.setText(bean.getInvestStartDate());
					introduceText.setText(bean.getIntroduce());
					typeText.setText(bean.getType());
					levelBtn.setText(bean.getLevel());
				}
			} else {
				// A null or empty response closes the dialog and shows the failure toast. bean
				// keeps its previous value in this case.
				if (dialog != null) {
					dialog.cancel();
				}

				PublicFunction.showMsg(MoneyFragmentDetail.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}

	/**
	 * 通知服务器该条信鸽推送已阅读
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
			// The request is named "readPushMessageByType". It carries the device token from
			// MyApplication together with the pushType and relateID passed to execute.
			String s = SocketUtil.getDataFromUrlString("readPushMessageByType",
					"deviceToken:" + MyApplication.getPhoneToken()
							+ ",pushType:" + params[0] + ",relateID:"
							+ params[1]);
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					String s = jsonObject.getString("data");
					// A "data" string shorter than 8 characters clears the unread flag for push
					// type 1. A missing "data" key throws, is printed, and leaves the flag set.
					if (s.length() < 8) {
						MyApplication.pushType1 = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
