/*
 * Runs one Android screen for a bank sales worker with three tabs: card-handling counts, sharing
 * with points and a QR code, and a paged list of financial products. A radio group strip switches
 * the tabs. Each switch moves an indicator, shows one of three layouts and starts that tab's
 * fetch. Counts and points are fetched on plain threads, and the reply reaches a main-thread
 * Handler as a Message: what 1 carries the non-empty reply under "result", and what 2 means
 * nothing came back. Products load through GetMoneyList, which reads the page, category and level
 * fields that tab clicks, onRefresh and onLoadMore change.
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

/**
 * 银行直销员界面（包含为客办卡）
 */
@SuppressLint("HandlerLeak")
public class BankSellWokerActivity extends BaseActivity implements View.OnClickListener, LoadListView.IXListViewListener {
    /**
     * Holds the checked radio button id, which is also the tab index because initSubHeadData gives
     * each button its loop index as id.
     */
    private int showingType = 0; //0:办卡界面；1:分享界面；2:产品界面
    /**
     * The length of this array fixes the number of tabs and divides the screen width for each tab
     * and for the indicator.
     */
    private String[] subHeadTitle = {"办卡", "分享", "产品"};

    private LayoutInflater mInflater;
    private DisplayMetrics displayMe;
    private ImageView subHeadIndicator;
    /**
     * Screen width divided by the tab count. For example, 1080 px over 3 titles gives 360 px.
     */
    private int indicatorWidth;
    private RadioGroup subHeadContent;
    /**
     * X position where the next indicator animation starts. It is updated after every tab switch,
     * so each move begins where the last one ended.
     */
    private int currentIndicatorLeft = 0;
    private TextView topTextView;
    /**
     * True during the two seconds after a first back press. mHandler3 resets it.
     */
    private boolean isExit = false;
    private ImageView topLeftImage;
    private TextView topRightText;
    /**
     * Supplies the logged-in account that every server request and the QR link are built from.
     */
    private PreferenceUtil preUtil;

    /*******************************卡*******************************/
    private LinearLayout cardLayout;//办卡布局文件
    /**
     * This and the next text are filled with a number followed by "人". onClick compares them with
     * "0人" to decide whether a client list can open.
     */
    private TextView queuePersonText;//排队人数
    private TextView orderPersonText;//预约人数
    private TextView bankNameText;
    /**
     * Set from employeeName in the card-count reply and passed on to ClientListActivity. It stays
     * null until a reply has been parsed.
     */
    private String managerName;

    /**
     * 总共人数、本月、今日
     */
    private TextView todayHandlePerson, monthHandlePerson, addHandlePersonText;

    /**
     * 客户经理名称
     */
    private TextView customerManagerName;

    /******************************分享***************************************/
    private RelativeLayout shareLayout;//分享布局文件
    private LinearLayout lookScoreLayout;
    private TextView scoreText;


    private ImageView duihuanImage;//兑换商品
    private TextView shareWeiboText, shareWeixinText, shareQQText;//分享到三方平台
    private EditText shareContentEdit;//分享内容
    private ImageView mycode_image;//推荐二维码

    /*******************************福利产品*******************************/
    private RelativeLayout moneyLayout;
    private LinearLayout loadingContainer;//正在加载数据的消息提示layout
    private LoadListView listView2;//产品列表
    private LinearLayout tabLayout1, tabLayout2, tabLayout3;//不同标签对应的布局文件
    private TextView tabText1, tabText2, tabText3;//不同标签对应的文本内容
    private ImageView upAndDownImage1, upAndDownImage2, upAndDownImage3;
    List<Map<String, Object>> data;
    private MoneyListAdapter adapter2;
    /**
     * One-based page number sent with each product request. onRefresh sets it to 1, onLoadMore
     * raises it, and a load-more that gets nothing lowers it again.
     */
    int page = 1;
    /**
     * Category "1" to "3" and level "1" or "2" are set by the product tab clicks and copied into
     * the request string.
     */
    private String category = "1";
    private String level = "1";
    /**
     * Backs adapter2. A refresh clears and refills it, a load-more appends to it, and item clicks
     * index into it.
     */
    private List<MoneyBean> showingMoneyList = new ArrayList<MoneyBean>();
    /**
     * One toggle per product tab. True means the next click on that tab asks for level "1"; each
     * click flips only its own tab's flag.
     */
    private boolean isClickFirst = true;
    private boolean isClickSecond = true;
    private boolean isClickThree = true;


