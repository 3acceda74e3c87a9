/*
 * Shows the progress of one business. onCreate reads the id and workflag extras, init binds the
 * manager and timeline views, and getdatafromserver fetches the detail on a worker thread. The
 * thread posts a Message to mHandler: what 1 with the reply under "result" on success, or what 2
 * on an empty reply. The handler runs on the thread that created the activity; it fills the
 * manager name and phone and lights each timeline point whose time is present. A tap on the phone
 * icon then dials the number shown.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class DoneBusinessDetailActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout hasManageLayout;
	private RelativeLayout notManageLayout;
	
	private ImageView topLeftImage;
	private TextView topTextView;
	/**
	 * Business id, sent to the server as "id:" plus this value.
	 */
	private String id;
	/**
	 * Chooses which detail operation getdatafromserver calls.
	 */
	private String workFlag;
	
	private TextView stateText3;
	
	//熟客经理
	private TextView managerName;
	private TextView managerPhone;
	private ImageView callPhoneImage;
	
	//进度的时间点
	private ImageView timePoint1;
	private TextView dealTime1;   //完成时间
	private ImageView timePoint2;
	private TextView dealTime2;   //正式时间
	private ImageView timePoint3;
	private TextView dealTime3;   //终止/上门时间共用
	private ImageView timePoint4;
	private TextView dealTime4;  //联系时间
	private ImageView timePoint5;
	private TextView dealTime5;  //受理时间
	private ImageView timePoint6;
	private TextView dealTime6;  //申请时间
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.donebusiness_detail);  
        // getExtras must be non-null with both keys set; DoneBusinessActivity supplies id and
        // workflag when it starts this screen.
        id=getIntent().getExtras().getString("id").toString();
        workFlag=getIntent().getExtras().getString("workflag").toString();
        init();
    }  
    
    
	private void init(){
		hasManageLayout=(RelativeLayout)findViewById(R.id.hasManageLayout);
		notManageLayout=(RelativeLayout)findViewById(R.id.notManageLayout);
		
		topLeftImage=(ImageView)findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView=(TextView)findViewById(R.id.topTextView);
		topTextView.setText("业务详情");
		
		stateText3=(TextView)findViewById(R.id.stateText3);
		
		//熟客经理
		managerName=(TextView)findViewById(R.id.managerName);
		managerPhone=(TextView)findViewById(R.id.managerPhone);
		callPhoneImage=(ImageView)findViewById(R.id.callPhoneImage);
		callPhoneImage.setOnClickListener(this);
		
		timePoint1=(ImageView)findViewById(R.id.timePoint1);
		dealTime1=(TextView)findViewById(R.id.dealTime1);
		timePoint2=(ImageView)findViewById(R.id.timePoint2);
		dealTime2=(TextView)findViewById(R.id.dealTime2);
		timePoint3=(ImageView)findViewById(R.id.timePoint3);
		dealTime3=(TextView)findViewById(R.id.dealTime3);
		timePoint4=(ImageView)findViewById(R.id.timePoint4);
		dealTime4=(TextView)findViewById(R.id.dealTime4);
		timePoint5=(ImageView)findViewById(R.id.timePoint5);
		dealTime5=(TextView)findViewById(R.id.dealTime5);
		timePoint6=(ImageView)findViewById(R.id.timePoint6);
		dealTime6=(TextView)findViewById(R.id.dealTime6);
		// Called last, once every view the handler writes to has been bound.
		getdatafromserver();
	}
	
	
	
	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs there and may touch views.
	 */
	private Handler mHandler = new Handler() {  
        public void handleMessage(Message msg) {  
        	if(msg.what==1){
        		try {
        			//结果判断
        			String result=msg.getData().getString("result");
        			// Replies of two characters or fewer are ignored without any message, leaving
        			// the timeline as init left it.
        			if(result.length()>2){
        				JSONObject jsonObject=(JSONObject)new JSONArray(msg.getData().getString("result")).get(0);
        				//熟客经理
        				if(jsonObject.has("acceptPhone")) managerPhone.setText(jsonObject.getString("acceptPhone").toString());
        				// A name of two or more characters is shortened to its first character
        				// plus a title suffix; for example, a three-character name becomes its
        				// first character followed by the suffix. A missing or one-character name
        				// hides the manager block and shows notManageLayout.
        				if(jsonObject.has("employeeName")&&jsonObject.getString("employeeName").length()>1)
        					managerName.setText(new StringBuilder(jsonObject.getString("employeeName").toString().substring(0, 1)).append("经理").toString());
        				else {
        					hasManageLayout.setVisibility(View.GONE);
        					notManageLayout.setVisibility(View.VISIBLE);
						}
        				
        				
        				// Each time field counts only when it is present, non-empty and not the
        				// literal text "null". A set field marks its point with dian1 and shows
        				// the time.
        				if(jsonObject.has("completionTime")&&jsonObject.getString("completionTime").toString().length()>0&&!"null".equals(jsonObject.getString("completionTime").toString())){
        					timePoint1.setBackgroundResource(R.drawable.dian1);
        					dealTime1.setText(jsonObject.getString("completionTime").toString());
    					}
    					
    					if(jsonObject.has("formOfTime")&&jsonObject.getString("formOfTime").toString().length()>0&&!"null".equals(jsonObject.getString("formOfTime").toString())){
    						timePoint2.setBackgroundResource(R.drawable.dian1);
    						dealTime2.setText(jsonObject.getString("formOfTime").toString());
    					}
    					
    					// An end time also changes the third state label, since slot 3 is shared
    					// with the visit time.
    					if(jsonObject.has("endTime")&&jsonObject.getString("endTime").toString().length()>0&&!"null".equals(jsonObject.getString("endTime").toString())){
    						timePoint3.setBackgroundResource(R.drawable.dian1);
    						dealTime3.setText(jsonObject.getString("endTime").toString());
    						stateText3.setText("终止");
    					}
    						
    					// Checked after endTime, so when both are present the visit time
    					// overwrites the end time in dealTime3, while stateText3 keeps the changed
    					// label.
    					if(jsonObject.has("doorOfTime")&&jsonObject.getString("doorOfTime").toString().length()>0&&!"null".equals(jsonObject.getString("doorOfTime").toString())){
    						timePoint3.setBackgroundResource(R.drawable.dian1);
    						dealTime3.setText(jsonObject.getString("doorOfTime").toString());
    					}
    					
    					if(jsonObject.has("contactTime")&&jsonObject.getString("contactTime").toString().length()>0&&!"null".equals(jsonObject.getString("contactTime").toString())){
    						timePoint4.setBackgroundResource(R.drawable.dian1);
    						dealTime4.setText(jsonObject.getString("contactTime").toString());
    					}
    					
    					if(jsonObject.has("acceptTime")&&jsonObject.getString("acceptTime").toString().length()>0&&!"null".equals(jsonObject.getString("acceptTime").toString())){
    						timePoint5.setBackgroundResource(R.drawable.dian1);
    						dealTime5.setText(jsonObject.getString("acceptTime").toString());
    					}
    					
    					if(jsonObject.has("applyTime")&&jsonObject.getString("applyTime").toString().length()>0&&!"null".equals(jsonObject.getString("applyTime").toString())){
    						timePoint6.setBackgroundResource(R.drawable.dian1);
    						dealTime6.setText(jsonObject.getString("applyTime").toString());
    					}
    					
        				}
				} catch (JSONException e) {
					// A reply that is not a JSON array of objects is only logged, leaving the
					// views unchanged.
					e.printStackTrace();
				}
        		
        	}else{
        		// Any what other than 1, which is the empty-reply case, shows the fetch-failed
        		// message.
        		PublicFunction.showMsg(DoneBusinessDetailActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
        	}
        }     
    };
    
    public void getdatafromserver() {
		// The last two arguments make the dialog indeterminate and cancelable by the user; the
		// worker thread keeps running either way.
		final ProgressDialog dialog = ProgressDialog.show(this, "",
				"拼命加载中，请稍候・・・", true, true);
		Thread t = new Thread(new Runnable() {
			public void run() {
				String method="myBusinessDetail";
				// Only an exact match of workFlag with that label selects the money-business
				// operation; any other value, including null, uses myBusinessDetail.
				if("我要理财".equals(workFlag))
					method="myMoneyBusinessDetail";
				else
					method="myBusinessDetail";
				String resultString = SocketUtil.getDataFromUrlString(method, "id:"+id);  
				Message ms = new Message();  
		        // A null, empty or zero-length reply all count as failure.
		        if (resultString == null || resultString.equals("") || resultString.length() == 0) {  
		            ms.what = 2; // 失败   
		        } else {  
		            Bundle bundle = new Bundle();  
		            bundle.putString("result", resultString);  
		            ms.setData(bundle);  
		            ms.what = 1; // 成功
		        }
		        // The result is sent to the handler before the dialog is dismissed.
		        mHandler.sendMessage(ms);
		        dialog.dismiss();
			}
		});
		t.start();
    }
    
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			setResult(RESULT_OK,getIntent());
			finish();
			break;
			case R.id.callPhoneImage:
	 		// An empty phone text skips dialing; the text is set only when the reply had
	 		// acceptPhone.
	 		if(!"".equals(managerPhone.getText().toString())){
	 			Intent intent = new Intent();
	            intent.setAction(Intent.ACTION_CALL);
	            // ACTION_CALL with a tel: URI places the call directly instead of opening the
	            // dialer.
	            intent.setData(Uri.parse("tel:"+managerPhone.getText().toString()));
	            startActivity(intent); 
	 		}
				break;
		default:
			break;
		}
	}
		
	
}
