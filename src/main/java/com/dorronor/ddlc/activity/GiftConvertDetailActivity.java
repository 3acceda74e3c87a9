/*
 * Shows one gift's details and the user's point total, and lets the user redeem the gift with a
 * card number. The "id" extra from the launching intent starts GetDetail, which fills the title,
 * needed score, description and image. Tapping the redeem image opens ConvertDialog. A non-empty
 * card number is saved to preferences, and then GiftConvert reads the id, phone and card and sends
 * a convertGift request. The returned result code picks the message shown, and a successful
 * redemption fetches the points again. The point total is loaded on a plain thread on every resume
 * and written to scoreNumberText through mHandler.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.GiftBean;
import com.dorronor.ddlc.util.ImageLoader;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.ConvertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

@SuppressLint("HandlerLeak")
public class GiftConvertDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView topLeftImage;
    private TextView topTextView;
    private LinearLayout loadingContainer;
    private TextView scoreNumberText, convertScore, giftContentText, giftTitle;
    private TextView scoreDetailText;
    private ImageView convertClickImage, detailImage;
    /**
     * Loads the gift image into detailImage.
     */
    public ImageLoader imageLoader;
    /**
     * Shared by the dialog callback, which saves the card number, and by GiftConvert, which reads
     * it back along with the account phone.
     */
    private PreferenceUtil preUtil;
    /**
     * The gift id from the intent extras, used by both GetDetail and GiftConvert.
     */
    private String idString;
    /**
     * Set by GetDetail and stays null until a detail response has been parsed.
     */
    private GiftBean bean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.giftconvert_detail);
        init();

    }

    /**
     * 对控件进行初始化
     */
    private void init() {
        preUtil = new PreferenceUtil(GiftConvertDetailActivity.this);
        imageLoader = new ImageLoader(GiftConvertDetailActivity.this);
        topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
        topLeftImage.setVisibility(View.VISIBLE);
        topLeftImage.setOnClickListener(this);
        topTextView = (TextView) findViewById(R.id.topTextView);
        topTextView.setText("礼品详情");

        loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
        scoreNumberText = (TextView) findViewById(R.id.scoreNumberText);
        scoreDetailText = (TextView) findViewById(R.id.scoreDetailText);
        scoreDetailText.setOnClickListener(this);
        detailImage = (ImageView) findViewById(R.id.detailImage);
        convertClickImage = (ImageView) findViewById(R.id.convertClickImage);
        convertClickImage.setOnClickListener(this);
        giftTitle = (TextView) findViewById(R.id.giftTitle);
        convertScore = (TextView) findViewById(R.id.convertScore);
        giftContentText = (TextView) findViewById(R.id.giftContentText);

        // The launching intent must carry extras. With a missing or empty id, no detail request is
        // made and the fields keep their layout values.
        idString = getIntent().getExtras().getString("id");

        if (idString != null && !"".equals(idString)) {
            new GetDetail().execute(idString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points are fetched again on every resume, including when the user comes back from
        // ScoreDetailActivity.
        getdatafromserver();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topLeftImage:
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.convertClickImage:
                ConvertDialog dialog = new ConvertDialog(GiftConvertDetailActivity.this, "请输入您的卡号",
                        new ConvertDialog.OnCustomDialogListener() {

                            @Override
                            public void Buy(String cardNumber) {
                                // The card number is saved under card_number, not passed to the
                                // task, so GiftConvert reads it from preferences in the
                                // background.
                                if (!"".equals(cardNumber)) {
                                    preUtil.savePreferenceStr(getString(R.string.card_number),
                                            cardNumber);
                                    // Connectivity is checked before starting the request, so the
                                    // user gets a network message without waiting for a timeout.
                                    if (WebUtil.isConnected(GiftConvertDetailActivity.this)) {
                                        new GiftConvert().execute();
                                    } else {
                                        PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                                "糟糕，网络不给力，请稍后再试。");
                                    }

                                } else {
                                    PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                            "亲，您还没有输入卡号哦！");

                                }
                            }
                        });
                dialog.show();
                break;
            case R.id.scoreDetailText:
                Intent intent = new Intent(GiftConvertDetailActivity.this, ScoreDetailActivity.class);
                startActivity(intent);
                break;

        }
    }

    class GetDetail extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The loading view is shown before the request and hidden first thing in
            // onPostExecute, whatever the result.
            loadingContainer.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String result = SocketUtil.getDataFromUrlString("getGiftsInfoById", "id:" + params[0]);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            loadingContainer.setVisibility(View.GONE);
            if (response != null && response.length() > 0) {
                // If parsing gives null, the views keep their current text and no message is
                // shown.
                bean = JsonUtil.getGifDetail(response);
                if (bean != null) {
                    giftTitle.setText(bean.getGiftName());
                    convertScore.setText(bean.getNeedScore());
                    giftContentText.setText(bean.getGiftDes());
                    // The image URL is the image URL prefix from MyApplication's bean followed by
                    // the gift's photo name.
                    imageLoader.DisplayImage(MyApplication.getBean().getImageUrl()
                            + bean.getGiftPhoto(), detailImage);
                }
            } else {
                PublicFunction.showMsg(GiftConvertDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
            }
        }
    }

    // 礼品兑换接口:convertGift
    class GiftConvert extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... params) {
            // Sends comma-separated key:value pairs; id 7 gives
            // "id:7,phone:<account>,card:<card>".
            String result = SocketUtil.getDataFromUrlString(
                    "convertGift",
                    "id:" + idString + ","
                            + "phone:"
                            + preUtil.getPreferenceStr(getString(R.string.user_accout)) + ","
                            + "card:"
                            + preUtil.getPreferenceStr(getString(R.string.card_number)));
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response is reported as a network problem, and one that is not a JSON array
            // of objects as a busy system.
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONArray(response).getJSONObject(0);
                    // Codes "0" to "3" each show their own message. Any other value shows nothing.
                    if (jsonResult.getString("result").equals("0")) {
                        PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                "亲，礼品已经为您预留好了，请于5个工作日后到商户处刷卡领取和消费。");
                        // After a successful redemption, the points are fetched again so
                        // scoreNumberText shows the new total.
                        getdatafromserver();
                    } else if (jsonResult.getString("result").equals("1")) {
                        PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                "哎呀，积分不够了，去赚多点再来吧。");
                    } else if (jsonResult.getString("result").equals("2")) {
                        PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                "亲，此商品已被抢空了，换点别的吧。");
                    } else if (jsonResult.getString("result").equals("3")) {
                        PublicFunction.showMsg(GiftConvertDetailActivity.this,
                                "亲，此商品兑换已达上限，换点别的吧。");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PublicFunction.showMsg(GiftConvertDetailActivity.this, "糟糕！系统繁忙，请稍候再试！");
                }
            } else {
                PublicFunction.showMsg(GiftConvertDetailActivity.this,
                        "糟糕，网络不给力，请稍后再试。");
            }
        }
    }

    public void getdatafromserver() {
        // Same points fetch as the gift list screen: a plain thread makes the call and posts what
        // 1 with the result, or what 2 when empty, to mHandler.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil preUtil = new PreferenceUtil(GiftConvertDetailActivity.this);
                String phone = preUtil.getPreferenceStr(getString(R.string.user_accout));
                String result = SocketUtil.getDataFromUrlString("myPoints", "phone:" + phone);
                Message msg = new Message();
                if (result != null && !result.equals("") && result.length() != 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", result);
                    msg.setData(bundle);
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                mHandler.sendMessage(msg);
            }
        });
        t.start();
    }

    /**
     * Built on the main thread without a Looper, so handleMessage can update scoreNumberText
     * directly; only what 1 is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    try {
                        JSONObject jsonResult = new JSONObject();
                        String result = msg.getData().getString("result");
                        // A result of two characters or fewer, such as "[]", is shown as 0.
                        // Otherwise totalScore is read from the first element of the array.
                        if (result.length() > 2) {
                            jsonResult = (JSONObject) new JSONArray(msg.getData().getString(
                                    "result")).get(0);
                            scoreNumberText.setText(jsonResult.getString("totalScore").toString());
                        } else {
                            scoreNumberText.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };

}
