/*
 * Shows a paged list of gifts and the user's point total. Pull-to-refresh sets page to 1, and
 * load-more raises it. Each then starts a GetGiftList task that requests that page. On the main
 * thread the task either replaces or extends the shared giftList. A failed or empty load-more puts
 * page back. The point total is fetched on a plain thread each time the screen resumes, then
 * passed to mHandler, which writes it into text2.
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
import com.dorronor.ddlc.adapter.GiftListAdapter;
import com.dorronor.ddlc.object.GiftBean;
import com.dorronor.ddlc.util.Constants;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.LoadListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class GiftConvertActivity extends BaseActivity implements LoadListView.IXListViewListener,
        View.OnClickListener {
    private ImageView topLeftImage;
    private TextView topTextView;
    private TextView text2;
    private LoadListView listView;
    private GiftListAdapter adapter;
    private LinearLayout loadingContainer;
    private TextView scoreDetailText;

    /**
     * The 1-based page number sent as "page:N". A failed or empty load-more puts it back, so if
     * page 3 fails the next load-more asks for page 3 again.
     */
    int page = 1;
    /**
     * The one list shown by the adapter. A refresh clears and refills it in place, and a load-more
     * appends to it.
     */
    private List<GiftBean> giftList = new ArrayList<GiftBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Constants.refreshTime = "3";
        setContentView(R.layout.giftconvert_view);
        init();
    }

    /**
     * 对控件进行初始化
     */
    private void init() {
        topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
        topLeftImage.setVisibility(View.VISIBLE);
        topLeftImage.setOnClickListener(this);
        topTextView = (TextView) findViewById(R.id.topTextView);
        topTextView.setText("礼品兑换");
        text2 = (TextView) findViewById(R.id.text2);
        loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
        scoreDetailText = (TextView) findViewById(R.id.scoreDetailText);
        scoreDetailText.setOnClickListener(this);

        listView = (LoadListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);
        // The first load uses the same refresh path, so the first page is requested as soon as the
        // views are bound.
        onRefresh();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topLeftImage:
                // Returns the intent that launched this screen with RESULT_OK.
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case R.id.scoreDetailText:
                Intent intent = new Intent(GiftConvertActivity.this, ScoreDetailActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators, passing false to stopLoadMore.
     */
    private void afterRefreshOrLoad() {
        listView.stopRefresh();
        listView.stopLoadMore(false);
    }

    @Override
    public void onRefresh() {
        page = 1;
        // True marks the task as a refresh, so onPostExecute replaces the list instead of
        // appending to it.
        new GetGiftList().execute(true);
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the task starts because doInBackground reads page only when it
        // runs.
        page++;
        new GetGiftList().execute(false);
    }

    class GetGiftList extends AsyncTask<Boolean, Void, String> {
        boolean isRefresh = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Boolean... params) {
            // Kept on the task instance so onPostExecute, which runs on the main thread, knows
            // which path to take.
            isRefresh = params[0];
            String result = SocketUtil.getDataFromUrlString("getGifts", "page:" + page);
            return result;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null && response.length() > 0) {
                // JsonUtil.getGiftList may return null or an empty list, and both lead to the
                // no-data branches below.
                List<GiftBean> list = JsonUtil.getGiftList(response);

                if (isRefresh) {
                    if (list != null && list.size() > 0) {
                        if (giftList != null) {
                            giftList.clear();
                        }
                        for (int i = 0; i < list.size(); i++) {
                            giftList.add(list.get(i));
                        }
                        // Each refresh that returns items sets a new adapter over the same
                        // giftList.
                        adapter = new GiftListAdapter(GiftConvertActivity.this, giftList);
                        listView.setAdapter(adapter);
                    } else {
                        PublicFunction.showMsg(GiftConvertActivity.this, "暂无数据...");
                        afterRefreshOrLoad();
                    }
                    // The loading view is hidden here only when a refresh got a non-empty
                    // response.
                    loadingContainer.setVisibility(View.GONE);
                } else {
                    // Appends to the list; the adapter is made here when no refresh has returned
                    // items yet. With nothing appended, the page is asked for again next time.
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            giftList.add(list.get(i));
                        }
                        if (adapter == null) {
                            adapter = new GiftListAdapter(GiftConvertActivity.this, giftList);
                            listView.setAdapter(adapter);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        page--;
                        PublicFunction.showMsg(GiftConvertActivity.this, "亲，暂时只能加载这么多了");
                        afterRefreshOrLoad();
                    }
                }

            } else {
                // With no response, only a load-more rolls page back; a refresh leaves page at 1.
                if (!isRefresh) {
                    page--;
                }
                PublicFunction.showMsg(GiftConvertActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
            }

            // Runs on every outcome, so neither indicator is left spinning.
            afterRefreshOrLoad();
            if (isRefresh) {
                // Only a refresh shows and saves the refresh time under the giftlist_refreshtime
                // key, even when the refresh failed.
                listView.setRefreshTime(new Date().toLocaleString());
                PreferenceUtil preUtil = new PreferenceUtil(GiftConvertActivity.this);
                preUtil.savePreferenceStr(getString(R.string.giftlist_refreshtime), new Date()
                        .toLocaleString());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getdatafromserver();
    }

    public void getdatafromserver() {
        // The network call runs off the main thread; the result goes through mHandler because
        // views may be touched only on the main thread.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PreferenceUtil preUtil = new PreferenceUtil(GiftConvertActivity.this);
                String phone = preUtil.getPreferenceStr(getString(R.string.user_accout));
                String result = SocketUtil.getDataFromUrlString("myPoints", "phone:" + phone);
                Message msg = new Message();
                // what 1 carries the raw result in the bundle. what 2 means nothing came back, and
                // the handler ignores it.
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
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread.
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
                            text2.setText(jsonResult.getString("totalScore").toString());
                        } else {
                            text2.setText("0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }

    };

}
