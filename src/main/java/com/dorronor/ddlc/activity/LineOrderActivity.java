/*
 * Runs the amount-booking screen, where the user enters name, ID number and amount and picks a
 * product, an opening branch and a client manager, then sends them to the server. onCreate reads
 * optional product extras and init binds the views and starts the product and customer-data
 * fetches. A tap on a picker row either posts a Handler message (1 branch, 2 manager, 3 product)
 * when its list is already loaded, or starts an AsyncTask that fetches the list through SocketUtil
 * and then posts the same message. The handler fills the single wheel in the shared popup view and
 * shows it. startWhichWindow, set before each picker opens, tells the wheel listener and the OK
 * button which list and fields to use; submit validates the form and then runs SubmitInfoToServer.
 */
package com.dorronor.ddlc.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.BankListBean;
import com.dorronor.ddlc.object.ClientInfoBean;
import com.dorronor.ddlc.object.ManagerListBean;
import com.dorronor.ddlc.object.ProductBean;
import com.dorronor.ddlc.util.IDcard;
import com.dorronor.ddlc.util.JsonUtil;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;
import com.dorronor.ddlc.view.OnWheelChangedListener;
import com.dorronor.ddlc.view.StrericWheelAdapter;
import com.dorronor.ddlc.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

/**
 * 功能：额度预约界面
 */
