/*
 * Runs the customer-manager home screen, where a four-tab bottom bar switches one layout by
 * visibility between a card counter panel, a finance counter panel, a share panel and a paged
 * product list. Counters and points are fetched on plain threads through SocketUtil and handed
 * back to the main thread through mHandler and mHandler2. The product list uses the GetMoneyList
 * AsyncTask, which reads the shared fields category, level and page. showingType is set by the
 * radio group listener and decides which counter request runs, which list the queue count opens,
 * and what onResume reloads. Weibo sharing needs onActivityResult to pass the SSO result on before
 * AuthListener posts the status. The back key must be pressed twice within two seconds to exit,
 * and the top-right button clears the stored account and returns to MainActivity.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.MoneyListAdapter;
import com.dorronor.ddlc.object.MoneyBean;
import com.dorronor.ddlc.service.PointService;
import com.dorronor.ddlc.util.AccessTokenKeeper;
import com.dorronor.ddlc.util.CheckUpdateUtil;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.LoadListView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

@SuppressLint("HandlerLeak")
public class CustomerManagerActivity extends BaseActivity implements View.OnClickListener,
		LoadListView.IXListViewListener {

	private TextView topTextView, topRightText;// 共用界面的控件

	private TextView queuePersonText, orderPersonText, todayHandlePerson, monthHandlePerson, addHandlePersonText,
			customerManagerName, bankNameText;// 办卡界面的控件

	private LayoutInflater mInflater;

	private PreferenceUtil preUtil;

	private RadioGroup subHeadContent; // 底部菜单Bar

	private TextView scoreText, shareWeiboText, shareWeixinText, shareQQText;

	private ImageView subHeadIndicator; // 底部菜单游标

	private DisplayMetrics displayMe;

	/**
	 * The array length sets the tab count: it divides the screen width in initSubHeadData and
	 * bounds the loop that creates one radio button per title, and each button's index becomes its
	 * view id.
	 */
	private String[] subHeadTitle = { "办卡", "理财", "分享", "产品" };

	/**
	 * Screen width divided by the tab count, e.g. 1080 px / 4 = 270 px; both the indicator and
	 * each radio button get this width.
	 */
	private int indicatorWidth;

	/**
	 * Updated after each animation so that the next TranslateAnimation starts where setFillAfter
	 * left the indicator.
	 */
	private int currentIndicatorLeft = 0; // 底部菜单游标距屏幕左边的距离

	private LinearLayout needCloseLayout, needCloseLayout2;// 办卡，理财界面需要共用的布局

	private RelativeLayout shareLayout;// 分享界面

	private RelativeLayout moneyLayout;// 产品界面

	private LinearLayout loadingContainer, tabLayout1, tabLayout2, tabLayout3, lookScoreLayout;

	private ScrollView scrollView;

	private ImageView upAndDownImage1, upAndDownImage2, upAndDownImage3, mycode_image, duihuanImage;

	private TextView tabText1, tabText2, tabText3;

	private EditText shareContentEdit = null;

	private WeiboAuth mWeiboAuth;

	private SsoHandler mSsoHandler;

	private Oauth2AccessToken mAccessToken;

	private IWeiboShareAPI mWeiboShareAPI;

	private LoadListView listView2;

	List<Map<String, Object>> data;

	/**
	 * Set by the first back press and cleared by mHandler3 two seconds later; a second press while
	 * it is true exits the app.
	 */
	private boolean isExit = false;

	/**
	 * Equals the checked radio button id, because those ids are the tab indexes; the counter
	 * thread in getdatafromserver also reads it.
	 */
	private int showingType = 0; // 0:办卡 1:理财 2.分享 3.产品

	/**
	 * Product page number sent with each GetMoneyList request; onRefresh sets it to 1, onLoadMore
	 * raises it, and a failed or empty load-more lowers it again.
	 */
	int page = 1;

	/**
	 * category selects the product tab (1 to 3) and level selects its sort direction (1 on the
	 * first tap, 2 on the next); managerName is filled from the counter reply and passed to
	 * ClientListActivity, so it is null until one fetch succeeds.
	 */
	private String category = "1", level = "1", managerName;

	/**
	 * Backing list for adapter2; a refresh clears and refills it, a load-more appends to it, and
	 * item clicks index into it.
	 */
	private List<MoneyBean> showingMoneyList = new ArrayList<MoneyBean>();

	private MoneyListAdapter adapter2;

	/**
	 * One toggle per product tab, where true means the next tap on that tab sorts with level 1;
	 * they are independent, so leaving a tab keeps its next direction.
	 */
	private boolean isClickFirst = true, isClickSecond = true, isClickThree = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.customer_manager_view);

		MyApplication.getInstance().addActivity(this);

		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

		// 创建授权认证信息
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

		// init must run after setContentView because it looks up every view in
		// customer_manager_view.
		init();

		CheckUpdateUtil checkUpdate = new CheckUpdateUtil(this);
		checkUpdate.check();
	}

	private void init() {
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("客户经理");

		topRightText = (TextView) findViewById(R.id.topRightText);// 返回程序主界面
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setOnClickListener(this);

		scrollView = (ScrollView) findViewById(R.id.scrollView);

		needCloseLayout = (LinearLayout) findViewById(R.id.needCloseLayout);
		needCloseLayout2 = (LinearLayout) findViewById(R.id.needCloseLayout2);

		// 办卡界面用到的控件
		queuePersonText = (TextView) findViewById(R.id.queuePersonText);// 排队人数
		orderPersonText = (TextView) findViewById(R.id.orderPersonText);// 预约人数
		todayHandlePerson = (TextView) findViewById(R.id.todayHandlePerson);// 今日办卡
		monthHandlePerson = (TextView) findViewById(R.id.monthHandlePerson);// 本月办卡
		addHandlePersonText = (TextView) findViewById(R.id.addHandlePersonText);// 累计办卡
		customerManagerName = (TextView) findViewById(R.id.customerManagerName);// 客户经理
		bankNameText = (TextView) findViewById(R.id.bankNameText); // 银行

		addHandlePersonText.setOnClickListener(this);
		queuePersonText.setOnClickListener(this);
		orderPersonText.setOnClickListener(this);

		subHeadIndicator = (ImageView) findViewById(R.id.subHead_indicator);
		displayMe = new DisplayMetrics();
		// Fills displayMe with the screen width that initSubHeadData divides among the tabs, so
		// this must come before that call.
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMe);

		mInflater = LayoutInflater.from(this);

		preUtil = new PreferenceUtil(this);

		subHeadContent = (RadioGroup) findViewById(R.id.subHead_content);
		// The buttons are built and the first one checked before the next call attaches the
		// listener, so no tab-change callback fires at startup; the first counter fetch comes from
		// onResume instead.
		initSubHeadData();
		initRadioGroupListener();

		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);

		lookScoreLayout = (LinearLayout) findViewById(R.id.lookScoreLayout);// 查看积分
		lookScoreLayout.setOnClickListener(this);
		shareWeiboText = (TextView) findViewById(R.id.shareWeiboText);
		shareWeixinText = (TextView) findViewById(R.id.shareWeixinText);
		shareQQText = (TextView) findViewById(R.id.shareQQText);
		shareWeiboText.setOnClickListener(this);
		shareWeixinText.setOnClickListener(this);
		shareQQText.setOnClickListener(this);

		shareContentEdit = (EditText) findViewById(R.id.shareContentEdit);
		mycode_image = (ImageView) findViewById(R.id.mycode_image);

		scoreText = (TextView) findViewById(R.id.scoreText);

		duihuanImage = (ImageView) findViewById(R.id.duihuanImage);
		duihuanImage.setOnClickListener(this);

		// Builds a QR code from a link that ends in the stored account; a null bitmap leaves the
		// image view as laid out, and encoding failures are only logged.
		try {
			ShareView share = new ShareView(this);
			Bitmap bmp = share.Create2DCode("http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel="
					+ preUtil.getPreferenceStr(getString(R.string.user_accout)));
			if (bmp != null)
				mycode_image.setImageBitmap(bmp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// ===以下是产品界面===
		moneyLayout = (RelativeLayout) findViewById(R.id.moneyLayout);
		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);// 加载
		tabLayout1 = (LinearLayout) findViewById(R.id.tabLayout1);// 蓝宝石
		tabLayout2 = (LinearLayout) findViewById(R.id.tabLayout2);// 黄金
		tabLayout3 = (LinearLayout) findViewById(R.id.tabLayout3);// 热销
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);

		tabText1 = (TextView) findViewById(R.id.tabText1);// 蓝宝石文字
		tabText2 = (TextView) findViewById(R.id.tabText2);// 黄金文字
		tabText3 = (TextView) findViewById(R.id.tabText3);// 热销文字
		upAndDownImage1 = (ImageView) findViewById(R.id.upAndDownImage1);
		upAndDownImage2 = (ImageView) findViewById(R.id.upAndDownImage2);
		upAndDownImage3 = (ImageView) findViewById(R.id.upAndDownImage3);

		// Marks the first product tab as selected, matching the initial category value of 1.
		tabLayout1.setSelected(true);

		listView2 = (LoadListView) findViewById(R.id.listView2);// 产品列表
		// Enables the pull-up load that reaches onLoadMore through the listener set next.
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);

		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent(CustomerManagerActivity.this, MoneyFragmentDetail.class);
				// The clicked position is reduced by one before indexing, so row position 1 opens
				// showingMoneyList.get(0), and that product's id goes in the "id" extra.
				intent.putExtra("id", showingMoneyList.get(position - 1).getId());
				startActivity(intent);
			}
		});
	}

	/** 初始化底部菜单数据 **/
	private void initSubHeadData() {
		// Integer division drops any remainder, e.g. 1082 px / 4 = 270, which leaves 2 px unused
		// at the right edge.
		indicatorWidth = displayMe.widthPixels / subHeadTitle.length;
		ViewGroup.LayoutParams cursor_Params = subHeadIndicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;
		subHeadIndicator.setLayoutParams(cursor_Params);
		subHeadIndicator.setBackgroundResource(R.color.message_top_color_selected);

		// Clearing first keeps exactly one button per title if this method runs again.
		subHeadContent.removeAllViews();

		for (int i = 0; i < subHeadTitle.length; i++) {
			// Inflated with no parent, so the button has no layout params until they are set
			// explicitly below.
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.radiogroup_item, null);
			if (i == 0) {
				rb.setChecked(true);
			}
			// The id equals the index so that onCheckedChanged can pass checkedId straight to
			// getChildAt as a child position.
			rb.setId(i);
			rb.setText(subHeadTitle[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth, LinearLayout.LayoutParams.MATCH_PARENT));

			subHeadContent.addView(rb);
		}
	}

	/** 此方法仅适用于横向的列表TAB的形式，且从左到右将index定为0，1，2，3..... **/
	private void initRadioGroupListener() {
		subHeadContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Ignores any id that is not a child index, since checkedId goes straight to
				// getChildAt.
				if (subHeadContent.getChildAt(checkedId) != null) {
					showingType = checkedId;

					// Slides the indicator horizontally from the last recorded left edge to the
					// new button's left edge; moving from tab 0 to tab 2 on a 1080 px screen goes
					// from 0 to 540 px.
					TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
							((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);
					animation.setFillAfter(true);
					subHeadIndicator.startAnimation(animation);
					currentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft();

					// Tabs 0 and 1 share the scroll view, and tab 1 hides the two layouts shown
					// only on tab 0. Both tabs reload the counters, tab 2 fetches points, and tab
					// 3 refreshes the product list from page 1.
					if (showingType == 0) {
						scrollView.setVisibility(View.VISIBLE);
						needCloseLayout.setVisibility(View.VISIBLE);
						needCloseLayout2.setVisibility(View.VISIBLE);
						shareLayout.setVisibility(View.GONE);
						moneyLayout.setVisibility(View.GONE);
						getdatafromserver(showingType);
					} else if (showingType == 1) {
						scrollView.setVisibility(View.VISIBLE);
						needCloseLayout.setVisibility(View.GONE);
						needCloseLayout2.setVisibility(View.GONE);
						shareLayout.setVisibility(View.GONE);
						moneyLayout.setVisibility(View.GONE);
						getdatafromserver(showingType);
					} else if (showingType == 2) {
						scrollView.setVisibility(View.GONE);
						shareLayout.setVisibility(View.VISIBLE);
						moneyLayout.setVisibility(View.GONE);
						getScorefromserver();
					} else if (showingType == 3) {
						scrollView.setVisibility(View.GONE);
						shareLayout.setVisibility(View.GONE);
						moneyLayout.setVisibility(View.VISIBLE);
						onRefresh();
					}
				}
			}
		});
	}

	/**
	 * 从服务器获取理财或办卡的数据
	 */
	private void getdatafromserver(final int whichModel) {
		// These counts are reset before each request so a failed fetch does not keep the other
		// tab's numbers; the reset "0人" also stops the queue, booking and total counts from opening
		// their lists until new data arrives.
		queuePersonText.setText("0人");
		orderPersonText.setText("0人");
		todayHandlePerson.setText("0人");
		monthHandlePerson.setText("0人");
		addHandlePersonText.setText("0人");

		// Cancelable progress dialog; the worker thread dismisses it after posting its result.
		final ProgressDialog dialog = ProgressDialog.show(CustomerManagerActivity.this, "", "拼命加载中，请稍候・・・", true, true);

		Thread t = new Thread(new Runnable() {
			public void run() {
				String resultString = "";
				String userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));
				String content = "phone:" + userPhone;
				// The request is chosen from showingType as it reads when the thread runs: 0 asks
				// workerDoCard, any other value asks workerDoMoney, and both send the stored phone
				// as "phone:<number>".
				if (showingType == 0) {
					resultString = SocketUtil.getDataFromUrlString("workerDoCard", content);
				} else {
					resultString = SocketUtil.getDataFromUrlString("workerDoMoney", content);
				}

				Message ms = new Message();
				// A null or empty reply becomes what = 2, which mHandler turns into an error
				// toast; anything else goes in the "result" string with what = 1.
				if ((resultString != null) && (!resultString.equals("")) && (resultString.length() != 0)) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				// Going through mHandler means the text views are changed on the main thread.
				mHandler.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	/**
	 * Fetches the user's point total for the share tab the same way getdatafromserver fetches
	 * counters, but posts to mHandler2.
	 */
	public void getScorefromserver() {
		final ProgressDialog dialog;
		dialog = ProgressDialog.show(CustomerManagerActivity.this, "", "拼命加载中，请稍候 …", true, true);

		Thread t = new Thread(new Runnable() {
			public void run() {
				String resultString = "";
				String userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));
				String content = "phone:" + userPhone;
				resultString = SocketUtil.getDataFromUrlString("myPoints", content);

				Message ms = new Message();
				if ((resultString != null) && (!resultString.equals("")) && (resultString.length() != 0)) {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				} else {
					ms.what = 2;
				}
				mHandler2.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();
	}

	@Override
	public void onClick(View v) {
		// Product tabs set category, toggle their own sort flag and icons, then reset paging and
		// reload. Counter taps open client lists, and the share buttons hand off to the share
		// helpers.
		switch (v.getId()) {
		case R.id.tabLayout1:// 蓝宝石
			category = "1";
			// Example: the first tap sends level 1 with the highlighted falling icon, the second
			// sends level 2 with the highlighted rising icon, and the third goes back to level 1.
			if (isClickFirst) {
				level = "1";
				isClickFirst = false;
				upAndDownImage1.setBackgroundResource(R.drawable.fallinghl);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			} else {
				level = "2";
				isClickFirst = true;
				upAndDownImage1.setBackgroundResource(R.drawable.risinghl);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			}
			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			// Runs before onRefresh, which puts page back to 1 and starts a refresh task for the
			// new category and level.
			listView2.resetLoadMore();
			onRefresh();
			break;
		case R.id.tabLayout2: // 黄金
			category = "2";
			if (isClickSecond) {
				level = "1";
				isClickSecond = false;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.fallinghl);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			} else {
				level = "2";
				isClickSecond = true;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.risinghl);
				upAndDownImage3.setBackgroundResource(R.drawable.falling);
			}
			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			listView2.resetLoadMore();
			onRefresh();
			break;
		case R.id.tabLayout3: // 热卖
			category = "3";
			if (isClickThree) {
				level = "1";
				isClickThree = false;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.fallinghl);
			} else {
				level = "2";
				isClickThree = true;
				upAndDownImage1.setBackgroundResource(R.drawable.falling);
				upAndDownImage2.setBackgroundResource(R.drawable.falling);
				upAndDownImage3.setBackgroundResource(R.drawable.risinghl);
			}
			tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
			listView2.resetLoadMore();
			onRefresh();
			break;
		case R.id.queuePersonText: // 排队人数
			// A count that still reads "0人", either from the server or from the reset in
			// getdatafromserver, shows a toast instead of opening the list.
			if (!"0人".equals(queuePersonText.getText().toString())) {
				Intent intent = new Intent(CustomerManagerActivity.this, ClientListActivity.class);
				// The list type follows the tab: the card queue on tab 0 and the money queue on
				// any other tab.
				if (showingType == 0) {
					intent.putExtra("workertype", "cardQueue");
				} else {
					intent.putExtra("workertype", "moneyQueue");
				}
				intent.putExtra("managerName", managerName);
				startActivity(intent);
			} else {
				PublicFunction.showMsg(CustomerManagerActivity.this, "暂无排队客户");
			}
			break;
		case R.id.orderPersonText: // 预约人数
			if (!"0人".equals(orderPersonText.getText().toString())) {
				Intent intent = new Intent(CustomerManagerActivity.this, ClientListActivity.class);
				// Always asks for the card booking list, whichever tab is showing.
				intent.putExtra("workertype", "cardOrder");
				intent.putExtra("managerName", managerName);
				startActivity(intent);
			} else {
				PublicFunction.showMsg(CustomerManagerActivity.this, "暂无预约客户");
			}
			break;
		case R.id.addHandlePersonText: // 累计办卡
			// Opens the completed-client list only on the finance tab and only when the total is
			// not zero; otherwise the tap does nothing.
			if (1 == showingType && !"0人".equals(addHandlePersonText.getText().toString())) {
				Intent intent = new Intent(CustomerManagerActivity.this, CompleteClientActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.topRightText: // 返回程序主界面
			// The order is: stop the service, report null coordinates and clear the stored account
			// in the background, then open MainActivity and finish. The task reads the account in
			// doInBackground before its onPostExecute blanks it.
			Intent intent = new Intent(this, PointService.class);
			stopService(intent);
			new sendNullToService().execute();
			Intent intent2 = new Intent(this, MainActivity.class);
			startActivity(intent2);
			finish();
			break;
		/******************* 分享界面用到的控件 *******************/
		case R.id.duihuanImage:// 兑换
			Intent intent_daixiao = new Intent(Intent.ACTION_VIEW);
			intent_daixiao.setClass(this, GiftConvertActivity.class);
			startActivity(intent_daixiao);
			break;
		case R.id.lookScoreLayout:// 查看积分
			Intent intent3 = new Intent(CustomerManagerActivity.this, ScoreDetailActivity.class);
			startActivity(intent3);
			break;
		case R.id.shareWeiboText:// 分享到微博
			shareToWeiboMethod();
			break;
		case R.id.shareWeixinText:// 分享到微信
			// The WeChat button calls shareArticleByWeixin with false and the QQ button calls it
			// with true; both pass the edit box text and then clear the box.
			ShareView share = new ShareView(CustomerManagerActivity.this);
			share.shareArticleByWeixin(false, shareContentEdit.getText().toString());
			shareContentEdit.setText("");
			break;
		case R.id.shareQQText:// 分享到QQ
			ShareView share2 = new ShareView(CustomerManagerActivity.this);
			share2.shareArticleByWeixin(true, shareContentEdit.getText().toString());
			shareContentEdit.setText("");
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is handled here without calling super, so it never closes the screen directly, and
		// exit decides between a warning and leaving the app. All other keys keep the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
			flag = false;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@SuppressWarnings("deprecation")
	public void exit() {
		// Example: presses at 0 s and 1.5 s exit the app, while presses at 0 s and 2.5 s only warn
		// twice, because mHandler3 clears the flag at 2 s.
		if (!isExit) {
			isExit = true;
			PublicFunction.showMsg(CustomerManagerActivity.this, "再按一次退出程序");
			mHandler3.sendEmptyMessageDelayed(0, 2000);
		} else {
			MyApplication.getInstance().exit(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Counters reload on every resume for the current showingType, even when the share or
		// product tab is showing; when offline, only a toast appears.
		if (WebUtil.isConnected(this)) {
			getdatafromserver(showingType);
		} else {
			PublicFunction.showMsg(this, "网络不给力!");
		}
	}

	Handler mHandler3 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	// 办卡、理财 排队人数,预约人数，今日办卡，本月办卡，累计办卡
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					String result = msg.getData().getString("result");
					String soleStr;
					// A reply of two characters or fewer, such as an empty JSON array "[]", leaves
					// the zeroed counters in place; only the first array element is read.
					if (result.length() > 2) {
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = (JSONObject) jsonArray.get(0);
						queuePersonText.setText(jsonObject.getString("lineUp").toString() + "人");
						// yyNum is optional; when it is missing, the booking count keeps the "0人"
						// set before the request.
						if (jsonObject.has("yyNum")) {
							soleStr = jsonObject.getString("yyNum").toString();
							orderPersonText.setText(soleStr + "人");
						}
						// getString throws on a missing key, so the catch below stops at the first
						// absent field and leaves the fields after it unchanged.
						soleStr = jsonObject.getString("todayNum").toString();
						todayHandlePerson.setText(soleStr + "人");
						soleStr = jsonObject.getString("monthNum").toString();
						monthHandlePerson.setText(soleStr + "人");
						soleStr = jsonObject.getString("total").toString();
						addHandlePersonText.setText(soleStr + "人");
						soleStr = jsonObject.getString("bankName").toString();
						bankNameText.setText("交通银行" + jsonObject.getString("bankName").toString());
						// managerName is kept for the queue and booking intents and shown after
						// the job title, joined by a colon.
						managerName = jsonObject.getString("employeeName");
						soleStr = jsonObject.getString("jobTitle").toString();
						customerManagerName.setText(soleStr + ":" + managerName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				PublicFunction.showMsg(CustomerManagerActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
		}
	};

	// 展示积分
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				JSONObject json = new JSONObject();
				try {
					// A reply of two characters or fewer shows a score of 0; otherwise totalScore
					// from the first array element is shown, and a parse failure leaves the
					// previous score.
					if (msg.getData().getString("result").length() > 2) {
						JSONArray jsonArray = new JSONArray(msg.getData().getString("result"));
						json = (JSONObject) jsonArray.get(0);
						String soleStr = json.getString("totalScore").toString();
						scoreText.setText(soleStr);
					} else
						scoreText.setText("0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else
				PublicFunction.showMsg(CustomerManagerActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result of the Weibo client's authorization screen to the SSO handler, which
		// then calls AuthListener; mSsoHandler stays null until shareToWeiboMethod finds the
		// client installed.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/** 分享到新浪微博 **/
	public void shareToWeiboMethod() {
		// Registers the app, then starts SSO authorization if the Weibo client is installed;
		// otherwise it only registers a download listener whose cancel shows a toast, and nothing
		// is posted.
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
		mWeiboShareAPI.registerApp();
		if (!isInstalledWeibo) {
			mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
				@Override
				public void onCancel() {
					PublicFunction.showMsg(CustomerManagerActivity.this, "取消下载");
				}
			});
		} else {
			mSsoHandler = new SsoHandler(CustomerManagerActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new AuthListener());
		}
	}

	/**
	 * Called back by AsyncWeiboRunner after the status post; both outcomes go through
	 * runOnUiThread before showing a toast.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			runOnUiThread(new Runnable() {
				public void run() {
					PublicFunction.showMsg(CustomerManagerActivity.this, "分享成功");
				}
			});
		}

		@Override
		public void onWeiboException(WeiboException e) {
			runOnUiThread(new Runnable() {
				public void run() {
					PublicFunction.showMsg(CustomerManagerActivity.this, "新浪分享功能正在被审核中，他们很磨蹭的有木有？");
				}
			});
		}
	};

	class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			// A valid token is saved with AccessTokenKeeper and used at once to post a status made
			// of fixed text, the edit box content and a link carrying the stored account; the edit
			// box is not cleared here. An invalid token shows the returned code, if there is one.
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(CustomerManagerActivity.this, mAccessToken);
				WeiboParameters params = new WeiboParameters();
				params.put("access_token", mAccessToken.getToken());
				params.put("status", "快嗒理财，服务到家 【交通银行】" + shareContentEdit.getText().toString()
						+ "  【http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel="
						+ preUtil.getPreferenceStr(getString(R.string.user_accout)) + "】");
				AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/update.json", params, "POST", mListener);
			} else {
				String code = values.getString("code");
				String message = "授权失败";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(CustomerManagerActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(CustomerManagerActivity.this, "取消授权", Toast.LENGTH_LONG).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(CustomerManagerActivity.this, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/** listview刷新后要做的一切不分 **/
	private void afterRefreshOrLoad() {
		// Ends both the pull-down and pull-up indicators, whichever kind of load finished.
		listView2.stopRefresh();
		listView2.stopLoadMore(false);
	}

	@Override
	public void onRefresh() {
		// Starts again from page 1; the true argument marks the task as a refresh, so its results
		// replace the list.
		page = 1;
		new GetMoneyList().execute(true);
	}

	@Override
	public void onLoadMore() {
		// page is incremented before the task runs and is read in doInBackground, so the request
		// asks for the following page; a load-more that brings nothing lowers it again.
		page++;
		new GetMoneyList().execute(false);
	}

	/**
	 * Loads one page of products for the current category, level and page and merges it into
	 * showingMoneyList; the Boolean argument chooses between refresh (replace) and load-more
	 * (append).
	 */
	class GetMoneyList extends AsyncTask<Boolean, Void, String> {

		boolean isRefresh = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Boolean... params) {
			// isRefresh is set here on the worker thread and read later in onPostExecute.
			isRefresh = params[0];
			// The fields are read when the task runs, e.g. "category:2,level:1,page:3" asks for
			// the third page of tab 2 in level 1.
			String content = "category:" + category + ",level:" + level + ",page:" + page;
			String resultString = SocketUtil.getDataFromUrlString("getMoneyProducts", content);
			return resultString;
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null && response.length() > 0) {
				List<MoneyBean> list = JsonUtil.getMoneyList(response);
				if (isRefresh) {
					// Results arriving once the screen is finishing are dropped without touching
					// the list.
					if (list != null && list.size() > 0 && !isFinishing()) {
						if (showingMoneyList != null) {
							showingMoneyList.clear();
						}
						for (int i = 0; i < list.size(); i++) {
							showingMoneyList.add(list.get(i));
						}
						// A refresh builds a new adapter over the same list; load-more calls
						// notifyDataSetChanged on adapter2, so it depends on an earlier non-empty
						// refresh having set it.
						adapter2 = new MoneyListAdapter(CustomerManagerActivity.this, showingMoneyList);
						listView2.setAdapter(adapter2);
					} else {
						if (!isFinishing()) {
							PublicFunction.showMsg(CustomerManagerActivity.this, "暂无数据...");
							afterRefreshOrLoad();
						}
					}

					// The loading placeholder is hidden after any refresh reply that has content,
					// even when that content parses to an empty list.
					loadingContainer.setVisibility(View.GONE);
					listView2.setVisibility(View.VISIBLE);
				} else {
					if (list != null && list.size() > 0 && !isFinishing()) {
						for (int i = 0; i < list.size(); i++) {
							showingMoneyList.add(list.get(i));
						}
						adapter2.notifyDataSetChanged();
					} else {
						if (!isFinishing()) {
							// Undoes the increment from onLoadMore, e.g. page 3 back to 2, so the
							// next pull asks for page 3 again.
							page--;
							PublicFunction.showMsg(CustomerManagerActivity.this, "亲，暂时只能加载这么多了！");
							afterRefreshOrLoad();
						}
					}
				}
			} else {
				if (!isFinishing()) {
					// Only a load-more changed page, so only a load-more is rolled back; a refresh
					// stays at 1.
					if (!isRefresh) {
						page--;
					}
					PublicFunction.showMsg(CustomerManagerActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			}
			// The refresh time is shown and saved under money_refreshtime only for refresh tasks,
			// and only while the activity is not finishing.
			if (!isFinishing()) {
				afterRefreshOrLoad();
				if (isRefresh) {
					// 更新刷新时间
					listView2.setRefreshTime(new Date().toLocaleString());
					preUtil.savePreferenceStr(getString(R.string.money_refreshtime), new Date().toLocaleString());
				}
			}
		}
	}

	/**
	 * Sends the workerPoint request with the literal text null for both coordinates, then blanks
	 * the stored account and id whatever the reply, including an empty one.
	 */
	class sendNullToService extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			String userPhoneStr = preUtil.getPreferenceStr(getString(R.string.user_accout));
			String content = "phone:" + userPhoneStr + ",latitude:null,longitude:null";
			String resultString = SocketUtil.getDataFromUrlString("workerPoint", content);

			return resultString;
		}

		@Override
		protected void onPostExecute(String response) {
			preUtil.savePreferenceStr(getString(R.string.user_accout), "");
			preUtil.savePreferenceStr(getString(R.string.user_id), "");
		}
	}
}