    /************************微博分享*********************************/
    private Oauth2AccessToken mAccessToken;
    /**
     * Created anew on each Weibo share when the app is installed. onActivityResult forwards the
     * login result to it.
     */
    private SsoHandler mSsoHandler;
    private IWeiboShareAPI mWeiboShareAPI;
    private WeiboAuth mWeiboAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_sell_worker_view);
        MyApplication.getInstance().addActivity(this);
        // The share API and auth object are built before init. They are used only by
        // shareToWeiboMethod and AuthListener.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        // The last argument is one comma-separated string of the permission scopes requested at
        // login.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write," +
                        "statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
        // init loads no data itself. The first card-count fetch comes from onResume, which runs
        // after onCreate.
        init();
        new CheckUpdateUtil(BankSellWokerActivity.this).check();

    }


    /**
     * Binds every view, points the clickable ones at onClick, builds the tab strip, draws the QR
     * code and sets up the product list.
     */
    private void init() {
        topTextView = (TextView) findViewById(R.id.topTextView);
        topTextView.setText("直销人员");
        topRightText = (TextView) findViewById(R.id.topRightText);
        topRightText.setVisibility(View.VISIBLE);
        topRightText.setOnClickListener(this);
        topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
        // The left image is hidden but still wired. A click on it reloads the card counts.
        topLeftImage.setVisibility(View.INVISIBLE);
        topLeftImage.setOnClickListener(this);
        cardLayout = (LinearLayout) findViewById(R.id.cardLayout);
        queuePersonText = (TextView) findViewById(R.id.queuePersonText);
        orderPersonText = (TextView) findViewById(R.id.orderPersonText);
        todayHandlePerson = (TextView) findViewById(R.id.todayHandlePerson);
        monthHandlePerson = (TextView) findViewById(R.id.monthHandlePerson);
        addHandlePersonText = (TextView) findViewById(R.id.addHandlePersonText);
        customerManagerName = (TextView) findViewById(R.id.customerManagerName);
        bankNameText = (TextView) findViewById(R.id.bankNameText);
        queuePersonText.setOnClickListener(this);
        orderPersonText.setOnClickListener(this);

        preUtil = new PreferenceUtil(this);

        subHeadIndicator = (ImageView) findViewById(R.id.subHead_indicator);
        displayMe = new DisplayMetrics();
        // Screen metrics must be read before initSubHeadData, which divides widthPixels by the tab
        // count.
        getWindowManager().getDefaultDisplay().getMetrics(displayMe);
        mInflater = LayoutInflater.from(BankSellWokerActivity.this);
        preUtil = new PreferenceUtil(BankSellWokerActivity.this);


        subHeadContent = (RadioGroup) findViewById(R.id.subHead_content);
        // The first button is checked here before initRadioGroupListener attaches the listener.
        // Because of that order, no tab callback or fetch fires during start-up.
        initSubHeadData();
        initRadioGroupListener();

        /** 分享的一些事 */
        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        lookScoreLayout = (LinearLayout) findViewById(R.id.lookScoreLayout);
        lookScoreLayout.setOnClickListener(this);//查看详情布局
        shareWeiboText = (TextView) findViewById(R.id.shareWeiboText);
        shareWeixinText = (TextView) findViewById(R.id.shareWeixinText);
        shareQQText = (TextView) findViewById(R.id.shareQQText);
        shareWeiboText.setOnClickListener(this);
        shareWeixinText.setOnClickListener(this);
        shareQQText.setOnClickListener(this);
        shareContentEdit = (EditText) findViewById(R.id.shareContentEdit);
        mycode_image = (ImageView) findViewById(R.id.mycode_image);//二维码
        scoreText = (TextView) findViewById(R.id.scoreText);


        duihuanImage = (ImageView) findViewById(R.id.duihuanImage);//兑换商品
        duihuanImage.setOnClickListener(this);
        // The QR code encodes a link that ends with the stored account. If encoding throws, the
        // error is printed and the image keeps its layout default.
        try {
            ShareView shareUtil = new ShareView(this);
            String content = "http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel=" + preUtil.getPreferenceStr(getString(R.string.user_accout));
            Bitmap bmp = shareUtil.Create2DCode(content);
            // A null bitmap also leaves the layout default in place.
            if (bmp != null) {
                mycode_image.setImageBitmap(bmp);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (WriterException e) {
            e.printStackTrace();
        }

        /**产品的一些事儿*/
        moneyLayout = (RelativeLayout) findViewById(R.id.moneyLayout);
        loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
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

        // Marks the first product tab as selected to match the default category "1".
        tabLayout1.setSelected(true);
        listView2 = (LoadListView) findViewById(R.id.listView2);
        // Turns on pull-up loading. Pull and load events come back to onRefresh and onLoadMore.
        listView2.setPullLoadEnable(true);
        listView2.setXListViewListener(BankSellWokerActivity.this);
        listView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(BankSellWokerActivity.this, MoneyFragmentDetail.class);
                // The clicked position is reduced by one before indexing showingMoneyList, so
                // position 1 opens the first bean.
                intent.putExtra("id", showingMoneyList.get(position - 1).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * 初始化头部标签数据
     */
    private void initSubHeadData() {
        // Each tab gets the same width. For example, a 720 px screen gives 240 px for both the
        // indicator and each button.
        indicatorWidth = displayMe.widthPixels / subHeadTitle.length;
        ViewGroup.LayoutParams cursor_Params = subHeadIndicator.getLayoutParams();
        cursor_Params.width = indicatorWidth;
        subHeadIndicator.setLayoutParams(cursor_Params);
        subHeadIndicator.setBackgroundResource(R.color.message_top_color_selected);
        // Clears the group first, so a second call does not add a second set of buttons.
        subHeadContent.removeAllViews();
        for (int i = 0; i < subHeadTitle.length; i++) {
            RadioButton rb = (RadioButton) mInflater.inflate(R.layout.radiogroup_item, null);
            if (i == 0) {
                rb.setChecked(true);
            }
            // The id equals the index, so the listener's getChildAt(checkedId) returns this same
            // button.
            rb.setId(i);
            rb.setText(subHeadTitle[i]);
            rb.setSingleLine(true);
            // RadioGroup lays out children as a LinearLayout, so these params set each button to
            // the tab width and the full strip height.
            rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            subHeadContent.addView(rb);
        }
    }

    /**
     * RadioGroup的监听器
     */

    private void initRadioGroupListener() {
        subHeadContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is used as a child index. Only ids 0 to 2 have a child, and getChildAt
                // returns null for any other value, so those are ignored.
                if (subHeadContent.getChildAt(checkedId) != null) {
                    showingType = checkedId;
                    // Slides the indicator from its last left edge to the new button's left edge.
                    // With 240 px tabs, moving from tab 0 to tab 2 goes from 0 to 480 px, and
                    // fill-after keeps it there.
                    TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft,
                            ((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft(), 0f, 0f);
                    animation.setInterpolator(new LinearInterpolator());
                    animation.setDuration(100);
                    animation.setFillAfter(true);
                    // 执行位移动画
                    subHeadIndicator.startAnimation(animation);
                    // Saves the new edge so the next animation starts from here instead of from 0.
                    currentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft();
                    if (showingType == 0) {
                        cardLayout.setVisibility(View.VISIBLE);
                        shareLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.GONE);
                        // Every switch refetches that tab's data. Tab 2 goes through onRefresh,
                        // which resets the page to 1.
                        getdatafromserver();
                    } else if (showingType == 1) {
                        cardLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.VISIBLE);
                        moneyLayout.setVisibility(View.GONE);
                        getScorefromserver();
                    } else if (showingType == 2) {
                        cardLayout.setVisibility(View.GONE);
                        shareLayout.setVisibility(View.GONE);
                        moneyLayout.setVisibility(View.VISIBLE);
                        onRefresh();
                    }
                }
            }
        });
    }

    /**
     * Loads the card counts for the stored account on a new thread. With no connection, it only
     * shows a message and starts nothing.
     */
    private void getdatafromserver() {
        if (WebUtil.isConnected(BankSellWokerActivity.this)) {
            // Indeterminate and cancelable. The worker thread dismisses it after posting its
            // result.
            final ProgressDialog dialog = ProgressDialog.show(BankSellWokerActivity.this, "", "拼命加载中，请稍候・・・", true, true);
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    String userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));
                    String content = "phone:" + userPhone;
                    String resultString = SocketUtil.getDataFromUrlString("workerDoCard", content);
                    Message ms = new Message();
                    // A null or empty reply becomes what 2, and mHandler then shows a load-failure
                    // toast.
                    if (resultString != null && !resultString.equals("") && resultString.length() != 0) {
                        Bundle bundle = new Bundle();
                        bundle.putString("result", resultString);
                        ms.setData(bundle);
                        ms.what = 1;
                    } else {
                        ms.what = 2;
                    }
                    // The message is queued before the dialog is dismissed, so the views update on
                    // the main thread after this thread ends.
                    mHandler.sendMessage(ms);
                    dialog.dismiss();

                }
            });
            t.start();
        } else {
            PublicFunction.showMsg(BankSellWokerActivity.this, "网络不给力！");
        }

    }

    /**
     * Created as a field while the activity is built, so it handles messages on the main thread
     * and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = null;
                    String result = msg.getData().getString("result");
                    // A reply of two characters or fewer, such as "[]", leaves every view
                    // unchanged.
                    if (result.length() > 2) {
                        // Only the first object of the array is read. A missing key throws
                        // JSONException, which is printed, and views set before that key keep
                        // their new text.
                        jsonObject = (JSONObject) new JSONArray(result).get(0);
                        queuePersonText.setText(jsonObject.getString("lineUp").toString() + "人");
                        orderPersonText.setText(jsonObject.getString("yyNum").toString() + "人");
                        todayHandlePerson.setText(jsonObject.getString("todayNum").toString() + "人");
                        monthHandlePerson.setText(jsonObject.getString("monthNum").toString() + "人");
                        addHandlePersonText.setText(jsonObject.getString("total").toString() + "人");
                        bankNameText.setText("示例金融" + jsonObject.getString("bankName").toString());
                        // Kept for the queue and order clicks, which pass it to
                        // ClientListActivity.
                        managerName = jsonObject.getString("employeeName");
                        customerManagerName.setText(jsonObject.getString("jobTitle").toString() + ":" +
                                jsonObject.getString("employeeName").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BankSellWokerActivity.this, "数据加载失败", Toast.LENGTH_SHORT).show();
            }


        }
    };

    /**
     * Single click handler for the tabs, counts, top bar, share buttons, gift and score views,
     * dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tab 1 sets category "1". Its level alternates with each click: the first click asks
            // for level "1" with the highlighted falling icon, the next asks for "2" with the
            // rising icon, then "1" again.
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
                tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
                tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
                tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
                // Paging is reset before onRefresh reloads page 1 with the new category and level.
                // Tabs 2 and 3 follow the same steps.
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
                tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
                tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
                tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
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
                tabText1.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
                tabText2.setTextColor(getResources().getColorStateList(R.color.money_top_text_color));
                tabText3.setTextColor(getResources().getColorStateList(R.color.money_top_text_color_selected));
                listView2.resetLoadMore();
                onRefresh();
                break;
            case R.id.queuePersonText:
                // Text that is not exactly "0人", including the layout default before the first
                // load, opens the queue list.
                if (!"0人".equals(queuePersonText.getText().toString())) {
                    Intent intent = new Intent(BankSellWokerActivity.this, ClientListActivity.class);
                    intent.putExtra("workertype", "cardQueue");
                    intent.putExtra("managerName", managerName);
                    startActivity(intent);
                } else {
                    PublicFunction.showMsg(BankSellWokerActivity.this, "暂无排队客户");
                }
                break;
            case R.id.orderPersonText:
                if (!"0人".equals(orderPersonText.getText().toString())) {
                    Intent intent = new Intent(BankSellWokerActivity.this, ClientListActivity.class);
                    intent.putExtra("workertype", "cardOrder");
                    intent.putExtra("managerName", managerName);
                    startActivity(intent);
                } else {
                    PublicFunction.showMsg(BankSellWokerActivity.this, "暂无预约客户");
                }
                break;
            case R.id.topLeftImage:
                getdatafromserver();
                break;
            // Logout stops PointService, then sends an empty position. The task reads the account
            // in doInBackground before its onPostExecute clears it, so the request still carries
            // the phone number.
            case R.id.topRightText:
                //停止定位服务，并向服务端发送空位置
                Intent intent2 = new Intent(BankSellWokerActivity.this, PointService.class);
                stopService(intent2);
                sendNullToService se = new sendNullToService();
                se.execute((Void) null);
                Intent intent = new Intent(BankSellWokerActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.duihuanImage:
                // The intent variable declared in the logout case stays in scope for the rest of
                // the switch block, so the later cases assign to it without declaring it.
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(BankSellWokerActivity.this, GiftConvertActivity.class);
                startActivity(intent);
                break;
            case R.id.lookScoreLayout:
                intent = new Intent(BankSellWokerActivity.this, ScoreDetailActivity.class);
                startActivity(intent);
                break;
            case R.id.shareWeiboText:
                shareToWeiboMethod();
                break;
            case R.id.shareWeixinText:
                // The WeChat and QQ buttons call the same method with false and true. The text box
                // is cleared after each share.
                ShareView share = new ShareView(BankSellWokerActivity.this);
                share.shareArticleByWeixin(false, shareContentEdit.getText().toString());
                shareContentEdit.setText("");
                break;
            case R.id.shareQQText:
                share = new ShareView(BankSellWokerActivity.this);
                share.shareArticleByWeixin(true, shareContentEdit.getText().toString());
                shareContentEdit.setText("");
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and every return to the foreground, whichever tab is showing, and
        // reloads the card counts.
        getdatafromserver();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key never reaches super.onKeyDown, so the default finish does not run. exit
        // decides what happens.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            flag = false;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 退出
     */
    public void exit() {
        // The first press arms a two-second window. For presses at 0 s and 1.5 s, the second exits
        // the app. For presses at 0 s and 2.5 s, mHandler3 has already cleared isExit, so the
        // second press only shows the prompt again.
        if (!isExit) {
            isExit = true;
            PublicFunction.showMsg(BankSellWokerActivity.this, "再按一次退出程序");
            mHandler3.sendEmptyMessageDelayed(0, 2000);
        } else {
            MyApplication.getInstance().exit(BankSellWokerActivity.this);
        }
    }

    /**
     * Only clears isExit. What the message carries does not matter.
     */
    Handler mHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }
    };

    /**
     * Works like getdatafromserver but asks for the points total and posts to mHandler2. It makes
     * no connectivity check first.
     */
    public void getScorefromserver() {
        final ProgressDialog dialog = ProgressDialog.show(BankSellWokerActivity.this, "", "拼命加载中，请稍候 …", true, true);
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));
                String content = "phone:" + userPhone;
                String resultString = SocketUtil.getDataFromUrlString("myPoints", content);
                Message ms = new Message();
                if (resultString != null && !resultString.equals("") && resultString.length() != 0) {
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

    private Handler mHandler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    String result = msg.getData().getString("result");
                    // A short reply such as "[]" shows a score of "0" instead of leaving the old
                    // value.
                    if (result.length() > 2) {
                        jsonObject = (JSONObject) new JSONArray(msg.getData().getString("result")).get(0);
                        scoreText.setText(jsonObject.getString("totalScore").toString());
                    } else {
                        scoreText.setText("0");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                PublicFunction.showMsg(BankSellWokerActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
            }


        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    //向服务端发送空位置，并清除本地登录信息
    class sendNullToService extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... arg0) {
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


    /**
     * registerApp runs in both branches. If Weibo is missing, it only registers a download
     * listener that reports a cancel. Otherwise, it starts a login whose result reaches
     * AuthListener.
     */
    public void shareToWeiboMethod() {
        boolean isInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
        mWeiboShareAPI.registerApp();
        if (!isInstalledWeibo) {
            mWeiboShareAPI.registerWeiboDownloadListener(new IWeiboDownloadListener() {
                @Override
                public void onCancel() {
                    PublicFunction.showMsg(BankSellWokerActivity.this, "取消下载");
                }
            });
        } else {
            mSsoHandler = new SsoHandler(BankSellWokerActivity.this, mWeiboAuth);
            mSsoHandler.authorize(new AuthListener());
        }
    }

    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken != null && mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(BankSellWokerActivity.this, mAccessToken);

                // The status text joins a fixed prefix, the user's text and the QR link with the
                // account. It is posted to the Weibo status update endpoint, and mListener gets
                // the outcome.
                WeiboParameters params = new WeiboParameters();
                params.put("access_token", mAccessToken.getToken());
                params.put("status", "快嘀理财，服务到家 【示例金融】" + shareContentEdit.getText().toString()
                        + "  【http://203.0.113.10/didi_qrcode/qrcode.html?recommendTel=" +
                        preUtil.getPreferenceStr(getString(R.string.user_accout)) + "】");
                AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/update.json",
                        params, "POST", mListener);
            } else {
                // A failed login shows the returned code in the toast when the bundle holds one.
                String code = values.getString("code");
                String message = "授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(BankSellWokerActivity.this, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            Toast.makeText(BankSellWokerActivity.this,
                    "取消授权", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(BankSellWokerActivity.this,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 分享成功消息需要回调方法处理
     */
    private RequestListener mListener = new RequestListener() {
        // Each toast is wrapped in runOnUiThread, so it is shown from the main thread whichever
        // thread the runner calls back on.
        @Override
        public void onComplete(String response) {
            BankSellWokerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PublicFunction.showMsg(BankSellWokerActivity.this, "分享成功");
                }
            });
        }

        @Override
        public void onWeiboException(WeiboException e) {
            BankSellWokerActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PublicFunction.showMsg(BankSellWokerActivity.this, "新浪分享功能正在被审核中，他们很磨蹭的有木有？");
                }
            });
        }
    };

    /**
     * Stops both the pull-down and pull-up indicators of the product list.
     */
    private void afterRefreshOrLoad() {
        listView2.stopRefresh();
        listView2.stopLoadMore(false);
    }

    @Override
    public void onRefresh() {
        // Always restarts at page 1. Tab switches and product tab clicks call this as well as
        // pull-down.
        page = 1;
        GetMoneyList getMoney = new GetMoneyList();
        getMoney.execute(true);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request and lowered again if nothing comes back, so the
        // next load-more asks for the same page.
        page++;
        GetMoneyList getMoney = new GetMoneyList();
        getMoney.execute(false);
    }

    // 获取理财产品列表
    class GetMoneyList extends AsyncTask<Boolean, Void, String> {
        /**
         * Set in doInBackground from the execute argument and read in onPostExecute. AsyncTask
         * runs those two steps in that order.
         */
        boolean isRefresh = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Boolean... params) {
            isRefresh = params[0];
            // Fields are read when the background step runs, not when execute is called. For
            // example, tab 2, level 1, page 3 sends "category:2,level:1,page:3".
            String content = "category:" + category + ",level:" + level + ",page:" + page;
            String resultString = SocketUtil.getDataFromUrlString("getMoneyProducts", content);
            return resultString;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null && response.length() > 0) {
                // For a refresh, a non-empty list replaces the shown beans and a new adapter is
                // set, while an empty one only shows "no data". For a load-more, the beans are
                // appended.
                List<MoneyBean> list = JsonUtil.getMoneyList(response);
                if (isRefresh) {
                    // Once the screen is finishing, every list result is dropped: no update, no
                    // message and no end to the refresh animation.
                    if (list != null && list.size() > 0 && !isFinishing()) {
                        if (showingMoneyList != null) {
                            showingMoneyList.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            showingMoneyList.add(list.get(i));
                        }
                        // A new adapter is built on every refresh. A load-more only notifies
                        // adapter2, so it expects a refresh to have set the adapter first.
                        adapter2 = new MoneyListAdapter(BankSellWokerActivity.this, showingMoneyList);
                        listView2.setAdapter(adapter2);
                    } else if (!isFinishing()) {
                        PublicFunction.showMsg(BankSellWokerActivity.this, "暂无数据...");
                        afterRefreshOrLoad();
                    }
                    // Any non-empty refresh reply hides the loading view, even when it parsed to
                    // no beans. A null reply leaves the view as it was.
                    loadingContainer.setVisibility(View.GONE);
                    listView2.setVisibility(View.VISIBLE);
                } else {
                    if (list != null && list.size() > 0 && !isFinishing()) {
                        for (int i = 0; i < list.size(); i++) {
                            showingMoneyList.add(list.get(i));
                        }
                        adapter2.notifyDataSetChanged();
                    } else if (!isFinishing()) {
                        // For example, a load-more for page 3 that parses to nothing sets page
                        // back to 2, so the next pull-up sends page 3 again.
                        page--;
                        PublicFunction.showMsg(BankSellWokerActivity.this, "亲，暂时只能加载这么多了！");
                        afterRefreshOrLoad();
                    }
                }
            } else if (!isFinishing()) {
                if (!isRefresh) {
                    // A refresh keeps page at 1. Only a failed load-more is stepped back.
                    page--;
                }
                PublicFunction.showMsg(BankSellWokerActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
            }
            if (!isFinishing()) {
                afterRefreshOrLoad();
                if (isRefresh) {
                    // Only a refresh that is not dropped as finishing updates the shown and stored
                    // refresh time. A load-more does not change it.
                    listView2.setRefreshTime(new Date().toLocaleString());
                    // The refresh time is also stored under the money_refreshtime preference, in
                    // the same locale format that the list shows.
                    preUtil.savePreferenceStr(getString(R.string.money_refreshtime), new Date().toLocaleString());
                }
            }
        }

    }
}
