/*
 * Lists the user's handled businesses in a swipe list and lets the user open or delete entries.
 * init reads the screen width, configures swiping, then starts ManualCheck, which loads the list
 * from the server for the phone number in preferences. Once the adapter is set,
 * TestBaseSwipeListViewListener opens DoneBusinessDetailActivity on a front-view tap. On dismissal
 * it either refuses with a dialog, or starts DeleteItem and removes the entry locally.
 * businessList is shared by the fetch task, the listener and the adapter.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.adapter.BusinessListAdapter;
import com.dorronor.ddlc.object.DoneBusinessBean;
import com.dorronor.ddlc.swipelistview.BaseSwipeListViewListener;
import com.dorronor.ddlc.swipelistview.SwipeListView;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已办理业务
 */
public class DoneBusinessActivity extends BaseActivity implements View.OnClickListener {

	private SwipeListView mSwipeListView;
	private BusinessListAdapter adapter;
	/**
	 * Static, so it holds the width from the most recently initialised instance; it is set in init
	 * before reload reads it.
	 */
	public static int deviceWidth;
	
	private List<DoneBusinessBean> businessList;
	private LinearLayout loadingContainer;
	private LinearLayout notBusinessLayout;
	private ImageView topLeftImage;
	private TextView topTextView;
	/**
	 * Shared progress dialog, shown and cancelled by DeleteItem.
	 */
	private ProgressDialog dialog;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.donebusiness_view);  
        init();
    }  
	
	private void init(){
		dialog=new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候...");
		topLeftImage=(ImageView)findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		topTextView=(TextView)findViewById(R.id.topTextView);
		topTextView.setText("已办理业务");
		
		notBusinessLayout=(LinearLayout)findViewById(R.id.notBusinessLayout);
		loadingContainer=(LinearLayout)findViewById(R.id.loadingContainer);
		mSwipeListView = (SwipeListView)findViewById(R.id.listView);
		
		// Must come before reload, which derives the swipe offset from this width.
		deviceWidth=this.getDeviceWidth();
        reload();
        
        new ManualCheck().execute(new Void[]{null});
	}
	
	
	private int getDeviceWidth(){
		// Width in pixels from the current display metrics.
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		return screenWidth;
	}
	
	/**
     * 滑动参数
     */
    private void reload() {
        mSwipeListView.setSwipeMode(SwipeListView.SWIPE_MODE_LEFT);

        mSwipeListView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);

        
        // The left offset is four fifths of the width minus 10 pixels: with a 1080-pixel screen,
        // 1080*4/5 = 864, minus 10 gives 854. Integer division truncates, so 1079 gives 863 - 10 =
        // 853.
        mSwipeListView.setOffsetLeft(deviceWidth * 4 / 5-10);
        mSwipeListView.setAnimationTime(0);
        mSwipeListView.setSwipeOpenOnLongPress(false);
    }
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topLeftImage:
			setResult(RESULT_OK,getIntent());
			finish();
			break;

		default:
			break;
		}
	}
	
	class ManualCheck extends AsyncTask<Void, Integer, String>{

		@Override
		protected String doInBackground(Void... params) {
			String userPhone=new PreferenceUtil(DoneBusinessActivity.this).getPreferenceStr(DoneBusinessActivity.this.getString(R.string.user_accout));
			String resultString=SocketUtil.getDataFromUrlString("myBusiness", "phone:"+userPhone);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A result of two characters or fewer, such as an empty array "[]", is treated as no
			// business and shows notBusinessLayout instead of the list.
			if(!"".equals(result)&&result!=null&&result.length()>2){
				businessList=JsonUtil.getBusinessList(result);
				if(businessList!=null&&businessList.size()>0){
					adapter = new BusinessListAdapter(DoneBusinessActivity.this,R.layout.donebusiness_item,businessList,mSwipeListView);
			        mSwipeListView.setAdapter(adapter);
			        // The listener is attached only once the adapter exists, since its callbacks
			        // index into businessList.
			        mSwipeListView.setSwipeListViewListener(new TestBaseSwipeListViewListener());
					
			        loadingContainer.setVisibility(View.GONE);
				}else {
					loadingContainer.setVisibility(View.GONE);
					notBusinessLayout.setVisibility(View.VISIBLE);
				}
			}else {
				loadingContainer.setVisibility(View.GONE);
				notBusinessLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	
	
	
	/**
     * 业务详情以及删除
     *
     */
    class TestBaseSwipeListViewListener extends BaseSwipeListViewListener {

        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position);
            // The size check skips taps on positions past the end of the list, for example after
            // entries were removed.
            if(businessList!=null&&businessList.size()>position){
            	Intent intent=new Intent(DoneBusinessActivity.this, DoneBusinessDetailActivity.class);
            	// These extras keys, id and workflag, are the ones DoneBusinessDetailActivity
            	// reads in onCreate.
            	intent.putExtra("id",businessList.get(position).getBusinessId());
            	intent.putExtra("workflag",businessList.get(position).getBusinessType());
            	startActivity(intent);
            }
        }

        @Override
        public void onClickBackView(int position) {
        	mSwipeListView.closeAnimate(position);
        }

        @Override
        public void onDismiss(int[] reverseSortedPositions) {
            // Positions are handled in the order given. Each removal shifts later entries down, so
            // the indexes stay correct only if larger positions come first.
            for (int position : reverseSortedPositions) {
            	if(businessList.size()>position){
            		// Only entries whose state equals one of the two terminal state strings may be
            		// deleted; any other state shows a dialog and keeps the entry.
            		if(!"已完成".equals(businessList.get(position).getBusinessState())&&!"已终止".equals(businessList.get(position).getBusinessState())){
            			new AlertDialog.Builder(DoneBusinessActivity.this).setTitle("提示")
                		 .setMessage("亲，您的业务还没完成或终止，暂不能删除哦！").setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                                 public void onClick(DialogInterface dialog, int whichButton) {
                                 }    })
                          .show();
            		}else{
            			// The id is read before remove, which would otherwise shift another entry
            			// into this position.
            			new DeleteItem().execute(new String[]{businessList.get(position).getBusinessId()});
                		// The entry is removed locally right away, whatever the server later
                		// replies.
                		businessList.remove(position);
            		}
            	}
            }
            
            // Runs once after the loop, even when every entry was kept, so the list redraws.
            adapter.notifyDataSetChanged();
        }

    }
	
	class DeleteItem extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in init, so it exists once the activity is set up.
			if(dialog!=null){
				dialog.show();
			}
		}
		
		@Override
		protected String doInBackground(String... params) {
			String resultString=SocketUtil.getDataFromUrlString("deleteMyBusiness", "id:"+params[0]);
			return resultString;
		}
		
		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				try {
					// The reply is read as a JSON array whose first object carries returnResult;
					// only the string "true" counts as success.
					JSONObject jsonObject=(JSONObject)new JSONArray(result).get(0);
					if(jsonObject.has("returnResult")&&"true".equals(jsonObject.getString("returnResult"))){
						PublicFunction.showMsg(DoneBusinessActivity.this, "删除成功！");
					}else {
						PublicFunction.showMsg(DoneBusinessActivity.this, "糟糕！系统繁忙，请稍候重试！");
					}
				} catch (JSONException e) {
					// A malformed reply is only logged, and no message is shown to the user.
					e.printStackTrace();
				}
			}else {
				PublicFunction.showMsg(DoneBusinessActivity.this, "糟糕！系统繁忙，请稍候重试！");
			}
		}
	}
	
	
	
	
}
