/*
 * Shows the detail of one promotion record, fetched by the id in the launch intent, and lets the
 * user call a listed shop, check card progress or ask for a consultation. onCreate wires the views
 * and starts GetDetail, which fills the text views and the shop list and stores the parsed bean
 * that later list clicks read. The three click targets go through onClick into login checks and
 * the ManualCheck or GetData tasks. Each task posts a request through SocketUtil and opens a map
 * or card screen based on the JSON reply. SendReadToService reports the record as read when the
 * screen was opened from a push.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.ShopListAdapter;
import com.dorronor.ddlc.object.FirdayBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

public class RedFirdayDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView topLeftImage;
	private TextView topTextView,detailTitleText,detailDateText,detailContentText,detailRequireText;

	private ScrollView detailScrollView;
	/**
	 * One progress dialog shared by GetData, GetDetail and ManualCheck; each task shows it before
	 * its request and cancels it when the reply arrives.
	 */
	private ProgressDialog dialog;
	/**
	 * Null until GetDetail parses a reply; list item clicks index into its shop list, which is the
	 * same list the adapter was built from, so positions match.
	 */
	private FirdayBean bean;
    private String pushId;

	private LinearLayout rf_cardLayout,rf_phoneLayout;
	private ListView listView;
	private ShopListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.redfriday_detail);
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("最红星期五");
		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候・・・");
		detailTitleText = (TextView) findViewById(R.id.detailTitleText);
		detailDateText = (TextView) findViewById(R.id.detailDateText);
		detailContentText = (TextView) findViewById(R.id.detailContentText);
		detailRequireText = (TextView) findViewById(R.id.detailRequireText);
		rf_cardLayout = (LinearLayout) findViewById(R.id.rf_cardLayout);
		rf_cardLayout.setOnClickListener(this);
		rf_phoneLayout = (LinearLayout) findViewById(R.id.rf_phoneLayout);
		rf_phoneLayout.setOnClickListener(this);
		
		detailScrollView = (ScrollView) findViewById(R.id.detailScrollView);
		listView = (ListView) findViewById(R.id.listView);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				takephoneToShop(bean.getShopList().get(position).getTelephone());
			}
		});
        Bundle extras = getIntent().getExtras();
		String idString = extras.getString("id");
        pushId = getIntent().getExtras().getString("pushId");
        // The read receipt is sent when a push id was passed in or when the application-wide click
        // marker equals "2"; the marker is cleared first so a later plain launch does not resend
        // it.
        if (pushId != null || "2".equals(MyApplication.clickByXgInfo)) {
            MyApplication.clickByXgInfo = null;
            new SendReadToService().execute(new String[] { "2",idString });
        }
		// The detail request only starts for a non-empty id; otherwise the screen keeps its empty
		// layout.
		if (idString!=null&&!"".equals(idString)) {
			new GetDetail().execute(idString);
		}
	}
	
	/**
	 * Gives the ListView a fixed height tall enough to show every row, so the enclosing ScrollView
	 * scrolls the whole page. Each row is measured unconstrained and the heights are summed, then
	 * dividers and 60 extra pixels are added; for example, 3 rows of 100 px with a 2 px divider
	 * give 300 + 2*2 + 60 = 364.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
                return;
        }
 
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }
 
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                        + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+60;
                        // listView.getDividerHeight()获取子项间分隔符占用的高度
                        // params.height最后得到整个ListView完整显示需要的高度
        ((ViewGroup.MarginLayoutParams) params).setMargins(10,0,10, 0);
        listView.setLayoutParams(params);
    }
	/**
	 * 拨打商家电话
	 */
	private void takephoneToShop(final String phoneNumber) {
		// Asks for confirmation before dialing; the negative button does nothing and the dialog
		// simply closes.
		new AlertDialog.Builder(RedFirdayDetailActivity.this)
				.setTitle("提示")
				.setMessage(
						"是否拨打商家电话？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent();
								// ACTION_CALL dials immediately rather than opening the dialer,
								// which needs the phone-call permission on the device.
								intent.setAction(Intent.ACTION_CALL);
								intent.setData(Uri.parse("tel:" + phoneNumber));
								startActivity(intent);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Returns RESULT_OK with the original intent so the caller can react when this screen
			// closes.
			setResult(RESULT_OK,getIntent());
			finish();
			break;
		case R.id.rf_cardLayout:
			String userAccount = new PreferenceUtil(this).getPreferenceStr(getString(R.string.user_accout));
			// An empty stored account means nobody is logged in, so the user goes to login instead
			// of the progress check.
			if("".equals(userAccount)){
				Intent  intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else{
				new ManualCheck().execute(new Void[] {null});
			}

			break;
		case R.id.rf_phoneLayout:
			moneyConsult();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Continues only when the stored user id equals "0"; any other value opens the login screen.
	 * After that it needs a network connection and a user bean that holds the coordinates sent by
	 * GetData.
	 */
	private void moneyConsult(){
		String userId = new PreferenceUtil(this).getPreferenceStr(getString(R.string.user_id));
		// 判断是否登陆，未的话跳到登录界面
		if(!"0".equals(userId)){
			//跳到登录界面
			Intent intent = new Intent(this,LoginActivity.class);
			startActivity(intent);
		}else if(WebUtil.isConnected(this)) {
			if (null != MyApplication.getUserBean()) {
				new GetData().execute(new Void[] {null});
			}else {
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						}).show();
			}
		}else {
			PublicFunction.showMsg(this, "网络不给力！");
		}
	}
	
	/**
	 * 按顺序：1.获取经纬度，2.通知服务器，取缓存集合 3.地图浏览
	 * 
	 */
	class GetData extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the dialog only if it is not already up, so a repeated tap does not stack it.
			if (null != dialog && !dialog.isShowing())
				dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// 这里将当前界面经纬度信息上传到服务器;默认登陆用户
			String result = SocketUtil.getDataFromUrlString("wantConsulting",
					"longitude:"
							+ MyApplication.getUserBean().getUserLongitude()
							+ ",latitude:"
							+ MyApplication.getUserBean().getUserLatitude());
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Only the first element of the reply array is inspected; an "n" isWorkTime
					// value shows the office-hours notice, and any other value opens the map with
					// flag "true".
					JSONObject jsonObject = (JSONObject) jsonArray.get(0);
					if (jsonObject.has("isWorkTime")) {
						if ("n".equals(jsonObject.getString("isWorkTime"))) {
							new AlertDialog.Builder(RedFirdayDetailActivity.this)
									.setTitle("提示")
									.setMessage(
											"亲，现在是休息时间，\n上班后再联系我们吧！\n(上班时间：工作日08:30-12:00，14:00-17:30。)")
									.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
												}
											}).show();
						} else {
							Intent intent = new Intent(RedFirdayDetailActivity.this,
									ManageCardMapActivity2.class);
							intent.putExtra("result", result);
							intent.putExtra("flag", "true");
							startActivity(intent);
						}
					} else {
						PublicFunction.showMsg(RedFirdayDetailActivity.this,
								"糟糕！暂时取不到数据哦，请稍候！");
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and the dialog is still cancelled below.
					e.printStackTrace();
				}
			} else {
				PublicFunction.showMsg(RedFirdayDetailActivity.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
			// This runs on every path, including parse failures, so the dialog never stays on
			// screen.
			if (null != dialog && dialog.isShowing())
				dialog.cancel();
		}
	}
	
	class GetDetail extends AsyncTask<String, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultString = SocketUtil.getDataFromUrlString("getMostRedFridayInfoById", "id:"+params[0]);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String response) {
			if (null != dialog) {
				dialog.cancel();
			}
			if (null != response && response.length()>0) {
				// If parsing yields null, nothing is shown and no message appears; only an empty
				// reply produces the error toast.
				bean = JsonUtil.getFirdayDetail(response);
				if (bean != null) {
					detailTitleText.setText(bean.getFirdayTitle());
					detailDateText.setText(bean.getStartDate()+"至"+bean.getEndDate());
					detailContentText.setText(bean.getFirdayContent());
					detailRequireText.setText(bean.getFirdayRequire());
					if (bean.getShopList()!=null) {
						adapter = new ShopListAdapter(RedFirdayDetailActivity.this, bean.getShopList());
						listView.setAdapter(adapter);	
						// The height must be set after the adapter is attached, because the
						// measurement reads rows from the adapter.
						setListViewHeightBasedOnChildren(listView);
						// With the list unfocusable and the scroll view given focus and scrolled
						// to 0, the page opens at the top of the text rather than jumping to the
						// list.
						listView.setFocusable(false);
						listView.setFocusableInTouchMode(false);
						listView.setScrollingCacheEnabled(false);
						detailScrollView.setFocusable(true);
						detailScrollView.setFocusableInTouchMode(true);
						detailScrollView.requestFocus();
				        detailScrollView.smoothScrollTo(0, 0);
					}
				}
			}else {
				PublicFunction.showMsg(RedFirdayDetailActivity.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
	
	/**
	 * 页面跳转检查卡片收取进度，判断是否跳转爬卡地图
	 */
	class ManualCheck extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (null != dialog )
				dialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The logged-in account string is sent as the phone value for the progress check.
			String result = SocketUtil.getDataFromUrlString("checkAccepting",
					"phone:"
							+ new PreferenceUtil(RedFirdayDetailActivity.this)
									.getPreferenceStr(getString(R.string.user_accout)));
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
				// Unlike the other tasks, this cancels the dialog without a null check, relying on
				// onCreate having created it.
				dialog.cancel();
				if (result != null && !"".equals(result)) {
					try {
						JSONArray jsonArray = new JSONArray(result);
						JSONObject jsonObject = (JSONObject)jsonArray.get(0);
						// Any non-empty employeeName leads to the map screen with flag "false" and
						// creditCard "true"; an empty name opens ManageCardActivity. A missing key
						// raises JSONException and no screen opens.
						if("交通银行".equals(jsonObject.getString("employeeName"))||
								!"".equals(jsonObject.getString("employeeName").toString())){
							Intent intent = new Intent(RedFirdayDetailActivity.this,
									ManageCardMapActivity2.class);
							intent.putExtra("result", result);
							intent.putExtra("flag", "false");
							intent.putExtra("creditCard", "true");
							startActivity(intent);
						}else{
							Intent intent = new Intent(RedFirdayDetailActivity.this,
									ManageCardActivity.class);
							startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					PublicFunction.showMsg(RedFirdayDetailActivity.this,
							"糟糕！暂时取不到数据哦，请稍候！");
				}
		}
	}

    /**
     * 点击通知发送service 已读
     */
    class SendReadToService extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Sends the device token, the push type and the related record id, using the same
            // comma-separated key:value format as the other requests.
            String result = SocketUtil.getDataFromUrlString("readPushMessageByType",
                    "deviceToken:" + MyApplication.getPhoneToken()
                            + ",pushType:" + params[0]
                            +",relateID:"+params[1]);
            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null && !"".equals(result)) {
                try {
                    JSONObject jsonResponse = new JSONObject(result);
                    String isReadOrNot = jsonResponse.getString("data");
                    // When the reply's data field is shorter than 8 characters, the pending type-2
                    // notice flag is cleared and a broadcast with the action named in the string
                    // resources is sent so listeners can update.
                    if(isReadOrNot.length()<8){
                        MyApplication.pushType2 = false;
                        Intent intent = new Intent();
                        intent.setAction(RedFirdayDetailActivity.this.getString(R.string.noticeToPopu));
                        RedFirdayDetailActivity.this.sendBroadcast(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
