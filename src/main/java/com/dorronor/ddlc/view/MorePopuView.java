/*
 * Shows a full-screen drop-down popup at the top of a given view, holding a six-cell grid whose
 * icons and titles come from two parallel resource arrays. showMoreWindow registers a broadcast
 * receiver for the notice action, then either builds the window on first use or re-shows the
 * existing one, and the window's dismiss listener unregisters that receiver. Each grid tap reads
 * the stored user id and opens a screen, and four of the cells send the user to login when that id
 * is not "0". The customer-navigation cell instead runs ManualCheck, which shows the shared
 * progress dialog, queries the server off the main thread and picks a screen from the reply.
 */
package com.dorronor.ddlc.view;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.ClientInfoActivity;
import com.dorronor.ddlc.activity.DoneBusinessActivity;
import com.dorronor.ddlc.activity.LoginActivity;
import com.dorronor.ddlc.activity.ManageCardActivity;
import com.dorronor.ddlc.activity.ManageCardMapActivity2;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.activity.PhoneBankActivity;
import com.dorronor.ddlc.activity.RedFridayActivity;
import com.dorronor.ddlc.activity.ScoreRewardActivity;
import com.dorronor.ddlc.adapter.MoreGridAdapter;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MorePopuView {
	private Context context;

	private PopupWindow moreWindow;
	
	private View contentView;
	
	private GridView moreGrid;
	
	private MoreGridAdapter adapter;
	/**
	 * This array and stringId are parallel: index i of each supplies grid cell i, and cell i is
	 * also the switch case in the item click listener, so reordering one means reordering the
	 * other and the switch.
	 */
	private static final int [] imageResId = {				//更多功能图标
		R.drawable.more_logo1, R.drawable.more_logo2, R.drawable.more_logo3,
		R.drawable.more_logo4, R.drawable.more_logo5, R.drawable.more_logo6
	};
	
	private static final int [] stringId = {				//更多功能标题
		R.string.more_text1, R.string.more_text2, R.string.more_text3, 
		R.string.more_text4, R.string.more_text5, R.string.more_text6
	};
	
	private ImageView closeMore;
	
	private PreferenceUtil preUtil;
	
	/**
	 * Refreshed from preferences on every grid tap, so a login or logout made elsewhere takes
	 * effect without rebuilding the window.
	 */
	private String userId;
	
	public MorePopuView(Context con){
		context = con;
		preUtil = new PreferenceUtil(context);
		// The dialog is created once here with this context and reused by every ManualCheck run;
		// its field is declared further down, next to the task that uses it.
		loadingDialog = new ProgressDialog(context);
	}
	
	
	/*  
	 * 显示下拉更多功能窗口
	 * 参数  ：   parent 显示popupWindow的目标View
	 */
	public void showMoreWindow(final View parent) {
		// The receiver registered on each show is unregistered in the window's dismiss listener,
		// so each registration is paired with one dismissal.
		IntentFilter filter_update = new IntentFilter();
		filter_update.addAction(context.getString(R.string.noticeToPopu));
		context.registerReceiver(broadcastReceiver, filter_update);

		// The field is null on the first call and again after a key press or the close button
		// clears it, so a fresh window with fresh listeners is built then; otherwise the same
		// instance is shown again.
		if (moreWindow == null){
			//获得布局填充器并加载弹出菜单布局
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = layoutInflater.inflate(R.layout.more_popuwindow, null);
		
			moreGrid = (GridView)contentView.findViewById(R.id.moreGrid);
			closeMore  = (ImageView)contentView.findViewById(R.id.closeMore);
			initSet(moreGrid);
			
			//popupWindow 窗口大小
			moreWindow = new PopupWindow(contentView, LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT, true);
			moreWindow.setTouchable(true);
			moreWindow.setFocusable(true);		//设置pop的触摸焦点，确保其他不相关的视图不会接受触摸事件
			moreWindow.setAnimationStyle(R.style.choose_show_and_hide);
			
			//在屏幕顶部显示下拉窗口
			moreWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
			
			//If you don't want to implement a background drawable pass 
			//an instance of {@link android.graphics.drawable.BitmapDrawable} with no parameters 
			//to make it focusable, but still handle touch dismiss outside events.
			moreWindow.setBackgroundDrawable(new BitmapDrawable());
		
			// Without focus in touch mode the content view would not receive key events, and the
			// key listener below would never run.
			contentView.setFocusableInTouchMode(true);
			contentView.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean flag = false;

					// Any key, not only back, closes the window while it is showing; returning
					// true consumes that key, and false lets it pass on when the window is not
					// showing.
					if (moreWindow.isShowing())
					{
						moreWindow.dismiss();
						// Clearing the field makes the next showMoreWindow build a new
						// window.
						moreWindow = null;
						// Clearing the anchor's selected state keeps its look in step with the
						// window being closed.
						parent.setSelected(false);
						flag = true;
					}
					
					return flag;
				}
			});
			
			moreWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					context.unregisterReceiver(broadcastReceiver);
				}
			});
			
			closeMore.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The null check makes a second tap harmless once the first tap has already
					// cleared the field.
					if (moreWindow != null)
					{
						moreWindow.dismiss();
						moreWindow = null;
						parent.setSelected(false);
					}
				}
			});
		}else {
			moreWindow.showAtLocation(parent, Gravity.TOP, 0, 0);
		}
	}

	
	/*************  private methods  *****************/
	/*  
	 * 初始化 更多功能 下拉窗口
	 * 参数  ：   gridview 更多功能
	 */
	
	private void initSet(GridView gridview) {

		// The adapter is kept in a field so the red-point branches below and the broadcast
		// receiver can ask the grid to redraw.
		adapter = new MoreGridAdapter(context, imageResId, stringId);
		gridview.setAdapter(adapter);
		
		
		gridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {

				userId = preUtil.getPreferenceStr(context.getString(R.string.user_id));
				switch (position) {
				case 0:	//红五	
					Intent intent4 = new Intent(context, RedFridayActivity.class);
					context.startActivity(intent4);
					break;
				case 1:	//客户导航
					if(!"0".equals(userId)){
						Intent intent_login = new Intent(context, LoginActivity.class);
						context.startActivity(intent_login);
						return;
					}
					// A new task object is created on each tap because an AsyncTask instance can
					// be executed only once.
					new ManualCheck().execute((Void)null);

					break;

				case 2:	//电话银行
					Intent intent6 = new Intent(context, PhoneBankActivity.class);
					// pushType5 is a static flag shared through MyApplication; when set, the
					// screen is told to show its red point, the flag is cleared and the grid
					// redrawn so the badge is gone before the screen starts.
					if(MyApplication.pushType5){
						intent6.putExtra("hadRedPoint", true);
						MyApplication.pushType5 = false;
						adapter.notifyDataSetChanged();
					}
					context.startActivity(intent6);
					break;
				
				case 3:	//积分商城
					//MyApplication.pushType4是true，则hadRedPoint为true；false，则hadRedPoint为false
					if(!"0".equals(userId)){
						Intent intent_login = new Intent(context, LoginActivity.class);
						context.startActivity(intent_login);
						return;
					}
					
					Intent intent7 = new Intent(context, ScoreRewardActivity.class);
					if(MyApplication.pushType4){
						intent7.putExtra("hadRedPoint", true);
						MyApplication.pushType4 = false;
						adapter.notifyDataSetChanged();
					}
					context.startActivity(intent7);
					break;
					
				case 4:	//办事记录
					if(!"0".equals(userId)){
						Intent intent_login = new Intent(context, LoginActivity.class);
						context.startActivity(intent_login);
						return;
					}
					
					Intent intent8 = new Intent(context, DoneBusinessActivity.class);
					context.startActivity(intent8);
					break;
					
				case 5:	//客户信息
					if(!"0".equals(userId)){
						Intent intent_login = new Intent(context, LoginActivity.class);
						context.startActivity(intent_login);
						return;
					}
									
					Intent intent9 = new Intent(context, ClientInfoActivity.class);
					context.startActivity(intent9);
					break;
				}
			}
			
		});
	}
	
	
	//加载提示的Dialog
	private ProgressDialog loadingDialog;
	
	/*
	 * 	手动勾选客户开卡
	 */
	class ManualCheck extends AsyncTask<Void, Integer, String>{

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
			// Sends the request named checkAccepting with "phone:" plus the stored account; a null
			// or empty reply is treated as a failure in onPostExecute.
			return SocketUtil.getDataFromUrlString("checkAccepting", "phone:" + 
					preUtil.getPreferenceStr(context.getString(R.string.user_accout)));
		}

		@Override
		protected void onPostExecute(String strData) {
			// The dialog is cancelled before any branch so it disappears on success, on a parse
			// error and on an empty reply alike.
			loadingDialog.cancel();
			if (strData != null && !"".equals(strData)) {
				try {
					JSONArray array = new JSONArray(strData);
					// Only the first element is read. An empty array or a missing employeeName
					// throws JSONException, and then no screen opens and the failure message shows.
					JSONObject obj = (JSONObject) array.get(0);
					// The condition holds only when employeeName is the empty string, since an
					// empty name can never equal the non-empty literal; an empty name opens
					// ManageCardActivity, and any other name opens the map screen.
					if (!"交通银行".equals(obj.getString("employeeName")) && "".equals(obj.getString("employeeName").toString())) {
						Intent intent_map = new Intent(context, ManageCardActivity.class);
						context.startActivity(intent_map);
					} else {
						Intent intent_map = new Intent(context, ManageCardMapActivity2.class);
						// The whole raw reply is passed on, and the two flags are the strings
						// "false" and "true", not booleans, so the receiving screen must read them
						// as strings.
						intent_map.putExtra("result", strData);
						intent_map.putExtra("flag", "false");
						intent_map.putExtra("creditCard", "true");
						context.startActivity(intent_map);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(context, "糟糕！暂时取不到数据哦，请稍候！");
				}
			} else {
				
				PublicFunction.showMsg(context, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action_update = intent.getAction();
			
			// The action is compared against the same resource string used for the filter; the
			// adapter check covers a broadcast arriving before initSet has created it.
			if(context.getString(R.string.noticeToPopu).equals(action_update)){
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}
	};
}
