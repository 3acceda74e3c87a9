/*
 * Shows the signed-in user's completed-client list. onCreate inflates the layout and init binds
 * the header and list, then starts ManualCheck. ManualCheck fetches the list off the main thread,
 * using the phone number stored in preferences, and in onPostExecute binds it to the list through
 * CompleteClientAdapter. The loading view is hidden only when at least one entry is parsed.
 * Otherwise a message is shown and the loading view stays visible.
 */
package com.dorronor.ddlc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.CompleteClientAdapter;
import com.dorronor.ddlc.object.ClientInfoBean;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.List;

public class CompleteClientActivity extends BaseActivity implements View.OnClickListener {

	private List<ClientInfoBean> completeList;
	private CompleteClientAdapter adapter;
	private ListView listView;
	private LinearLayout loadingContainer;
	private ImageView topLeftImage;
	private TextView topTextView;
	
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.completeclient_view);  
        init();
        
    }  

	
	private void init(){
		topLeftImage=(ImageView)findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView=(TextView)findViewById(R.id.topTextView);
		topTextView.setText("完成客户");
		
		loadingContainer=(LinearLayout)findViewById(R.id.loadingContainer);
		listView=(ListView)findViewById(R.id.listView);
		// Started after the views are bound, because onPostExecute writes to listView and
		// loadingContainer.
		new ManualCheck().execute(new Void[]{null});
	}
	
	
	class ManualCheck extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... params) {
			String userPhone=new PreferenceUtil(CompleteClientActivity.this).getPreferenceStr(CompleteClientActivity.this.getString(R.string.user_accout));
			// The request takes an operation name and a "key:value" argument string, here phone:
			// followed by the stored account.
			String resultString=SocketUtil.getDataFromUrlString("moneyCompleteList", "phone:"+userPhone);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Both the empty string and null count as a failed fetch and lead to the same message.
			if(!"".equals(result)&&result!=null){
				completeList=JsonUtil.getCompleteList(result);
				// A parse that yields null or an empty list is treated like a failed fetch, so the
				// loading view is left showing.
				if(completeList!=null&&completeList.size()>0){
					adapter=new CompleteClientAdapter(CompleteClientActivity.this, completeList);
					listView.setAdapter(adapter);
					loadingContainer.setVisibility(View.GONE);
				}else {
					PublicFunction.showMsg(CompleteClientActivity.this, "糟糕！暂时取不到数据哦，请稍候！");	
				}
			}else {
				PublicFunction.showMsg(CompleteClientActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			// Returns RESULT_OK with the launching intent unchanged before closing.
			setResult(RESULT_OK,getIntent());
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
}
