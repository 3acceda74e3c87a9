/*
 * Shows a screen whose title depends on the "type" extra, with three buttons: online booking,
 * client download, and handle business. Booking and handle business first read the stored user id
 * and open LoginActivity unless it is "0". Booking then opens LineOrderActivity and forwards any
 * product name and id it received. Handle business checks connectivity, then runs ManualCheck2 in
 * the background to query the accepting state for the stored account. It then routes to one of two
 * screens based on the first JSON object in the reply.
 */
package com.dorronor.ddlc.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/** 
 * 类别选择 ：  选择我要购买还是我要理财
 */
public class WantBuyActivity extends BaseActivity implements View.OnClickListener{
	//
	private ImageView topLeftImage;
	private TextView topTextView;
	//
	private Button lineOrderBtn;      // 网上预约按钮
	private Button loadCardBtn;      // 下载客户端按钮
	private Button manageCardBtn;    // 办理业务按钮
	private String type;               // 类别
	private String userId;             // 用户id
	//
	private PreferenceUtil preUtil;
	private ProgressDialog loadingDialog;
	//
	private String needShowName = null;   // new money显示的产品名称
	private String needShowId = null;   // new money 显示的产品id
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wantbuy_view);
		//
		Bundle bundle = getIntent().getExtras();
		// Without extras, type stays null and the title falls to the finance text below.
		if(bundle != null) {
			type = bundle.getString("type");
			needShowName = bundle.getString("needShowName");
			needShowId = bundle.getString("needShowId");
		}
		preUtil = new PreferenceUtil(this);
		loadingDialog = new ProgressDialog(this);

		topLeftImage = (ImageView)findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		
		topTextView = (TextView)findViewById(R.id.topTextView);

		// Only "1" gives the purchase title; any other value, including null, gives the finance
		// title.
		if("1".equals(type)) {
			topTextView.setText("我要购买");
		} else {
			topTextView.setText("我要理财");
		}
		
		lineOrderBtn = (Button)findViewById(R.id.lineOrderBtn);
		loadCardBtn = (Button)findViewById(R.id.loadCardBtn);
		manageCardBtn = (Button)findViewById(R.id.manageCardBtn);
		loadCardBtn.setOnClickListener(this);
		manageCardBtn.setOnClickListener(this);
		lineOrderBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Hands the same intent back to the caller with RESULT_OK before closing.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		case R.id.lineOrderBtn:  // 网上预约
			userId = preUtil.getPreferenceStr(getString(R.string.user_id));
			// Any stored id other than "0", including null, sends the user to login instead of
			// booking.
			if(!"0".equals(userId)) {
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent(this,LineOrderActivity.class);
				// The id is forwarded only together with a non-null name, so it may itself be
				// null.
				if(needShowName != null) {
					intent.putExtra("needShowName", needShowName);
					intent.putExtra("needShowId", needShowId);
				}
				startActivity(intent);
			}
			break;
		case R.id.loadCardBtn:  // 下载客户端
			Intent it = new Intent(Intent.ACTION_VIEW);
			it.setData(Uri.parse("http://download.example/client/android_2g/client.apk"));
			// Wrapping in a chooser lets the user pick which app opens the download.
			it = Intent.createChooser(it, null);  
			startActivity(it);  
			break;
		case R.id.manageCardBtn:   // 办理业务
			moneyConsult();
			break;
		default:
			break;
		}
	}

	/** 
	 * 查询理财受理情况，未登录时跳转到登录页
	 */
	private void moneyConsult() {
		// Reads the id through a new PreferenceUtil into a local that hides the userId field, so
		// the field is left unchanged here.
		String userId = new PreferenceUtil(WantBuyActivity.this).getPreferenceStr(getString(R.string.user_id));
		
		if(!"0".equals(userId)) {
			Intent intent = new Intent(WantBuyActivity.this,LoginActivity.class);
			startActivity(intent);
		} else {
			// The task only starts when a connection exists; otherwise only a toast is shown.
			if (WebUtil.isConnected(this)) {
				new ManualCheck2().execute((Void) null);
			}else {
				PublicFunction.showMsg(this, "网络不给力！");
			}
		}
	}

	/**
	 * Shows the loading dialog on the main thread, fetches the data off it, then cancels the
	 * dialog and routes on the main thread.
	 */
	class ManualCheck2 extends AsyncTask<Void, Integer, String> {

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
			PreferenceUtil preUtil = new PreferenceUtil(WantBuyActivity.this);
			// The request parameter has the form "phone:<stored account>".
			String param = "phone:" + preUtil.getPreferenceStr(getString(R.string.user_accout));

			String resultStr = SocketUtil.getDataFromUrlString("SecCheckMoneyAccepting", param);
			return resultStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Cancelled first so the dialog closes on success, parse failure and null alike.
			loadingDialog.cancel();
			if (result != null) {
				try {
					JSONArray resultArray = new JSONArray(result);
					JSONObject object = (JSONObject) resultArray.get(0);

					// An empty string never equals the name literal, so this holds only when
					// employeeName is empty; that opens IWantMoneyActivity. Any other name opens
					// the map screen with the raw reply and flag "false".
					if (!"交通银行".equals(object
							.getString("employeeName"))
							&& "".equals(object.getString(
									"employeeName").toString())) {
						Intent intent = new Intent(
								WantBuyActivity.this,
								IWantMoneyActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(WantBuyActivity.this,
								ManageCardMapActivity2.class);
						intent.putExtra("result", result);
						intent.putExtra("flag", "false");
						startActivity(intent);
					}
				} catch (JSONException e) {
					// A malformed response, or an empty array where get(0) throws, leaves the user
					// on this screen with the failure message.
					e.printStackTrace();
					PublicFunction.showMsg(WantBuyActivity.this,
							"糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				// A null reply from SocketUtil gives the same message as a parse failure.
				PublicFunction.showMsg(WantBuyActivity.this,
						"糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
}
