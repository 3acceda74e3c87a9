/*
 * Lists queued or reserved clients for a leader and lets the leader hand one of them to a manager.
 * The intent extra sets the title and the server method. ManualCheck fetches the client list off
 * the UI thread and binds it through OrderClientAdapter. A row tap starts GetManagerData, whose
 * result goes through mHandler into a wheel inside a bottom PopupWindow. Confirming a manager runs
 * SwitchPersonToServer, which sends the item id with that manager's phone and reloads the list on
 * success; itemIdStr, managerList, managerListString and showingType carry state between these
 * steps, so they must be set in that order.
 */
package com.dorronor.ddlc.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.OrderClientAdapter;
import com.dorronor.ddlc.object.ClientInfoBean;
import com.dorronor.ddlc.object.ManagerListBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.OnWheelChangedListener;
import com.dorronor.ddlc.view.StrericWheelAdapter;
import com.dorronor.ddlc.view.WheelView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the adapter's click listener, so row taps arrive in clickItem.
 */
public class LeaderNowCardActivity extends BaseActivity implements OrderClientAdapter.ClickInterface {

	private ListView listView;
	private ProgressDialog dialog;
	private List<ClientInfoBean> clientInfoList = new ArrayList<ClientInfoBean>();
	ImageView topLeftImage;
	TextView topTextView;
	private PreferenceUtil preUtil;
	private String userPhone;
	private String flag;
	private String requestMethodStr;
	private OrderClientAdapter adapter;
	private PopupWindow mPopupWindowDialog;
	private LayoutInflater mInflater;
	private View view;
	private ImageView cancelImage;
	private ImageView okImage;
	private TextView chooseText;
	private RelativeLayout allLayout;
	private List<ManagerListBean> managerList = new ArrayList<ManagerListBean>();
	private String showingType;
	private String[] managerListString = null;
	private String itemIdStr;
	List<Map<String, Object>> data;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadernowcardactivity);
		// getExtras() must be non-null here or onCreate throws; the code checks the values "now",
		// "money" and "nowOrder".
		flag = getIntent().getExtras().getString("leaderfalg");
		init();
	}

	private void init() {
		preUtil = new PreferenceUtil(LeaderNowCardActivity.this);
		dialog = new ProgressDialog(LeaderNowCardActivity.this);
		dialog.setMessage("飞快加载中，请稍候・・・");
		topTextView = (TextView) findViewById(R.id.topTextView);
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back arrow returns RESULT_OK with the launching intent unchanged.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		// Only "nowOrder" gets the reservation title; every other flag gets the queue title.
		if ("nowOrder".equals(flag)) {
			topTextView.setText("预约客户");
		} else {
			topTextView.setText("排队客户");
		}
		userPhone = preUtil.getPreferenceStr(getString(R.string.user_accout));
		listView = (ListView) findViewById(R.id.nowcardList_leader);
		if ("now".equals(flag)) {
			requestMethodStr = "viewLineupDetails";
		} else if ("money".equals(flag)) {
			requestMethodStr = "viewMoneyLineup";
		} else if ("nowOrder".equals(flag)) {
			requestMethodStr = "viewReservationDetails";
		}
		// The first load starts here; its result is bound on the UI thread once onCreate has
		// returned.
		new ManualCheck().execute(new String[] { requestMethodStr });
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The popup layout is inflated once and reused: each setPopupWindowDialog call wraps this
		// same view in a new PopupWindow.
		view = mInflater.inflate(R.layout.choose_dialog2, null);
	}

	/**
	 * params[0] is the server method name; the request always carries the logged-in user's phone
	 * as "phone:<number>".
	 */
	class ManualCheck extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultString = null;
			resultString = SocketUtil.getDataFromUrlString(params[0], "phone:" + userPhone);

			return resultString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null) {
				dialog.cancel();
			}
			// A result that parses to a list, an empty one too, replaces the adapter and rows; one
			// that parses to null leaves them in place, with no message.
			if (!"".equals(result) && result != null) {
				List<ClientInfoBean> list = JsonUtil.getOrderClientList(result);
				if (list != null) {
					clientInfoList = list;
					adapter = new OrderClientAdapter(LeaderNowCardActivity.this, clientInfoList);
					adapter.setListener(LeaderNowCardActivity.this);
					listView.setAdapter(adapter);
				}
			} else {
				PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}

	}

	@Override
	public void clickItem(int position) {
		// position indexes clientInfoList, the same list handed to the adapter, so row positions
		// line up with beans.
		itemIdStr = clientInfoList.get(position).getInfoId();
		// Clearing the last choice makes getIndextFromTime return 0, so the wheel opens on the
		// first manager.
		showingType = null;
		new GetManagerData().execute(new Void[] { null });
	}

	class GetManagerData extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String methodStr;
			// The "money" flag queries the money-side managers; "now" and "nowOrder" both query
			// the card-side ones.
			if ("money".equals(flag)) {
				methodStr = "SecBankLeaderDoMoneyNum";
			} else {
				methodStr = "SecBankLeaderDoCardNum";
			}
			String result = SocketUtil.getDataFromUrlString(methodStr, "phone:" + userPhone);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if (result != null && !"".equals(result)) {
				// managerList is replaced by whatever parses, null included, before the size
				// check.
				managerList = JsonUtil.getManagerList(result);
				if (managerList != null && managerList.size() > 0) {
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				} else {
					PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main looper and
	 * handleMessage runs on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 2: manager list loaded, show the chooser
			if (msg.what == 2) {
				// SwitchPersonToServer maps a label back to managerList by its index here, so each
				// string's position must match its bean's position.
				managerListString = PublicFunction.getManagerList(managerList);
				if (managerListString != null && managerListString.length > 0) {
					// The wheel is filled before setPopupWindowDialog assigns chooseText; its
					// change listener reads chooseText only after later wheel moves.
					initWheel(R.id.typeNameText, managerListString, showingType);
					setPopupWindowDialog();
					if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
						mPopupWindowDialog.showAtLocation(listView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		}
	};

	protected void setPopupWindowDialog() {
		cancelImage = (ImageView) view.findViewById(R.id.cancelImage);
		okImage = (ImageView) view.findViewById(R.id.okImage);
		chooseText = (TextView) view.findViewById(R.id.chooseText);
		allLayout = (RelativeLayout) view.findViewById(R.id.allLayout);
		// A new window is built for every row tap; being focusable, having a background and
		// allowing outside touches lets a tap outside close it.
		mPopupWindowDialog = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setAnimationStyle(R.style.choose_show_and_hide2);
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);
		clickBtn();
		// Matches the wheel's starting item, which is index 0 because showingType was cleared in
		// clickItem.
		chooseText.setText(managerListString[0]);
	}

	private String getWheelValue(int id) {
		return getWheel(id).getCurrentItemValue();
	}

	private WheelView getWheel(int id) {
		return (WheelView) view.findViewById(id);
	}

	/**
	 * chooseStr picks the wheel's initial item by label; cyclic scrolling is off, so the wheel
	 * stops at the first and last managers.
	 */
	private void initWheel(int id, String[] strContents, String chooseStr) {
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(getIndextFromTime(strContents, chooseStr));
		wheel.setCyclic(false);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		wheel.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// newValue is a wheel index, used directly as an index into managerListString.
				chooseText.setText(managerListString[newValue]);
			}
		});
	}

	/**
	 * Linear search for the first exact match. For example, ["A","B","C"] with "B" gives 1. No
	 * match, a null chooseStr or duplicate labels after the first all resolve to the lowest
	 * qualifying index, 0 when nothing matches.
	 */
	private int getIndextFromTime(String[] strContents, String chooseStr) {
		int i = 0;
		for (i = 0; i < strContents.length; i++) {
			if (strContents[i].equals(chooseStr)) {
				return i;
			}
		}
		return 0;
	}

	protected void clickBtn() {
		okImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String chooseType = getWheelValue(R.id.typeNameText);
				// The chosen label is stored so SwitchPersonToServer can find the manager's index
				// again.
				showingType = chooseType;
				// offline managers cannot be chosen
				if (!showingType.contains("离线")) {
					mPopupWindowDialog.dismiss();
					// The popup is closed before the request starts; an offline choice leaves it
					// open and sends nothing.
					new SwitchPersonToServer().execute(new Void[] { null });
				}
			}
		});
		cancelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		// Tapping the popup's backdrop closes it the same way as the cancel button.
		allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}

	class SwitchPersonToServer extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog != null) {
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// Builds "id:<itemIdStr>,phone:<manager phone>"; for example, item "15" with the third
			// label chosen sends the phone of managerList[2].
			String paramStr = "id:" + itemIdStr + ",phone:"
					+ managerList.get(getIndextFromTime(managerListString, showingType)).getManagerPhone();
			String result = SocketUtil.getDataFromUrlString("sendDoBusiness", paramStr);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if (result != null && !"".equals(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Success means the first array element has "result" equal to "1". Any other
					// value, a reply that does not parse too, shows the busy message.
					if ("1".equals(((JSONObject) jsonArray.get(0)).getString("result"))) {
						PublicFunction.showMsg(LeaderNowCardActivity.this, "调度成功！");
						// A successful dispatch reloads the list with the same method, so the
						// dispatched client's row is refreshed from the server.
						new ManualCheck().execute(new String[] { requestMethodStr });
					} else {
						PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！系统繁忙，请稍候再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！系统繁忙，请稍候再试！");
				}
			} else {
				// A null or empty reply shows the fetch-failure message and leaves the list
				// untouched.
				PublicFunction.showMsg(LeaderNowCardActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}

	}
}
