/*
 * Shows a paged list of FirdayBean items fetched from the "mostRedFriday" service, with entry
 * points to a card-application flow and a want-buy screen. init wires the views and, when the
 * network is up, starts onRefresh. Both refresh and load-more run GetFirdayList, which reads the
 * shared page counter in the background and then, on the UI thread, replaces or extends
 * showingList, the list the adapter renders. page is the only paging state: onRefresh resets it to
 * 1, onLoadMore raises it first, and an empty or failed load-more lowers it back. Tapping an item
 * opens its detail screen and clears its pending push marker in MyApplication.
 */
package com.dorronor.ddlc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.RedFirdayListAdapter;
import com.dorronor.ddlc.object.FirdayBean;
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
import org.twentyfirstsq.sdk.network.WebUtil;

public class RedFridayActivity extends BaseActivity implements
		View.OnClickListener, LoadListView.IXListViewListener {

	private LoadListView listView;
	private RedFirdayListAdapter adapter;
	private int page = 1;
	private ProgressDialog loadingDialog;
	private LinearLayout loadingContainer;
	private LinearLayout noListLayout;
	private List<FirdayBean> showingList = new ArrayList<FirdayBean>();// 当前显示的列表
	private ImageView topLeftImage;
	private TextView topTextView;
	private PreferenceUtil preUtil;
	private LinearLayout rf_cardLayout;
	private LinearLayout rf_phoneLayout;

	/**
	 * Holds the last tapped item; it stays set after the click listener returns.
	 */
	private FirdayBean clickBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Constants.refreshTime = "2";
		setContentView(R.layout.redfriday_view);
		init();
	}

	private void init() {
		loadingDialog = new ProgressDialog(this);
		preUtil = new PreferenceUtil(this);
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("最红星期五");

		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);
		noListLayout = (LinearLayout) findViewById(R.id.noListLayout);

		listView = (LoadListView) findViewById(R.id.ListView);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// List position 0 is not an item, so position p maps to showingList index p-1 and
				// position 1 opens the first bean; the size check drops any position past the end
				// of the list.
				if (showingList.size() > position - 1 && position != 0) {
					String new_id;

					 clickBean = showingList.get(position -1);
					 new_id = clickBean.getFirdayId();
						
					Intent intent = new Intent(RedFridayActivity.this,
							RedFirdayDetailActivity.class);
					intent.putExtra("pushId", clickBean.getFirdayPushId());
					intent.putExtra("id", new_id);
					startActivity(intent);

					// 点击后清除此推送的提示
					if (MyApplication.pushType2Id != null && PublicFunction.pushInArray(MyApplication.pushType2Id, clickBean.getFirdayId())) {
						PublicFunction.pushDeleteArray(
								MyApplication.pushType2Id, clickBean.getFirdayId());
						// The push flag is cleared once no id of the array is left unread.
						if (PublicFunction.pushArrayCleared(MyApplication.pushType2Id)) {
							MyApplication.pushType2 = false;
						}
						// Redraws the rows after the push array changed; adapter is set here
						// because a tap needs rows, and only a refresh with items builds them.
						adapter.notifyDataSetChanged();
					}
				}

			}
		});
		rf_cardLayout = (LinearLayout) findViewById(R.id.rf_cardLayout);
		rf_cardLayout.setOnClickListener(this);
		rf_phoneLayout = (LinearLayout) findViewById(R.id.rf_phoneLayout);
		rf_phoneLayout.setOnClickListener(this);
		// Without a connection nothing loads and the list stays as laid out; only the message
		// shows.
		if (WebUtil.isConnected(this)) {
			onRefresh();
		} else {
			PublicFunction.showMsg(this, "网络不给力！");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Hands the received intent back with RESULT_OK before closing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.rf_cardLayout:
			String userAccount = preUtil.getPreferenceStr(getString(R.string.user_accout));
			if ("".equals(userAccount)) {// 没有登录，跳转到登录界面
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else {
				// ManualCheck reads the same stored account again in the background and uses it as
				// the phone to query.
				new ManualCheck().execute(new Void[] { null });
			}
			
			break;
		case R.id.rf_phoneLayout:
			Intent intent = new Intent(this, WantBuyActivity.class);
			intent.putExtra("type", "2");
			startActivity(intent);
			break;
		}
	}

	public void onRefresh() {
		// A refresh always restarts from page 1 and flags the task as a refresh, so its result
		// replaces the list instead of extending it.
		page = 1;
		new GetFirdayList().execute(new Boolean[] { true });

	}

	public void onLoadMore() {
		// The page is raised before the request, so the second load-more asks for page 3; a
		// load-more that brings nothing lowers it again.
		page++;
		new GetFirdayList().execute(new Boolean[] { false });
	}

	// 执行完刷新或者更多后调用
	private void afterRefreshOrLoad() {
		// Ends both the pull-to-refresh and load-more indicators, whichever of them started the
		// request.
		listView.stopRefresh();
		listView.stopLoadMore(false);
	}

	class GetFirdayList extends AsyncTask<Boolean, Void, String> {
		/**
		 * Set from the task argument in doInBackground and read in onPostExecute, which AsyncTask
		 * runs afterwards on the UI thread.
		 */
		boolean isRefresh = false;

		@Override
		protected String doInBackground(Boolean... arg0) {
			isRefresh = arg0[0];
			// page is read when the background work runs, so it carries the value onRefresh or
			// onLoadMore set just before execute, for example "page:2,deviceToken:..." after the
			// first load-more.
			String resultString = SocketUtil.getDataFromUrlString(
					"mostRedFriday", "page:" + page + ",deviceToken:"
							+ MyApplication.getPhoneToken());
			return resultString;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String response) {
			if (response != null && response.length() > 0) {
				List<FirdayBean> list = JsonUtil.getFirdayList(response);
				// A refresh replaces showingList and builds a new adapter on it, while a load-more
				// only appends to it.
				if (isRefresh) {
					if (list != null && list.size() > 0) {
						loadingContainer.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if (showingList != null) {
							// showingList is cleared and refilled in place rather than replaced,
							// so it stays the one list the adapters hold.
							showingList.clear();
						}
						for (int i = 0; i < list.size(); i++) {
							showingList.add(list.get(i));
						}
						adapter = new RedFirdayListAdapter(
								RedFridayActivity.this, showingList);
						listView.setAdapter(adapter);
					} else {
						loadingContainer.setVisibility(View.GONE);
						noListLayout.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						afterRefreshOrLoad();
					}

				} else {
					if (list != null && list.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							showingList.add(list.get(i));
						}
						// The adapter was built on showingList, so appending to it and notifying
						// shows the new page under the old rows.
						adapter.notifyDataSetChanged();
					} else {
						// An empty page marks the end, so page drops back and the next load-more
						// asks for the same page again.
						page--;
						PublicFunction.showMsg(RedFridayActivity.this,
								"亲，暂时只能加载这么多了！");
						afterRefreshOrLoad();
					}
				}
			} else {
				// On a null or empty response only a load-more rolls page back; a refresh leaves
				// page at 1.
				if (!isRefresh) {
					page--;
				}
				PublicFunction.showMsg(RedFridayActivity.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
			afterRefreshOrLoad();
			// The refresh time is shown and stored for every refresh, including one whose request
			// failed.
			if (isRefresh) {
				listView.setRefreshTime(new Date().toLocaleString());
				new PreferenceUtil(RedFridayActivity.this).savePreferenceStr(
						getString(R.string.redfirday_refreshtime),
						new Date().toLocaleString());
			}
		}
	}

	// 按登录手机号查询受理信息，再跳转到相应的办卡界面
	class ManualCheck extends AsyncTask<Void, Integer, String> {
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
			String result = SocketUtil.getDataFromUrlString("checkAccepting",
					"phone:" + preUtil.getPreferenceStr(getString(R.string.user_accout)));
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			// The dialog is cancelled before any branch, so it closes on every outcome.
			loadingDialog.cancel();
			if(result!=null && !"".equals(result)){
				Intent intent;
				try {
					// Only the first object of the JSON array is inspected, while the whole raw
					// result is passed on to the map screen.
					JSONObject jsonObject = (JSONObject) (new JSONArray(result)).get(0);
					// In effect only an empty employeeName opens ManageCardActivity; any non-empty
					// name opens ManageCardMapActivity2 with the extras below.
					if(!"交通银行".equals(jsonObject.getString("employeeName"))&&"".equals(jsonObject.getString("employeeName").toString())){
						intent = new Intent(RedFridayActivity.this, ManageCardActivity.class);
						startActivity(intent);
					}else{
						intent = new Intent(RedFridayActivity.this, ManageCardMapActivity2.class);
						intent.putExtra("result", result);
						intent.putExtra("flag", "false");
						intent.putExtra("creditCard", "true");
						startActivity(intent);
					}
				} catch (JSONException e) {
					// On a parse error no screen opens and the failure message shows.
					e.printStackTrace();
					PublicFunction.showMsg(RedFridayActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
				}
			}else{
				PublicFunction.showMsg(RedFridayActivity.this,"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}
}
