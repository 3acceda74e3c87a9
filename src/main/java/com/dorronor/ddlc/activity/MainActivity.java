package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.fragment.MainFragment;
import com.dorronor.ddlc.fragment.MessageFragment;
import com.dorronor.ddlc.fragment.MoneyFragment;
import com.dorronor.ddlc.fragment.MyFragment;
import com.dorronor.ddlc.service.RunningService;
import com.dorronor.ddlc.util.CheckUpdateUtil;
import com.dorronor.ddlc.util.DDHttpClient;
import com.dorronor.ddlc.util.FileIOUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.MorePopuView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 主页面
 */
@SuppressLint({ "ResourceAsColor", "HandlerLeak" })
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private final String mPageName = "MainActivity";
	private String userId = null;
	private boolean isExit = false;
	private int showWhich;//那个frame显示
	private LinearLayout tabLayout1,tabLayout2,tabLayout3,tabLayout4,tabLayout5;
	// Static fields are reassigned by each initView, so they hold the views of the most recently
	// created MainActivity.
	public static FrameLayout frameLayout1;
	public static ImageView line;
	//未读的标志
	private ImageView unReadImage0,unReadImage1,unReadImage2,unReadImage3;
	//收到推送后刷新各tab的未读红点
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(getString(R.string.noticeHadRed).equals(action)){
				// The home dot stays hidden while the home tab is selected, because setBg1 clears
				// pushType0 and reports it read as soon as home is shown.
				if(!tabLayout1.isSelected() && MyApplication.pushType0){
					unReadImage0.setVisibility(View.VISIBLE);
				}else{
					unReadImage0.setVisibility(View.GONE);
				}
				if(MyApplication.pushType1){
					unReadImage1.setVisibility(View.VISIBLE);
				}else{
					unReadImage1.setVisibility(View.GONE);
				}
				if(MyApplication.pushType2 || MyApplication.pushType4 || MyApplication.pushType5){
					unReadImage2.setVisibility(View.VISIBLE);
				}else{
					unReadImage2.setVisibility(View.GONE);
				}
				if(MyApplication.pushType3){
					unReadImage3.setVisibility(View.VISIBLE);
				}else{
					unReadImage3.setVisibility(View.GONE);
				}
			}
		}
	};
		
	//frame切换时，存入数据便于以后使用
	private MainFragment mainFragment;
	private MoneyFragment moneyFragment;
	private MessageFragment messageFragment;
	private MyFragment myFragment;
	//tab下面的文字
	private TextView mainText;
	private TextView moneyText;
	private TextView messageText;
	private TextView myText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		
		//设置友盟的统计功能
		MobclickAgent.setDebugMode(false);
		// 禁用默认的页面统计方式
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		initView();
		XGPushConfig.enableDebug(this, false);
		XGPushManager.registerPush(getApplicationContext());
		// 推送：0.首页 1.投资提醒 2.红包菲兔 3.首页公告 4.推荐返利 5.在线招商
		//检查更新
		CheckUpdateUtil checkUpdateUtil = new CheckUpdateUtil(this);
		checkUpdateUtil.check();
		//获取参数配置信息 
		getConfigData();
		
		//启动服务
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, RunningService.class);
        startService(intent);
        
	}
	
	//在页面加载完成后跳转
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		//推送消息
		if(MyApplication.clickByXgInfo!=null){
			// userId is read only when the activity was opened from a push, and only the type "4"
			// branch uses it.
			userId = new PreferenceUtil(this).getPreferenceStr(getString(R.string.user_id));
			// 0.首页 1.投资提醒 2.红包菲兔 3.首页公告 4.推荐返利 5.在线招商
			if("0".equals(MyApplication.clickByXgInfo)){
				// showWhich is set before setBg1 so that a later tap on the home tab does not
				// rebuild it again.
				showWhich = R.id.tabLayout1;
				setBg1();//首页
				MyApplication.clickByXgInfo = null;
			}else if("1".equals(MyApplication.clickByXgInfo)){//投资提醒
				Intent intent1 = new Intent(MainActivity.this,MoneyFragmentDetail.class);
				intent1.putExtra("id", MyApplication.clickData);
				startActivity(intent1);
				if(null!=MyApplication.pushType1Id && PublicFunction.pushInArray(MyApplication.pushType1Id, MyApplication.clickData)){
					PublicFunction.pushDeleteArray(MyApplication.pushType1Id, MyApplication.clickData);
					// pushType1 is cleared once no id of pushType1Id is left unread.
					if(PublicFunction.pushArrayCleared(MyApplication.pushType1Id)){
						MyApplication.pushType1=false;
					}
				}
			}else if("2".equals(MyApplication.clickByXgInfo)){//红包菲兔
				Intent intent2 = new Intent(MainActivity.this,RedFirdayDetailActivity.class);
				intent2.putExtra("id", MyApplication.clickData);
				startActivity(intent2);
				if(null!=MyApplication.pushType2Id && PublicFunction.pushInArray(MyApplication.pushType2Id, MyApplication.clickData)){
					PublicFunction.pushDeleteArray(MyApplication.pushType2Id, MyApplication.clickData);
					if(PublicFunction.pushArrayCleared(MyApplication.pushType2Id)){
						MyApplication.pushType2=false;
					}
				}
			}else if("3".equals(MyApplication.clickByXgInfo)){//首页公告
				Intent intent3 = new Intent(MainActivity.this,MessageDetailActivity.class);
				intent3.putExtra("id", MyApplication.clickData);
				startActivity(intent3);
				if(null!=MyApplication.pushType3Id && PublicFunction.pushInArray(MyApplication.pushType3Id, MyApplication.clickData)){
					PublicFunction.pushDeleteArray(MyApplication.pushType3Id, MyApplication.clickData);
					if(PublicFunction.pushArrayCleared(MyApplication.pushType3Id)){
						MyApplication.pushType3=false;
					}
				}
			}else if("4".equals(MyApplication.clickByXgInfo)){//推荐返利
				if(!"0".equals(userId)){
					//没有登录，请登录
					Intent intent4 = new Intent(MainActivity.this,LoginActivity.class);
					startActivity(intent4);
					MyApplication.clickByXgInfo = null;
				}else{
					//已经登录，直接跳转到积分详情
					Intent intent4 = new Intent(MainActivity.this,ScoreRewardActivity.class);
					startActivity(intent4);
					MyApplication.pushType4 = false;//点击之后不显示小红点
				}
			}else if("5".equals(MyApplication.clickByXgInfo)){//在线招商
				//点击进入招商电话
				Intent intent5 = new Intent(MainActivity.this,PhoneBankActivity.class);
				startActivity(intent5);
				MyApplication.pushType5 = false;
			}
		}
		// Dots 1 to 3 are re-synced on every resume, since the push handling above may have just
		// cleared their flags. Dot 0 is left to the receiver and setBg1.
		if(MyApplication.pushType1){
			unReadImage1.setVisibility(View.VISIBLE);
		}else{
			unReadImage1.setVisibility(View.GONE);
		}
		if(MyApplication.pushType2 || MyApplication.pushType4 || MyApplication.pushType5){
			unReadImage2.setVisibility(View.VISIBLE);
		}else{
			unReadImage2.setVisibility(View.GONE);
		}
		if(MyApplication.pushType3){
			unReadImage3.setVisibility(View.VISIBLE);
		}else{
			unReadImage3.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化界面布局
	 */
	private void initView() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(getString(R.string.noticeHadRed));
		// The receiver reads the tab and dot fields looked up below. Broadcasts are delivered on
		// the main thread, so none can arrive before onCreate returns. It is unregistered on the
		// exit path in onKeyDown, and in onDestroy when the activity goes another way.
		registerReceiver(broadcastReceiver, intentFilter);
		
		tabLayout1 = (LinearLayout) findViewById(R.id.tabLayout1);
		tabLayout2 = (LinearLayout) findViewById(R.id.tabLayout2);
		tabLayout3 = (LinearLayout) findViewById(R.id.tabLayout3);
		tabLayout4 = (LinearLayout) findViewById(R.id.tabLayout4);
		tabLayout5 = (LinearLayout) findViewById(R.id.tabLayout5);
		
		unReadImage0 = (ImageView)findViewById(R.id.unReadImage0);
		unReadImage1 = (ImageView)findViewById(R.id.unReadImage1);
		unReadImage2 = (ImageView)findViewById(R.id.unReadImage2);
		unReadImage3 = (ImageView)findViewById(R.id.unReadImage3);
		
		frameLayout1 = (FrameLayout)findViewById(R.id.frameLayout1);
		line = (ImageView)findViewById(R.id.line);
		
		mainText = (TextView)findViewById(R.id.mainText);
		moneyText = (TextView)findViewById(R.id.moneyText);
		messageText = (TextView)findViewById(R.id.messageText);
		myText = (TextView)findViewById(R.id.myText);
		
		tabLayout1.setOnClickListener(this);
		tabLayout2.setOnClickListener(this);
		tabLayout3.setOnClickListener(this);
		tabLayout4.setOnClickListener(this);
		tabLayout5.setOnClickListener(this);
		//默认显示首页
		setBg1();
	}
	
	/**
	 * 首页
	 */
	private void setBg1() {
		// A new MainFragment is built on every call and replaces the current content without a
		// back-stack entry.
		mainFragment = new MainFragment();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.in_from_right, 0);
		fragmentTransaction.replace(R.id.frame_content, mainFragment);
		fragmentTransaction.commit();
		
		frameLayout1.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		mainText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color_selected));
		moneyText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		messageText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		myText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		
		tabLayout1.setSelected(true);
		tabLayout2.setSelected(false);
		tabLayout3.setSelected(false);
		tabLayout4.setSelected(false);
		tabLayout5.setSelected(false);
		//点击第一个之外的tab后，再返回首页，首页的未读红点消失，并且告诉服务器已读
		if(MyApplication.pushType0){
			MyApplication.pushType0 = false;
			unReadImage0.setVisibility(View.GONE);
			new SendReadToService().execute(MyApplication.pushType0Id);
		}
	}
	
	/**
	 * 投资
	 */
	private void setBg2() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction=fm.beginTransaction();
		// Reuses the fragment tagged "money" if the manager still holds one. Only this tab is
		// added to the back stack, which is why onKeyDown can pop back from it.
		moneyFragment = (MoneyFragment) fm.findFragmentByTag("money");
		if(moneyFragment==null){
			moneyFragment = new MoneyFragment();
		}
		fragmentTransaction.setCustomAnimations(R.anim.in_from_right, 0);
		fragmentTransaction.replace(R.id.frame_content, moneyFragment,"money");
		fragmentTransaction.addToBackStack(null);  
		fragmentTransaction.commit();
		
		// The frame and line are hidden while the money page is shown. onKeyDown restores them
		// when the back stack is popped.
		frameLayout1.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		
	}
	
	/**
	 * 更多
	 */
	private void setBg3() {
		MorePopuView morePopuView = new MorePopuView(this);
		morePopuView.showMoreWindow(tabLayout3);
		tabLayout1.setSelected(false);
		tabLayout2.setSelected(false);
		tabLayout3.setSelected(true);
		tabLayout4.setSelected(false);
		tabLayout5.setSelected(false);
	}
	
	/**
	 * 公告
	 */
	private void setBg4() {
		messageFragment = new MessageFragment();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.in_from_right, 0);
		fragmentTransaction.replace(R.id.frame_content, messageFragment);
		fragmentTransaction.commit();
		
		frameLayout1.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		mainText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		moneyText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		messageText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color_selected));
		myText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		
		tabLayout1.setSelected(false);
		tabLayout2.setSelected(false);
		tabLayout3.setSelected(false);
		tabLayout4.setSelected(true);
		tabLayout5.setSelected(false);
		
	}
	
	/**
	 * 个人中心
	 */
	private void setBg5() {
		myFragment = new MyFragment();
		FragmentTransaction fragmentTransaction = this.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.setCustomAnimations(R.anim.in_from_right, 0);
		fragmentTransaction.replace(R.id.frame_content, myFragment);
		fragmentTransaction.commit();
		
		frameLayout1.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		mainText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		moneyText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		messageText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color));
		myText.setTextColor(getResources().getColorStateList(R.color.buttom_menu_text_color_selected));
		
		tabLayout1.setSelected(false);
		tabLayout2.setSelected(false);
		tabLayout3.setSelected(false);
		tabLayout4.setSelected(false);
		tabLayout5.setSelected(true);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		FragmentManager fm = getSupportFragmentManager();  
        int count = fm.getBackStackEntryCount();  
		if (keyCode == KeyEvent.KEYCODE_BACK && count>0) { 
        	// Pops every back-stack entry, not just the top one. The frame and line hidden by
        	// setBg2 are then shown again.
        	fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);  
        	frameLayout1.setVisibility(View.VISIBLE);
        	line.setVisibility(View.VISIBLE);
            // Returning false reports the back key as not consumed, even though the stack was
            // popped.
            return false;  
		}else if(keyCode == KeyEvent.KEYCODE_BACK){
			// Double press to exit. The first press arms isExit, and mHandler3 disarms it 2000 ms
			// later. Only a second press inside that window unregisters the receiver, stops
			// RunningService and exits the app.
			if (isExit == false) {
                isExit = true;
                PublicFunction.showMsg(MainActivity.this, "再按一次退出程序");
                mHandler3.sendEmptyMessageDelayed(0, 2000);
            } else {
            	MainActivity.this.unregisterReceiver(broadcastReceiver);
            	//关闭服务
            	Intent intent = new Intent();
                intent.setClass(MainActivity.this, RunningService.class);
                stopService(intent);
                MyApplication.getInstance().exit(MainActivity.this);
                return super.onKeyDown(keyCode, event);
            }
            return true;
		}
        return super.onKeyDown(keyCode, event);  
	}
	
	//判断双击
    Handler mHandler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isExit = false;
        }

    };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tabLayout1:
			//如果点击的不是之前按下的，就执行如下
			if(showWhich != R.id.tabLayout1){
				showWhich = R.id.tabLayout1;
				setBg1();
			}
			break;
		case R.id.tabLayout2:
			// Unlike the other tabs, this branch does not update showWhich.
			if(showWhich != R.id.tabLayout2){
				setBg2();
			}
			break;
		case R.id.tabLayout3:
			// The more tab always reopens its popup. Recording it in showWhich means the next tap
			// on any other tab rebuilds that tab.
			showWhich = R.id.tabLayout3;
			setBg3();
			break;
		case R.id.tabLayout4:
			if(showWhich != R.id.tabLayout4){
				showWhich = R.id.tabLayout4;
				setBg4();
			}
			break;
		case R.id.tabLayout5:
			if(showWhich != R.id.tabLayout5){
				showWhich = R.id.tabLayout5;
				setBg5();
			}
			break;
		}
	}
	
	//获取APP首次启动后需要的配置数据。
	private void getConfigData() {
		if(WebUtil.isConnected(this)){
			String url = "http://api.service.example/config.php";
			DDHttpClient.get(url, null, new AsyncHttpResponseHandler(){
	
				@Override
				public void onStart() {
					
				}
	
				@Override
				public void onSuccess(String response) {
					// A null or empty response is not written, so any earlier config file is kept.
					if (response != null && response.length()>0) {
						//保存到文件
						FileIOUtil fileIOUtil = new FileIOUtil(MainActivity.this);
						fileIOUtil.saveFileToLocal(response, MainActivity.this.getString(R.string.app_config_file_name));
					}
				}
				@Override
				public void onFinish() {
					// onFinish runs after success and after failure, so the first-data request is
					// sent whenever the device was connected, even if the config download failed.
					new GetFirstData().execute((Void)null);
				}
			});
		}
	}
	//统计页面
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 获取首页数据的异步线程
	 */
	class GetFirstData extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... params) {
			//请求接口 发送到服务器
			String result = SocketUtil.getDataFromUrlString("getRecommandentProduct", "");
			return result;
		}
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			//返回服务器数据后，保存到本地
			if (response != null && response.length()>0) {
				//保存到文件 本地
				FileIOUtil fileIOUtil = new FileIOUtil(MainActivity.this);
				fileIOUtil.saveFileToLocal(response, MainActivity.this.getString(R.string.app_first_data));
			}
		}
	}
	
	/**
	 * 发送推送消息已读
	 */
	class SendReadToService extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(String... params) {
			//请求接口 发送到服务器
			String result = SocketUtil.getDataFromUrlString("readPushMessage2List", 
					"deviceToken:"+MyApplication.getPhoneToken()+",pushID:"+params[0]);
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			
		}
	}
}
