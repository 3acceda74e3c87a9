/*
 * Shows the customers in one queue, chosen by the "workertype" extra: card queue, money queue or
 * card appointments. The list is fetched again on every onResume, so it refreshes on each return
 * from the detail screen. Tapping a row opens BankWorkerWorkActivity with the customer id, the
 * manager name and a flag derived from the queue type, but only when that customer has an accept
 * time.
 */
package com.dorronor.ddlc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.BankClientAdapter;
import com.dorronor.ddlc.object.BankClientBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.List;

public class ClientListActivity extends BaseActivity implements View.OnClickListener {
	private TextView topTextView;
	private ImageView topLeftImage;
	private ListView listView;
	private BankClientAdapter adapter;
	private List<BankClientBean> clientList;
	private ProgressDialog dialog;
	private PreferenceUtil preUtil;
	private String workerType, managerName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bank_card_view);
		// The starting intent must carry extras; workertype picks the title, the server call and
		// the flag passed on, and managerName is forwarded unchanged.
		workerType = getIntent().getExtras().getString("workertype");
		managerName = getIntent().getExtras().getString("managerName");
		init();
	}

	private void init() {
		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候・・・");
		preUtil = new PreferenceUtil(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		// Any type other than cardOrder gets the queue title.
		if ("cardOrder".equals(workerType)) {
			topTextView.setText("预约客户");
		} else {
			topTextView.setText("排队客户");
		}
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// A row counts as accepted when its accept time is non-empty and is not the text
				// "null"; otherwise a hint asks the user to accept it first.
				if (clientList.get(position).getClientAcceptTime().length() > 0 && !"null".equals(clientList.get(position).getClientAcceptTime())) {
					Intent intent = new Intent(ClientListActivity.this, BankWorkerWorkActivity.class);
					intent.putExtra("id", clientList.get(position).getClientId());
					// Flags: cardQueue gives nowCard and cardOrder gives orderCard; moneyQueue
					// gives orderLine for the 预约额度 business type and money for any other. Any
					// other worker type sends no flag.
					if ("cardQueue".equals(workerType)) {
						intent.putExtra("flag", "nowCard");
					} else if ("cardOrder".equals(workerType)) {
						intent.putExtra("flag", "orderCard");
					} else if ("moneyQueue".equals(workerType)) {
						if ("预约额度".equals(clientList.get(position).getClientBusinessType())) {
							intent.putExtra("flag", "orderLine");
						} else {
							intent.putExtra("flag", "money");
						}
					}
					intent.putExtra("managerName", managerName);
					startActivity(intent);
				} else {
					PublicFunction.showMsg(ClientListActivity.this, "当前业务还没受理，请点击受理之后，再操作");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Running the fetch here instead of in init reloads the list each time the screen comes
		// back to the foreground.
		new GetClientList().execute(new Void[] { null });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.topLeftImage:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取客户列表
	 */
	class GetClientList extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String account = preUtil.getPreferenceStr(getString(R.string.user_accout));
			// An unrecognised workertype leaves this null, which onPostExecute handles the same
			// way as a failed fetch.
			String resultMsg = null;
			if ("cardQueue".equals(workerType)) {
				resultMsg = SocketUtil.getDataFromUrlString("lineupList", "phone:" + account);
			} else if ("moneyQueue".equals(workerType)) {
				resultMsg = SocketUtil.getDataFromUrlString("moneyLineupList", "phone:" + account);
			} else if ("cardOrder".equals(workerType)) {
				resultMsg = SocketUtil.getDataFromUrlString("appointCustomerList", "phone:" + account);
			}
			return resultMsg;
		}

		@Override
		protected void onPostExecute(String response) {
			if (null != response && response.length() > 0) {
				// The previous list is cleared in place before the field is replaced. If the new
				// parse gives no rows, an existing adapter is only told to refresh instead of
				// being rebuilt.
				if (clientList != null) {
					clientList.clear();
				}
				clientList = JsonUtil.getClientList(response);
				if (clientList != null && clientList.size() > 0) {
					adapter = new BankClientAdapter(ClientListActivity.this, clientList);
					listView.setAdapter(adapter);
				} else if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				PublicFunction.showMsg(ClientListActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}

			// The dialog is cancelled on both the success and the failure path, after the list or
			// the message has been handled.
			if (dialog != null) {
				dialog.cancel();
			}
		}
	}
}