@SuppressLint("HandlerLeak")
public class LineOrderActivity extends BaseActivity implements
		OnClickListener {
	
	private ImageView topLeftImage;	//顶部左侧返回按钮
	private TextView topTextView;	//顶部文字显示
	private ProgressDialog dialog;			//进度条显示
	
	private TextView chooseProductText,chooseOpenBankText,chooseClientManagerText;		//选择产品、支行、客户经理
	private EditText nameText,codeText,orderMoneyText;				//姓名、身份证号码、预约金额
	private Button submitBtn;					//提交按钮
	private ClientInfoBean bean=null;			//客户个人信息
	private List<ProductBean> productList = new ArrayList<ProductBean>();			//产品列表
	/**
	 * Set in onClick before a picker opens and read later by the wheel listener and the OK
	 * handler; any value other than "1" or "2" is handled as the manager picker.
	 */
	private String startWhichWindow = "1";						//1-产品窗口，2-开户支行，3-客户经理
	private RelativeLayout productLayout,openBankLayout,clientManagerLayout;
	private String needShowName,needShowId;				//默认显示额度预约的产品
	private String showingProductStr;					//选中显示的产品
	/**
	 * Also preselects the branch wheel, and GetManagerData uses its position in bankListString to
	 * find the bank id it sends.
	 */
	private String showingType;					//选中显示的支行
	/**
	 * Set to null before each manager fetch, so the new manager wheel starts at its first entry.
	 */
	private String showingType2;				//选中显示的客户经理
	private String branchId;					//支行id，用于存到服务器
	private String managerPhone;				//客户经理电话，用于存到服务器
	public String managerName;
	
	private List<BankListBean> bankList = new ArrayList<BankListBean>();		//支行银行列表
	private List<ManagerListBean> managerList = new ArrayList<ManagerListBean>();		//客户经理列表
	
	/**
	 * The three arrays are rebuilt by the handler each time a picker opens, and the wheel listener
	 * indexes into them by wheel position.
	 */
	private String[] bankListString=null;   //支行银行列表
	private String[] managerListString=null;	//客户经理列表
	private String[] productListString=null;	//产品列表
	
	
	private LayoutInflater mInflater;
	private PopupWindow mPopupWindowDialog;		//公用对话窗口
	private RelativeLayout allLayout;
	/**
	 * Inflated once in init; the wheel, buttons and text are looked up in it, and every picker
	 * wraps this same view in a new PopupWindow.
	 */
	private View view;
	private ImageView cancelImage,okImage;
	private TextView chooseText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lineorder_view);
		
		Bundle bundle = getIntent().getExtras();
		
		// Optional extras preselect a product. needShowId is sent at submit unless the product
		// picker, or the recommended product when none is passed, replaces it.
		if(bundle!=null){
			needShowName=bundle.getString("needShowName");
			needShowId=bundle.getString("needShowId");
		}
		
		init();
	}

	private void init() {

		// One dialog is shared by all the tasks: each shows it before its request and cancels it
		// in onPostExecute, so during the two fetches started by init it closes when the first of
		// them finishes.
		dialog = new ProgressDialog(this);
		dialog.setMessage("拼命加载中，请稍候・・・");
		
		topTextView = (TextView) findViewById(R.id.topTextView);
		topTextView.setText("额度预约");
		topLeftImage = (ImageView) findViewById(R.id.topLeftImage);
		topLeftImage.setVisibility(View.VISIBLE);
		topLeftImage.setOnClickListener(this);
		
		nameText=(EditText) findViewById(R.id.nameText);				//姓名
		codeText=(EditText) findViewById(R.id.codeText);				//身份证号码
		
		chooseProductText=(TextView) findViewById(R.id.chooseProductText);			//选取产品
		orderMoneyText=(EditText) findViewById(R.id.orderMoneyText);				//预约金额
		chooseOpenBankText=(TextView) findViewById(R.id.chooseOpenBankText);		//选取开户支行
		chooseClientManagerText=(TextView) findViewById(R.id.chooseClientManagerText);		//选取客户经理
		
		productLayout=(RelativeLayout) findViewById(R.id.productLayout);		//选取产品的Layout
		productLayout.setOnClickListener(this);									//选取产品的监听事件
		openBankLayout=(RelativeLayout) findViewById(R.id.openBankLayout);		//选取开户支行的Layout
		openBankLayout.setOnClickListener(this);								//选取开户支行的监听事件
		clientManagerLayout=(RelativeLayout) findViewById(R.id.clientManagerLayout);		//选取客户经理的Layout
		clientManagerLayout.setOnClickListener(this);								//选取客户经理的监听事件
		
		submitBtn=(Button) findViewById(R.id.submitBtn);				//提交信息
		submitBtn.setOnClickListener(this);								//监听事件
		
		mInflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);					//对话框使用wheelview
		// Must be inflated before any picker opens, since getWheel and setPopupWindowDialog look
		// up their children in it.
		view = mInflater.inflate(R.layout.choose_dialog2, null);
		
		if(needShowName!=null&&!"".equals(needShowName)){			//如果有默认产品，显示该产品的ui
			chooseProductText.setText(needShowName);
		}
		
		// Without a connection the product fetch is skipped quietly, and the check below shows the
		// network message once.
		if(WebUtil.isConnected(LineOrderActivity.this)){		//获取产品信息
			new GetProductInfo().execute();
		}
		
		if(WebUtil.isConnected(LineOrderActivity.this)){		//获取客户个人信息
			new GetCustomerInfo().execute();
		}else{
			PublicFunction.showMsg(LineOrderActivity.this, "网络不给力！");
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.submitBtn:		//提交信息
			// Checks run in order and only the first failing one shows its message. The ID number
			// is checked only when one was typed, so an empty ID passes. The amount counts in
			// units of ten thousand: "4" is refused and "5" is accepted.
			if(nameText.getText().toString().length()==0){
				PublicFunction.showMsg(LineOrderActivity.this, "亲，请输入您的姓名吧！");		//姓名为空
			}else if(codeText.getText().toString().length()>0&&!IDcard.validatePersonalId(codeText.getText().toString())){
				PublicFunction.showMsg(LineOrderActivity.this, "给个真实的身份证号码吧！");		//身份证号码
			}else if(chooseProductText.getText().toString().length()==0){		//产品名称为空
				PublicFunction.showMsg(LineOrderActivity.this, "亲，请选择产品名称！");
			}else if(orderMoneyText.getText().toString().length()==0||(Integer.parseInt(orderMoneyText.getText().toString())<5)){		//预约额度为空或小于5万
				PublicFunction.showMsg(LineOrderActivity.this, "亲，预约额度不能小于5万元哦！");
			}else if(chooseOpenBankText.getText().toString().length()==0){		//开户支行未选择
				PublicFunction.showMsg(LineOrderActivity.this, "亲，请选择开户支行！");
			}else if(chooseClientManagerText.getText().toString().length()==0){		//客户经理未选择
				PublicFunction.showMsg(LineOrderActivity.this, "亲，请选择客户经理！");
			}else{			//提交
				new SubmitInfoToServer().execute();
			}
			break;
		case R.id.topLeftImage:
			// Returned together with the original intent.
			this.setResult(RESULT_OK, getIntent());
			this.finish();
			break;
		case R.id.productLayout:
			startWhichWindow = "1";
			// The list loaded by init is reused, so reopening the product picker makes no new
			// request.
			if(productList!=null&&productList.size()>0){
				Message message = new Message();
				message.what = 3;
				mHandler.sendMessage(message);
			}else{
				new GetProductInfo().execute();
			}
			
			
			break;
		case R.id.openBankLayout:				//选取开户支行的监听
			startWhichWindow = "2";
			// Clearing the managers makes the manager picker fetch again for whatever branch is
			// picked now.
			if(managerList!=null){
				managerList.clear();
			}
			
			if(bankList!=null&&bankList.size()>0){
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}else{
				new GetBankData().execute();
			}
			
			break;
		case R.id.clientManagerLayout:			//选取客户经理的监听
			startWhichWindow = "3";
			// The branch text is set only by the OK button of the branch picker, so a manager can
			// be picked only after a branch.
			if(chooseOpenBankText.getText().toString().length()==0){
				PublicFunction.showMsg(LineOrderActivity.this, "亲，请先选择开户支行！");		//开户支行未选择
			}else{
				if(managerList!=null&&managerList.size()>0){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					showingType2=null;
					new GetManagerData().execute();
				}
			}
			break;
		}
	}
	
	/**
	 * Runs on the main thread and turns a message code into an open picker: 1 for branches, 2 for
	 * managers, 3 for products. Each branch builds the string array from the matching list, sets
	 * the wheel to the earlier choice, builds a new popup and shows it at the bottom of the
	 * screen, anchored to the row that was tapped.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				bankListString=PublicFunction.getBankNamesList(bankList);		//支行List
				initWheel(R.id.typeNameText,bankListString,showingType);
				
				setPopupWindowDialog();
				if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.showAtLocation(openBankLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
			}else if(msg.what==2){
				managerListString=PublicFunction.getManagerList(managerList);		//客户经理List
				initWheel(R.id.typeNameText,managerListString,showingType2);
				
				setPopupWindowDialog();
				if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.showAtLocation(clientManagerLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
			}else if(msg.what==3){
				productListString=PublicFunction.getProductNamesList(productList);		//产品List
				initWheel(R.id.typeNameText,productListString,showingProductStr);
				
				setPopupWindowDialog();
				if (mPopupWindowDialog != null && !mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.showAtLocation(productLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
							0, 0);
				}
			}
		};
	};
	
	/*
	 *功能：弹出对话框
	 */
	protected void setPopupWindowDialog() {
		// The child views are looked up again on every open because clickBtn binds its listeners
		// to the current fields.
		cancelImage = (ImageView) view.findViewById(R.id.cancelImage);
		okImage = (ImageView) view.findViewById(R.id.okImage);
		chooseText = (TextView) view.findViewById(R.id.chooseText);
		allLayout = (RelativeLayout)view.findViewById(R.id.allLayout);

		// A new popup is made each time around the shared view. Focusable, outside-touchable and a
		// background drawable together let a touch outside the window close it.
		mPopupWindowDialog = new PopupWindow(view,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mPopupWindowDialog.setFocusable(true);
		mPopupWindowDialog.update();
		mPopupWindowDialog.setAnimationStyle(R.style.choose_show_and_hide2);
		mPopupWindowDialog.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		mPopupWindowDialog.setOutsideTouchable(true);

		clickBtn();
	}
	
	
	private String getWheelValue(int id){									//根据wheelView的ID获取当前条目
		return getWheel(id).getCurrentItemValue();
	}
	
	private WheelView getWheel(int id){									//获取wheelView对象
		return (WheelView) view.findViewById(id);
	}
	
	/**
	 * The wheel starts at the position of chooseStr, and its change listener copies the entry
	 * under the wheel into chooseText, choosing the array by startWhichWindow.
	 */
	private void initWheel(int id,String[] strContents,String chooseStr){									//初始化滑轮
		WheelView wheel = getWheel(id);
		wheel.setAdapter(new StrericWheelAdapter(strContents));
		wheel.setCurrentItem(getIndextFromTime(strContents,chooseStr));
		wheel.setCyclic(false);									//是否可以循环的滑动
		wheel.setInterpolator(new AnticipateOvershootInterpolator());	//滑动特效
		wheel.addChangingListener(new OnWheelChangedListener() {			//设置选择监听器
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if("1".equals(startWhichWindow)){
					chooseText.setText(productListString[newValue]);			//产品：wheelView选择时，引起chooseText改变
				}else if("2".equals(startWhichWindow)){
					chooseText.setText(bankListString[newValue]);			//支行：wheelView选择时，引起chooseText改变
				}else{
					chooseText.setText(managerListString[newValue]);			//客户经理：wheelView选择时，引起chooseText改变
				}
			}
		});
	}
	
	/**
	 * Linear search that returns the index of the first equal entry. It returns 0 when nothing
	 * matches or chooseStr is null: for ["A","B","C"], "B" gives 1 and null gives 0.
	 */
	private int getIndextFromTime(String[] strContents,String chooseStr){
		int index = 0;
		for(int i=0;i<strContents.length;i++){
			if(strContents[i].equals(chooseStr)){
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Binds the popup's OK, cancel and background taps. OK reads the wheel's current entry and
	 * stores it in the fields of whichever picker startWhichWindow names.
	 */
	protected void clickBtn() {				//点击确定按钮需要执行的动作
		okImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 String chooseType = getWheelValue(R.id.typeNameText);
				 if("1".equals(startWhichWindow)){									//产品
					 showingProductStr=chooseType;
					 // Becomes null when no product has that name, and it is sent that way at
					 // submit.
					 needShowId=getChooseProductId(productList,showingProductStr);//产品Id
					 System.out.println("3333="+"产品："+needShowId);
					 chooseProductText.setText(showingProductStr);
					 mPopupWindowDialog.dismiss();
				 }else if("2".equals(startWhichWindow)){								//支行
					 showingType=chooseType;
					 branchId=getChooseBankId(bankList,showingType);//支行Id
					 System.out.println("3333="+"支行："+branchId);
					 chooseOpenBankText.setText(chooseType);
					 
					 // Picking a branch clears the shown manager, so the manager check on submit
					 // fails until a manager is picked again.
					 chooseClientManagerText.setText("");
					 mPopupWindowDialog.dismiss();
				 }else{							//客户经理
					 showingType2=chooseType;
					 // For an entry containing that marker the popup stays open, and managerPhone
					 // and the shown manager keep their earlier values.
					 if(!showingType2.contains("离线")){			//离线的客户经理不可选
						 managerPhone=getChooseManagerPhone(managerListString,showingType2);//客户经理电话
						 System.out.println("3333="+"电话："+managerPhone);
						 chooseClientManagerText.setText(showingType2);
						 mPopupWindowDialog.dismiss();
					 }
					 
				 }
				 
			}
		});
		cancelImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
		// Tapping the popup's root layout also closes it without a choice.
		allLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mPopupWindowDialog != null && mPopupWindowDialog.isShowing()) {
					mPopupWindowDialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Returns the id of the first product with that name, or null if none matches; getChooseBankId
	 * follows the same rule for branches.
	 */
	private String getChooseProductId(List<ProductBean> list,String productName){				//根据产品名获取产品Id
		String idStr = null;
		for(int i=0;i<list.size();i++){
			if(productName.equals(list.get(i).getProductName())){
				idStr = list.get(i).getProductId();
				return idStr;
			}
		}
		return idStr;
	}
	
	private String getChooseBankId(List<BankListBean> list,String bankName){				//根据支行名获取支行Id
		String idStr = null;
		for(int i=0;i<list.size();i++){
			if(bankName.equals(list.get(i).getBankName())){
				idStr = list.get(i).getBankId();
				return idStr;
			}
		}
		return idStr;
	}
	
	/**
	 * Finds where the chosen label sits in strContents and reads the phone from managerList at the
	 * same position, so the array and the list must stay in the same order.
	 */
	private String getChooseManagerPhone(String[] strContents,String chooseStr){				//根据客户经理名获取客户经理电话
		String phoneStr = null;
		for(int i=0;i<strContents.length;i++){
			if(strContents[i].equals(chooseStr)){
				phoneStr=managerList.get(i).getManagerPhone();
				return phoneStr;
			}
		}
		return phoneStr;
	}
	
	
	
	/**
	 * Fetches the branch list with the "getBanksName" request and an empty body. On a parsed,
	 * non-empty list it posts message 1 to open the picker; otherwise it shows the no-data
	 * message, and the next tap fetches again because the list is still empty.
	 */
	class GetBankData extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = SocketUtil.getDataFromUrlString("getBanksName", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				bankList=JsonUtil.getBankList(result);
				if(bankList!=null&&bankList.size()>0){
					Message message = new Message();
					message.what = 1;
					mHandler.sendMessage(message);
				}else{
					PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			}else{
				PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
	
	
	class GetManagerData extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The bank id is found again from the position of showingType in bankListString, not
			// taken from branchId; with no match, index 0 picks the first branch.
			String id = bankList.get(getIndextFromTime(bankListString,showingType)).getBankId();
			// The body uses the same key:value form as the other requests, here a single "id:"
			// pair.
			String contentStr = "id:"+id;
			String result = SocketUtil.getDataFromUrlString("getTheBankEmployee", contentStr);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				managerList=JsonUtil.getManagerList(result);
				if(managerList!=null&&managerList.size()>0){
					Message message = new Message();
					message.what = 2;
					mHandler.sendMessage(message);
				}else{
					PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
				}
			}else{
				PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
	
	
	
	/**
	 * Loads the products for the picker and the default choice. A reply that parses to an empty
	 * list shows no message; only an empty reply does.
	 */
	class GetProductInfo extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = SocketUtil.getDataFromUrlString("getAllMoneyProducts", "");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				productList=JsonUtil.getProductList(result);
				if(productList!=null&&productList.size()>0){
					// Stops at the first recommended product, so later products with the same
					// state are never picked.
					for(int i=0;i<productList.size();i++){
						// With no product passed in through the intent, the first product whose
						// state is "推荐产品" is shown and booked.
						if((needShowName==null||"".equals(needShowName))&&"推荐产品".equals(productList.get(i).getProductState())){
							chooseProductText.setText(productList.get(i).getProductName());
							needShowId=productList.get(i).getProductId();
							break;
						}
					}
				}
			}else{
				PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
	
	
	
	class GetCustomerInfo extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The phone number saved under the user_accout key is the lookup key for the customer
			// data.
			String content = "phone:"+new PreferenceUtil(LineOrderActivity.this).getPreferenceStr(getString(R.string.user_accout));
			String result = SocketUtil.getDataFromUrlString("getCustomerData", content);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				// The reply comes in after the screen is shown, so any name or ID typed before
				// then is replaced.
				bean=JsonUtil.getClientBean(result);
				if(bean!=null){
					nameText.setText(bean.getClientName());
					codeText.setText(bean.getClientCode());
				}
			}
		}
		
	}
	
	
	/**
	 * Sends the booking with the "addOrderMoneyData" request. A reply of "0" shows the success
	 * message and closes the screen; any other reply shows an error message.
	 */
	class SubmitInfoToServer extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(dialog!=null){
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// The request body is comma-separated key:value pairs. needShowId comes from the
			// intent, the recommended product or the product picker, and branchId and managerPhone
			// come from the pickers.
			String content = "Phone:"+new PreferenceUtil(LineOrderActivity.this).getPreferenceStr(getString(R.string.user_accout))
					+",Name:"+PublicFunction.paramValue(nameText.getText().toString())+",idNO:"+codeText.getText().toString()
					+",ProductsID:"+needShowId+",Money:"+orderMoneyText.getText().toString()+",BranchID:"+branchId
					+",ManagerPhone:"+managerPhone;
			String result = SocketUtil.getDataFromUrlString("addOrderMoneyData",content);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.cancel();
			if(result!=null&&!"".equals(result)){
				JSONArray array;
				try {
					array = new JSONArray(result);
					JSONObject jsonObject = (JSONObject) array.get(0);
					// Success means the first array element has returnResult equal to "0". Anything
					// else, a reply that does not parse too, shows the busy message.
					if(jsonObject!=null&&"0".equals(jsonObject.get("returnResult").toString())){
						PublicFunction.showMsg(LineOrderActivity.this, "您提交预约额度成功！");
						// Closes without calling setResult, unlike the back button, which returns
						// RESULT_OK.
						finish();
					}else{
						PublicFunction.showMsg(LineOrderActivity.this, "糟糕！系统繁忙，请稍候再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					PublicFunction.showMsg(LineOrderActivity.this, "糟糕！系统繁忙，请稍候再试！");
				}
				
			}else{
				PublicFunction.showMsg(LineOrderActivity.this, "糟糕！暂时取不到数据哦，请稍候！");
			}
		}
		
	}
}
