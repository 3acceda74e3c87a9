/*
 * Shows the home screen for a bank-leader account, where five radio-button header tabs switch
 * between a summary list used by the first two tabs, a branch performance list, a share panel with
 * a QR code and points total, and a paged product list. The first three tabs and the points total
 * fetch text through SocketUtil on plain worker threads and post it to mHandler or mHandler2,
 * which parse it as JSON and fill views on the main thread. The product list runs GetMoneyList
 * tasks from onRefresh and onLoadMore, which share the page, category and level fields set by the
 * product tab clicks in onClick. showingType, set by the header listener, tells the click handlers
 * which tab is open. Weibo sharing goes through SSO authorization, whose AuthListener posts a
 * status and reports the outcome through mListener.
 */
package com.dorronor.ddlc.activity;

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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.MoneyListAdapter;
import com.dorronor.ddlc.object.MoneyBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * Bank leader main screen
 */
public class BankLeaderActivity extends BaseActivity implements
		View.OnClickListener, LoadListView.IXListViewListener {

	private TextView topTextView, topRightText;

	private RadioGroup subHeadContent;// sub header navigation
	private ImageView subHeadIndicator; // navigation indicator
	/**
	 * Header labels: the array length sets how many radio buttons are built and how wide each is,
	 * and each index becomes that button's id and the showingType value for the tab.
	 */
	private String[] subHeadTitle = { "\u529e\u5361", "\u7406\u8d22", "\u4e1a\u7ee9", "\u5206\u4eab", "\u4ea7\u54c1" };
	private DisplayMetrics displayMe;
	/**
	 * Width in pixels of one header tab and of the sliding indicator, the screen width divided by
	 * the label count.
	 */
	private int indicatorWidth;
	private LayoutInflater mInflater;
	private PreferenceUtil preUtil;

	/**
	 * X position where the indicator sits now, used as the start of the next slide animation.
	 */
	private int currentIndicatorLeft = 0;// left position of the indicator
	private ListView listView; // list
	private ListAdapter adapter; // list adapter
	private ImageView upAndDownImage;// up/down arrow
	private LinearLayout buttomLayout;// layout toggled by the up/down arrow
	private RelativeLayout moneyLayout, shareLayout;// products, share
	private LinearLayout lookScoreLayout;// view score
	private TextView shareWeiboText, shareWeixinText, shareQQText;// share buttons
	private EditText shareContentEdit;// share text content
	private ImageView mycode_image, duihuanImage;// QR code image, exchange
	private TextView scoreText;

	/**
	 * Holds the checked header button id, 0 to 4, which matches the label index; onClick and the
	 * drop-down toggle branch on it.
	 */
	private int showingType = 0;// index of the current page

	private LinearLayout loadingContainer;
	private TextView queuePersonText;
	private TextView orderPersonText;
	private TextView todayHandlePerson;
	private TextView monthHandlePerson;
	private TextView addHandlePersonText;
	private TextView customerManagerName;
	private TextView bankNameText;
	private LinearLayout tabLayout1, tabLayout2, tabLayout3;
	private ImageView upAndDownImage1, upAndDownImage2, upAndDownImage3;

	private TextView tabText1, tabText2, tabText3;
	private LoadListView listView2;
	private LinearLayout needCloseLayout, needCloseLayout2;// layouts hidden on the second page

	/**
	 * One-based page number sent with each product request; onRefresh resets it to 1 and
	 * onLoadMore raises it by one.
	 */
	int page = 1;
	private String category = "1";// product category
	/**
	 * Only "1" or "2" is ever assigned; a product tab click sets it from that tab's own toggle
	 * flag.
	 */
	private String level = "1";// sort order, toggled on each tab click
	/**
	 * Backing list for adapter2: refreshes clear and refill it in place, load-more appends to it,
	 * and item clicks index into it.
	 */
	private List<MoneyBean> showingMoneyList = new ArrayList<MoneyBean>();// shown products

	/**
	 * Created on each refresh that returns products; load-more only appends to showingMoneyList
	 * and calls notifyDataSetChanged on it.
	 */
	private MoneyListAdapter adapter2 = null;

	/**
	 * One toggle per product tab: true means the next click on that tab sends level "1" and sets
	 * the flag to false, the following click sends "2" and sets it back.
	 */
	private boolean isClickFirst = true;
	private boolean isClickSecond = true;
	private boolean isClickThree = true;

	// Weibo share
	private Oauth2AccessToken mAccessToken;
	/**
	 * Set only when a share to Weibo starts with the Weibo client installed; onActivityResult
	 * forwards results to it while it is non-null.
	 */
	private SsoHandler mSsoHandler;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private WeiboAuth mWeiboAuth;

	List<Map<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bankleader_view);
		// Registers this activity with the application object, the same object exit() asks to
		// close the app on a second back press.
		MyApplication.getInstance().addActivity(BankLeaderActivity.this);
		// Weibo share API instance
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		// Weibo auth object
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// init builds every view reference and ends by requesting data for tab 0, so the Weibo
		// objects above are ready before any click can reach them.
		init();
		new CheckUpdateUtil(this).check();
	}

	/**
	 * Initializes the layout
	 */
	@SuppressWarnings("deprecation")
	private void init() {

		// Must be created before the QR code below, which reads the stored account from
		// preferences.
		preUtil = new PreferenceUtil(this);

		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("\u884c\u957f");
		topRightText = (TextView) findViewById(R.id.topRightText);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setOnClickListener(this);
		upAndDownImage = (ImageView) findViewById(R.id.upAndDownImage);
		upAndDownImage.setOnClickListener(this);
		buttomLayout = (LinearLayout) findViewById(R.id.buttomLayout);
		listView = (ListView) findViewById(R.id.listView);
		needCloseLayout = (LinearLayout) findViewById(R.id.needCloseLayout);
		needCloseLayout2 = (LinearLayout) findViewById(R.id.needCloseLayout2);
		shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
		lookScoreLayout = (LinearLayout) findViewById(R.id.lookScoreLayout);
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

		// generate the recommendation QR code
		Bitmap bmp;
		// The QR code encodes a fixed page address with the stored account appended; encoding
		// errors are only logged and leave the image view unchanged.
		try {
			bmp = new ShareView(this)
					.Create2DCode("http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel="
							+ preUtil
									.getPreferenceStr(getString(R.string.user_accout)));
			if (bmp != null) {
				mycode_image.setImageBitmap(bmp);
			}
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		} catch (WriterException e2) {
			e2.printStackTrace();
		}

		moneyLayout = (RelativeLayout) findViewById(R.id.moneyLayout);
		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
		// three product tabs
		tabLayout1 = (LinearLayout) findViewById(R.id.tabLayout1);
		tabLayout2 = (LinearLayout) findViewById(R.id.tabLayout2);
		tabLayout3 = (LinearLayout) findViewById(R.id.tabLayout3);
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		tabText1 = (TextView) findViewById(R.id.tabText1);
		tabText2 = (TextView) findViewById(R.id.tabText2);
		tabText3 = (TextView) findViewById(R.id.tabText3);

		upAndDownImage1 = (ImageView) findViewById(R.id.upAndDownImage1);
		upAndDownImage2 = (ImageView) findViewById(R.id.upAndDownImage2);
		upAndDownImage3 = (ImageView) findViewById(R.id.upAndDownImage3);
		// Marks the first product tab as selected to match the initial category "1".
		tabLayout1.setSelected(true);
		listView2 = (LoadListView) findViewById(R.id.listView2);
		// Pull-to-load is enabled and this activity is the listener, so pull gestures on the
		// product list call onRefresh and onLoadMore.
		listView2.setPullLoadEnable(true);
		listView2.setXListViewListener(this);
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// open the product details; position is offset by the list header
				Intent intent = new Intent(BankLeaderActivity.this,
						MoneyFragmentDetail.class);
				// Tapping the first product gives position 1 and reads index 0 of
				// showingMoneyList.
				intent.putExtra("id", showingMoneyList.get(position - 1).getId());
				startActivity(intent);

			}
		});

		queuePersonText = (TextView) findViewById(R.id.queuePersonText);
		orderPersonText = (TextView) findViewById(R.id.orderPersonText);
		todayHandlePerson = (TextView) findViewById(R.id.todayHandlePerson);
		monthHandlePerson = (TextView) findViewById(R.id.monthHandlePerson);

		addHandlePersonText = (TextView) findViewById(R.id.addHandlePersonText);

		customerManagerName = (TextView) findViewById(R.id.customerManagerName);
		bankNameText = (TextView) findViewById(R.id.bankNameText);

		queuePersonText.setOnClickListener(this);
		orderPersonText.setOnClickListener(this);

		// navigation indicator
		subHeadIndicator = (ImageView) findViewById(R.id.subHead_indicator);
		// The metrics must be filled before initSubHeadData reads widthPixels.
		displayMe = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMe);
		mInflater = LayoutInflater.from(this);
		subHeadContent = (RadioGroup) findViewById(R.id.subHead_content);
		// The change listener is attached only after the buttons exist, so checking button 0 while
		// building fires no listener; the request for tab 0 below is made directly instead.
		initSubHeadData();
		initRadioGroupListener();

		// request data
		getdatafromserver(showingType);
	}

	private void initSubHeadData() {
		// Integer division; on a 1080-pixel-wide screen each of the five tabs gets 216 pixels and
		// any remainder is left over.
		indicatorWidth = displayMe.widthPixels / subHeadTitle.length;
		ViewGroup.LayoutParams cursor_Params = subHeadIndicator.getLayoutParams();
		cursor_Params.width = indicatorWidth;// indicator as wide as one tab
		subHeadIndicator.setLayoutParams(cursor_Params);
		subHeadIndicator
				.setBackgroundResource(R.color.message_top_color_selected);

		// Clearing first keeps the header from holding duplicate buttons if it is built again.
		subHeadContent.removeAllViews();
		for (int i = 0; i < subHeadTitle.length; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(
					R.layout.radiogroup_item, null);
			if (i == 0) {
				rb.setChecked(true);
			}
			// Using the index as the id makes checkedId in the listener both a child index for
			// getChildAt and the value stored in showingType.
			rb.setId(i);
			rb.setText(subHeadTitle[i]);
			rb.setSingleLine(true);
			rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth,
					ViewGroup.LayoutParams.FILL_PARENT));
			subHeadContent.addView(rb);
		}

	}

	private void initRadioGroupListener() {

		subHeadContent
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {

						// Ignores ids that are not a child index, such as -1 when no button is
						// checked.
						if (subHeadContent.getChildAt(checkedId) != null) {
							showingType = checkedId;

							// Slides from the previous left edge to the new button's left edge;
							// moving from tab 0 to tab 2 with 216-pixel tabs goes from 0 to 432,
							// and fillAfter keeps the indicator there.
							TranslateAnimation animation = new TranslateAnimation(
									currentIndicatorLeft, ((RadioButton) subHeadContent
											.getChildAt(checkedId)).getLeft(),
									0f, 0f);
							animation.setInterpolator(new LinearInterpolator());

							animation.setDuration(100);
							animation.setFillAfter(true);
							subHeadIndicator.startAnimation(animation);
							// Saved so the next animation starts from where this one ended.
							currentIndicatorLeft = ((RadioButton) subHeadContent
									.getChildAt(checkedId)).getLeft();

							// Any tab change collapses the drop-down panel and restores the arrow
							// image.
							if (buttomLayout.isShown()) {
								upAndDownImage
										.setBackgroundResource(R.drawable.up);
								buttomLayout.setVisibility(View.GONE);
							}

							// Tabs 0 and 1 share the same list and drop-down arrow and differ only
							// in the request getdatafromserver sends.
							if (showingType == 0 || showingType == 1) {
								// cards, wealth management
								listView.setVisibility(View.VISIBLE);
								upAndDownImage.setVisibility(View.VISIBLE);
								shareLayout.setVisibility(View.GONE);
								moneyLayout.setVisibility(View.GONE);
								getdatafromserver(showingType);
							} else if (showingType == 2) {
								// performance
								listView.setVisibility(View.VISIBLE);
								upAndDownImage.setVisibility(View.GONE);
								buttomLayout.setVisibility(View.GONE);
								shareLayout.setVisibility(View.GONE);
								moneyLayout.setVisibility(View.GONE);
								getdatafromserver(showingType);
							} else if (showingType == 3) {
								// share
								listView.setVisibility(View.GONE);
								upAndDownImage.setVisibility(View.GONE);
								buttomLayout.setVisibility(View.GONE);
								moneyLayout.setVisibility(View.GONE);
								shareLayout.setVisibility(View.VISIBLE);
								// Opening the share tab always refetches the points total.
								getScorefromserver();
							} else if (showingType == 4) {
								// products
								listView.setVisibility(View.GONE);
								upAndDownImage.setVisibility(View.GONE);
								buttomLayout.setVisibility(View.GONE);
								shareLayout.setVisibility(View.GONE);
								moneyLayout.setVisibility(View.VISIBLE);
								// Opening the product tab always reloads page 1 with the current
								// category and level.
								onRefresh();
							}
						}
					}
				});
	}

	/**
	 * Requests card counts, money counts or branch performance
	 */
	public void getdatafromserver(final int whichType) {
		// Without a connection the method returns before showing a dialog or starting a thread, so
		// no handler message is sent and the list keeps its old rows.
		if (!WebUtil.isConnected(BankLeaderActivity.this)) {
			PublicFunction.showMsg(BankLeaderActivity.this, "\u7f51\u7edc\u4e0d\u7ed9\u529b\uff01");
			return;
		}
		// The dialog is indeterminate and cancelable; it is dismissed by the worker thread after
		// its message is sent.
		final ProgressDialog dialog = ProgressDialog.show(
				BankLeaderActivity.this, "", "\u62fc\u547d\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019\u30fb\u30fb\u30fb",
				true, true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// Runs on the worker thread; the request body is the stored account in the form
				// "phone:<account>".
				String userPhone = preUtil
						.getPreferenceStr(getString(R.string.user_accout));
				String content = "phone:" + userPhone;
				String resultString = "";
				// Tabs 0 and 1 send the phone body to different service names, tab 2 sends an
				// empty body, and any other value leaves the result empty.
				if (whichType == 0) {
					// cards handled
					resultString = SocketUtil.getDataFromUrlString(
							"bankLeaderDoCardNum", content);

				} else if (whichType == 1) {
					// money handled
					resultString = SocketUtil.getDataFromUrlString(
							"bankLeaderDoMoneyNum", content);
				}else if(whichType==2){
				    // performance
				    resultString = SocketUtil.getDataFromUrlString(
				            "subbranchResults",
				            "");
				}

				// Message codes for mHandler: 1 is the summary and employee list, 2 is the branch
				// performance list, 3 is a failed or empty reply.
				Message ms = new Message();

				if (resultString == null || resultString.equals("")
						|| resultString.length() == 0) {
					ms.what = 3;
				} else {
					if(whichType==2){
                        Bundle bundle = new Bundle();
                        bundle.putString("result", resultString);
                        ms.setData(bundle);
                        ms.what = 2;
				    }else{
	                    Bundle bundle = new Bundle();
	                    bundle.putString("result", resultString);
	                    ms.setData(bundle);
	                    ms.what = 1;
				    }
				}

				// mHandler was created on the main thread with the activity, so this hands the
				// result to the main thread, where views may be changed.
				mHandler.sendMessage(ms);
				dialog.dismiss();

			}
		});
		t.start();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A new list is built for every message, so each reply replaces the rows shown rather
			// than adding to them.
			ArrayList<Map<String, Object>> dataArrayList = new ArrayList<Map<String, Object>>();

			if (msg.what == 1) {
				try {
					String result = msg.getData().getString("result");
					// Replies of two characters or fewer, such as "[]", count as no data: a
					// message is shown and an empty adapter clears the old rows.
					if (result.length() > 2) {

						// employee list, then ",[" and the summary array
						String str1 = result
								.substring(0, result.indexOf(",["));
						// str1 keeps everything before ",[", and str2 starts at the "[" right
						// after the comma; for "[{a}],[{b}]" this gives "[{a}]" and "[{b}]", each
						// parsed as its own JSON array.
						String str2 = result
								.substring(result.indexOf(",[") + 1);

						JSONArray jsonArray2 = new JSONArray(str2);

						// Only the first object of the summary array is read.
						JSONObject ob = (JSONObject) jsonArray2.get(0);

						// Each count is shown as the number with the same suffix string; the click
						// checks in onClick compare against this formatted text.
						queuePersonText.setText(ob.getString("lineUp").toString()+"\u4eba");

						// "yyNum" is optional; when it is absent the reservation text keeps its
						// previous value, while the other keys are read with getString and a
						// missing one raises JSONException.
						if(ob.has("yyNum")){
						 orderPersonText.setText(ob.getString("yyNum").toString()+"\u4eba");
						}

                        todayHandlePerson.setText(ob.getString("todayNum")
                                .toString() + "\u4eba");
                        monthHandlePerson.setText(ob.getString("monthNum")
                                .toString() + "\u4eba");

                        addHandlePersonText.setText(ob.getString("total").toString() + "\u4eba");

                        bankNameText
								.setText("\u661f\u6d77\u91d1\u878d" + ob.getString("address").toString());
						customerManagerName.setText(ob.getString("jobTitle").toString()
								+ ":"
								+ ob.getString("bankLeaderName").toString());

						// Each employee object becomes a map with "name" and "num" keys, matching
						// the from-keys given to the SimpleAdapter below.
						JSONArray jsonArray = new JSONArray(str1);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject obj = (JSONObject) jsonArray.get(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("name", obj.getString("employeeName")
									.toString());
							map.put("num", obj.getString("completionNum")
									.toString());

							dataArrayList.add(map);
						}

						// The key array and id array pair by position: "name" fills leader_wname
						// and "num" fills leader_num.
						adapter = new SimpleAdapter(BankLeaderActivity.this,
								dataArrayList, R.layout.bankleaderlist_item,
								new String[] { "name", "num" }, new int[] {
										R.id.leader_wname, R.id.leader_num });

						listView.setAdapter(adapter);// show data
					} else {
						PublicFunction.showMsg(BankLeaderActivity.this, "\u6682\u65e0\u6570\u636e");
						dataArrayList.clear();
						adapter = new SimpleAdapter(BankLeaderActivity.this,
								dataArrayList, R.layout.bankleaderlist_item,
								new String[] { "name", "num" }, new int[] {
										R.id.leader_wname, R.id.leader_num });

						listView.setAdapter(adapter);
					}

				} catch (JSONException e) {

					// Parse errors are only logged; views already set before the failing key keep
					// their new text, and the list keeps its previous adapter.
					e.printStackTrace();
				}

			} else if (msg.what == 2) {
	            try {
                    String result = msg.getData().getString("result");
                    // The performance reply is one flat JSON array with one row per branch and
                    // three columns; the same two-character threshold marks an empty reply.
                    if(result.length()>2){
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("name", obj.getString("bankName")
                                    .toString());
                            map.put("cardnum", obj.getString("employeeBKTotal")
                                    .toString());
                            map.put("moneynum", obj.getString("everyOneLCTotal")
                                    .toString());

                            dataArrayList.add(map);
                        }

                        adapter = new SimpleAdapter(BankLeaderActivity.this,
                                dataArrayList, R.layout.bankerleaderbank_item,
                                new String[] { "name", "cardnum", "moneynum" }, new int[] {
                                        R.id.leader_wname, R.id.leader_cardnum , R.id.leader_moneynum });

                        listView.setAdapter(adapter);// show data
                    }else{
                        PublicFunction.showMsg(BankLeaderActivity.this, "\u6682\u65e0\u6570\u636e");
                        dataArrayList.clear();
                        adapter = new SimpleAdapter(BankLeaderActivity.this,
                                dataArrayList, R.layout.bankerleaderbank_item,
                                new String[] { "name", "cardnum", "moneynum" }, new int[] {
                                        R.id.leader_wname, R.id.leader_cardnum , R.id.leader_moneynum });

                        listView.setAdapter(adapter);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {

				// Code 3 lands here: the request gave null or empty text, or no request was made
				// for the type.
				PublicFunction.showMsg(BankLeaderActivity.this, "\u7cdf\u7cd5\uff01\u6682\u65f6\u53d6\u4e0d\u5230\u6570\u636e\u54e6\uff0c\u8bf7\u7a0d\u5019\uff01");

			}

		}
	};

	/**
	 * Requests the user's points
	 */
	public void getScorefromserver() {
		// Same worker-thread pattern as getdatafromserver, but the reply goes to mHandler2.
		final ProgressDialog dialog = ProgressDialog.show(
				BankLeaderActivity.this, "", "\u62fc\u547d\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u5019 \u2026", true, true);

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				String userPhone = new PreferenceUtil(BankLeaderActivity.this)
						.getPreferenceStr(getString(R.string.user_accout));
				// Requests the points total for the stored account with the same "phone:<account>"
				// body.
				String resultString = SocketUtil
						.getDataFromUrlString("myPoints", "phone:" + userPhone);

				// Codes for mHandler2: 1 carries the reply, 2 means null or empty text.
				Message ms = new Message();
				if ((resultString == null || resultString.equals(""))
						|| resultString.length() == 0) {
					ms.what = 2;
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what = 1;
				}
				mHandler2.sendMessage(ms);
				dialog.dismiss();

			}
		});
		t.start();
	}

	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jsonObject = null;
			JSONArray jsonArray = null;

			if (msg.what == 1) {
				try {
					String result = msg.getData().getString("result");
					// A reply of two characters or fewer, such as "[]", shows a score of "0";
					// otherwise "totalScore" is read from the first array element.
					if (result.length() > 2) {
						jsonArray = new JSONArray(msg.getData().getString(
								"result"));
						jsonObject = (JSONObject) jsonArray.get(0);
						scoreText.setText(jsonObject.getString("totalScore")
									.toString());
					} else {
						scoreText.setText("0");
					}


				} catch (JSONException e) {

					e.printStackTrace();
				}

			} else {
				PublicFunction.showMsg(BankLeaderActivity.this, "\u7cdf\u7cd5\uff01\u6682\u65f6\u53d6\u4e0d\u5230\u6570\u636e\u54e6\uff0c\u8bf7\u7a0d\u5019\uff01");

			}

		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		// Each product tab sets its category and flips its own level toggle: the first click sends
		// level "1" with the highlighted falling arrow, the next sends "2" with the highlighted
		// rising arrow. Tabs do not share toggles, so clicking tab 1 once and then tab 2 starts
		// tab 2 at level "1".
		case R.id.tabLayout1:

			category = "1";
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

			tabText1.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color_selected));
			tabText2.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			// Resets the list's load-more state and reloads from page 1 with the new category and
			// level.
			listView2.resetLoadMore();
			onRefresh();

			break;
		case R.id.tabLayout2:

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

			tabText1.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color_selected));
			tabText3.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			listView2.resetLoadMore();
			onRefresh();

			break;
		case R.id.tabLayout3:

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

			tabText1.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			tabText2.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color));
			tabText3.setTextColor(getResources().getColorStateList(
					R.color.money_top_text_color_selected));
			listView2.resetLoadMore();
			onRefresh();
			break;
		case R.id.queuePersonText:// queue count clicked
			// The zero check compares against "0" plus the suffix mHandler appends, so it depends
			// on that formatting staying the same.
			if (!"0\u4eba".equals(queuePersonText.getText().toString())) {
				intent = new Intent(BankLeaderActivity.this,
						LeaderNowCardActivity.class);
				// Tab 0 opens the next screen with "now"; any other open tab passes "money".
				if(showingType==0){
				    intent.putExtra("leaderfalg", "now");
				}else{
				    intent.putExtra("leaderfalg", "money");
				}
				startActivity(intent);
			} else {
				PublicFunction.showMsg(BankLeaderActivity.this, "\u6682\u65e0\u6392\u961f\u5ba2\u6237");
			}
			break;
		case R.id.orderPersonText:// reservation count clicked
			if (!"0\u4eba".equals(orderPersonText.getText().toString())) {
				intent = new Intent(BankLeaderActivity.this,
						LeaderNowCardActivity.class);
				intent.putExtra("leaderfalg", "nowOrder");
				startActivity(intent);
			} else {
				PublicFunction.showMsg(BankLeaderActivity.this, "\u6682\u65e0\u9884\u7ea6\u5ba2\u6237");

			}
			break;
		case R.id.upAndDownImage:
			// toggle buttomLayout

			if (buttomLayout.isShown()) {
				upAndDownImage.setBackgroundResource(R.drawable.up);
				buttomLayout.setVisibility(View.GONE);
			} else {
				upAndDownImage.setBackgroundResource(R.drawable.down);
				buttomLayout.setVisibility(View.VISIBLE);
				// On tab 1 the drop-down opens with both needCloseLayout blocks hidden; on other
				// tabs they are shown.
				if (showingType == 1) {
					needCloseLayout.setVisibility(View.GONE);
					needCloseLayout2.setVisibility(View.GONE);
				} else {
					needCloseLayout.setVisibility(View.VISIBLE);
					needCloseLayout2.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.topRightText:
			// log out
			preUtil.savePreferenceStr(getString(R.string.user_accout), "");
			preUtil.savePreferenceStr(getString(R.string.user_id), "");

			// The account and user id are blanked before MainActivity starts, and finish removes
			// this screen from the back stack.
			intent = new Intent(BankLeaderActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.duihuanImage:

			// setClass makes the ACTION_VIEW intent explicit, so it always opens
			// GiftConvertActivity.
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setClass(this, GiftConvertActivity.class);
			startActivity(intent);
			break;
		case R.id.lookScoreLayout:
			intent = new Intent(BankLeaderActivity.this,
					ScoreDetailActivity.class);
			startActivity(intent);
			break;
		case R.id.shareWeiboText:
			shareToWeiboMethod();
			break;
		case R.id.shareWeixinText:

			// Hands the typed text to ShareView with the flag false, then clears the text field;
			// the QR case below uses the same method with the flag true.
			ShareView share = new ShareView(BankLeaderActivity.this);
			share.shareArticleByWeixin(false, shareContentEdit.getText()
					.toString());

			shareContentEdit.setText("");

			break;
		case R.id.shareQQText:

			ShareView share2 = new ShareView(BankLeaderActivity.this);
			share2.shareArticleByWeixin(true, shareContentEdit.getText()
					.toString());
			shareContentEdit.setText("");

			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * True for two seconds after the first back press; a second press inside that window closes
	 * the app.
	 */
	private boolean isExit = false;

	/**
	 * Press back twice to exit
	 */
	public void exit() {
		if (!isExit) {
			isExit = true;
			PublicFunction.showMsg(BankLeaderActivity.this, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f");
			// The delayed empty message makes mHandler3 reset isExit after 2000 ms, so a press
			// three seconds later counts as a first press again.
			mHandler3.sendEmptyMessageDelayed(0, 2000);
		} else {
			MyApplication.getInstance().exit(BankLeaderActivity.this);
		}
	}

	Handler mHandler3 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			isExit = false;
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back presses go only to exit() and skip super.onKeyDown, so exit() alone decides whether
		// the screen closes; other keys get the default handling and its return value.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}

		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SSO authorization callback
		if (mSsoHandler != null) {
			// The SSO flow returns its result through this activity, so the handler must get it
			// here to finish authorization.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Shares the text to Weibo when the button is clicked.
	 */
	public void shareToWeiboMethod() {
		// check whether the Weibo client is installed
		boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();

		// The app is registered with the share API on every share press, before the install check
		// is acted on.
		mWeiboShareAPI.registerApp();

		// Without the Weibo client only a download listener is registered, which reports
		// cancellation; no authorization or post happens in that case.
		if (!isInstalledWeibo) {
			mWeiboShareAPI
					.registerWeiboDownloadListener(new IWeiboDownloadListener() {

						@Override
						public void onCancel() {
							PublicFunction.showMsg(BankLeaderActivity.this,
									"\u53d6\u6d88\u4e0b\u8f7d");
						}

					});
		} else {

			// A new SsoHandler is built on each press and kept in the field so onActivityResult
			// can route the result back to it.
			mSsoHandler = new SsoHandler(BankLeaderActivity.this, mWeiboAuth);
			// authorization listener
			mSsoHandler.authorize(new AuthListener());
		}

	}

	// Weibo authorization listener

	class AuthListener implements WeiboAuthListener {

		public void onComplete(Bundle values) {
			// parse the token from the Bundle
			mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a token that parses and reports a valid session is saved and used; otherwise
			// the failure branch shows a message with any "code" value from the bundle.
			if (mAccessToken != null && mAccessToken.isSessionValid()) {
				AccessTokenKeeper.writeAccessToken(BankLeaderActivity.this,
						mAccessToken);

				// after authorization, post the status to Weibo
				WeiboParameters params = new WeiboParameters();
				params.put("access_token", mAccessToken.getToken());
				// The status text is a fixed prefix, then the user's typed text, then the same
				// recommendation address used for the QR code, with the stored account appended.
				params.put(
						"status",
						"\u5feb\u5600\u7406\u8d22\uff0c\u670d\u52a1\u5230\u5bb6 \u3010\u661f\u6d77\u91d1\u878d\u3011"
								+ shareContentEdit.getText().toString()
								+ "  \u3010"
								+ "http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel="
								+ preUtil
										.getPreferenceStr(getString(R.string.user_accout))
								+ "\u3011");
				// The update is posted asynchronously and its outcome is reported to mListener.
				AsyncWeiboRunner.requestAsync(
						"https://api.weibo.com/2/statuses/update.json", params,
						"POST", mListener);

			} else {
				String code = values.getString("code");
				String message = "\u6388\u6743\u5931\u8d25";
				if (!TextUtils.isEmpty(code)) {
					message = message + "\nObtained the code: " + code;
				}
				Toast.makeText(BankLeaderActivity.this, message,
						Toast.LENGTH_LONG).show();
			}
		}

		public void onCancel() {
			Toast.makeText(BankLeaderActivity.this, "\u53d6\u6d88\u6388\u6743",
					Toast.LENGTH_LONG).show();

		}

		public void onWeiboException(WeiboException e) {
			Toast.makeText(BankLeaderActivity.this,
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// Both callbacks show their messages through runOnUiThread, so showing them does not
			// depend on which thread AsyncWeiboRunner calls back on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PublicFunction.showMsg(BankLeaderActivity.this, "\u5206\u4eab\u6210\u529f");
				}
			});
		}

		@Override
		public void onWeiboException(WeiboException e) {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PublicFunction.showMsg(BankLeaderActivity.this,
							"\u65b0\u6d6a\u5206\u4eab\u529f\u80fd\u6b63\u5728\u88ab\u5ba1\u6838\u4e2d\uff0c\u4ed6\u4eec\u5f88\u78e8\u8e6d\u7684\u6709\u6728\u6709\uff1f");
				}
			});

		}
	};

	private void afterRefreshOrLoad() {
		// Stops both the refresh and the load-more indicators, whichever operation was running.
		listView2.stopRefresh();
		listView2.stopLoadMore(false);
	}

	/**
	 * Pull to refresh
	 */
	@Override
	public void onRefresh() {

		// A refresh always restarts from page 1; true tells GetMoneyList to replace the list
		// rather than append.
		page = 1;
		new GetMoneyList().execute(true);
	}

	/**
	 * Load more
	 */
	@Override
	public void onLoadMore() {

		// page is incremented before the request. After a refresh and two loads, page 3 is
		// requested; a load that brings nothing lowers it again.
		page++;
		new GetMoneyList().execute(false);
	}

	/**
	 * Loads the product list
	 */
	class GetMoneyList extends AsyncTask<Boolean, Void, String> {
		// refresh or load more
		boolean isRefresh = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		/**
		 * Runs off the main thread and only builds and sends the request; all list and view
		 * changes wait for onPostExecute.
		 */
		@Override
		protected String doInBackground(Boolean... params) {
			// Stored in a field so onPostExecute, on the main thread, knows whether to replace or
			// append.
			isRefresh = params[0];
			// Fields are read when the task runs; category "2", level "1" and page 3 give
			// "category:2,level:1,page:3".
			String content = "category:" + category + ",level:" + level
					+ ",page:" + page;
			String resultString = SocketUtil.getDataFromUrlString(
					"getMoneyProducts", content);

			return resultString;

		}

		@Override
		protected void onPostExecute(String response) {

			// With no reply, a load-more undoes its page increment so the same page is asked for
			// next time; a refresh stays on page 1.
			if (response == null || response.length() <= 0) {
				if (!isRefresh)
					page--;
				if (!isFinishing())
					PublicFunction.showMsg(BankLeaderActivity.this, "\u7cdf\u7cd5\uff01\u6682\u65f6\u53d6\u4e0d\u5230\u6570\u636e\u54e6\uff0c\u8bf7\u7a0d\u5019\uff01");
			} else {

				List<MoneyBean> list = JsonUtil.getMoneyList(response);
				if (isRefresh) {// refreshed data
					// A refresh with products replaces the contents of showingMoneyList in place
					// and sets a new adapter; an empty refresh keeps the old rows and shows a
					// message.
					if (list != null && list.size() > 0 && !isFinishing()) {
						if (showingMoneyList != null)
							showingMoneyList.clear();
						for (int i = 0; i < list.size(); i++) {
							showingMoneyList.add(list.get(i));
						}

						adapter2 = new MoneyListAdapter(BankLeaderActivity.this,
								showingMoneyList);
						listView2.setAdapter(adapter2);
					} else {
						if (!isFinishing()) {
							PublicFunction.showMsg(BankLeaderActivity.this,
									"\u6682\u65e0\u6570\u636e...");
							afterRefreshOrLoad();
						}
					}
					// The loading placeholder is swapped for the list after any refresh reply,
					// even an empty one.
					loadingContainer.setVisibility(View.GONE);
					listView2.setVisibility(View.VISIBLE);
				} else {
					// loaded more data

					if (list != null && list.size() > 0 && !isFinishing()) {

						// New products are appended to the shared list, and the existing adapter
						// is told to redraw.
						for (int i = 0; i < list.size(); i++) {
							showingMoneyList.add(list.get(i));
						}
						adapter2.notifyDataSetChanged();

					} else {

						if (!isFinishing()) {
							// An empty page means the end of the list: the increment is undone so
							// later loads ask for the same page again.
							page--;
							PublicFunction.showMsg(BankLeaderActivity.this,
									"\u4eb2\uff0c\u6682\u65f6\u53ea\u80fd\u52a0\u8f7d\u8fd9\u4e48\u591a\u4e86\uff01");
							afterRefreshOrLoad();
						}
					}
				}

			}
			// Skipped once the activity is finishing; otherwise the indicators stop, and after a
			// refresh the time is shown and saved under the money_refreshtime preference key.
			if (!isFinishing()) {
				afterRefreshOrLoad();
				if (isRefresh) {
					listView2.setRefreshTime(new Date().toLocaleString());
					new PreferenceUtil(BankLeaderActivity.this)
							.savePreferenceStr(
									getString(R.string.money_refreshtime),
									new Date().toLocaleString());
				}
			}
		}

	}

}
