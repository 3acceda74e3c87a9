/*
 * Shows the logged-in user's points history. On create, if the network is up, GetDetail sends a
 * "myPointsDetail" request for the stored phone in the background while a progress dialog shows.
 * It then parses the response into ScoreDetailBean items and either binds them to the list view or
 * shows the empty-state layout. A null or empty response shows a failure message instead.
 */
package com.dorronor.ddlc.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.ScoreListAdapter;
import com.dorronor.ddlc.object.ScoreDetailBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.List;

import org.twentyfirstsq.sdk.network.WebUtil;

public class ScoreDetailActivity extends BaseActivity {

	private ListView listView;
	private ScoreListAdapter adapter;
	/**
	 * Stays null until a response parses; after that it is the list the adapter shows.
	 */
	private List<ScoreDetailBean> scoreList;
	private ProgressDialog dialog;
	private PreferenceUtil preUtil;
	private LinearLayout notScoredLayout;
	private ImageView topLeftImage;
	private TextView topTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_detail);

		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("我的积分");
		listView = (ListView) findViewById(R.id.myintgList);
		preUtil = new PreferenceUtil(this);
		notScoredLayout = (LinearLayout) findViewById(R.id.notScoredLayout);

		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候・・・");

		topLeftImage.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});

		// Offline the task never starts, so the dialog never appears and only the message shows.
		if (WebUtil.isConnected(this)) {
			new GetDetail().execute(new Void[] { null });
		}
		else
		{
			PublicFunction.showMsg(this, "网络不给力！");
		}
	}

	class GetDetail extends AsyncTask<Void, Void, String> {

		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		protected String doInBackground(Void... params) {
			String userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));// 获取存储的手机号码
			String resultString = SocketUtil.getDataFromUrlString("myPointsDetail", "phone:" + userPhone);
			return resultString;
		}

		protected void onPostExecute(String response) {
			if (dialog != null) {
				// Cancelling first means every outcome, whether success, no records or failure,
				// removes the dialog.
				dialog.cancel();
			}
			if (response != null && response.length() > 0) {
				scoreList = JsonUtil.getScoreList(response);

				// A null or empty parse result counts as having no records, so the empty-state
				// layout replaces the list.
				if (scoreList != null && scoreList.size() > 0) {

					adapter = new ScoreListAdapter(ScoreDetailActivity.this, scoreList);

					listView.setAdapter(adapter);
				} else {
					// 没有积分记录
					notScoredLayout.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			} else {
				// On a failed request the list stays visible but has no adapter, and the
				// empty-state layout does not show.
				PublicFunction.showMsg(ScoreDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}

		}

	}
}
