/*
 * A door-to-door card request screen: it collects a name, a preset phone number and, on the second
 * tab only, a date and a time slot, then sends them to the server on a background task. A
 * two-button radio group built at startup sets showingType to 0 or 1. That value moves a sliding
 * indicator, shows either the date and time fields or dealTimelayout, and picks which server
 * command and payload the submit uses. On submit, the input is checked, the button is disabled,
 * and UpdataToServer builds a comma-separated key:value string from the fields and MyApplication's
 * user bean. A reply that parses as a JSON array whose first element is an object opens
 * ManageCardMapActivity2 and finishes this screen.
 */
package com.dorronor.ddlc.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.PreferenceUtil;
import com.dorronor.ddlc.util.PublicFunction;
import com.dorronor.ddlc.util.SocketUtil;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.twentyfirstsq.sdk.network.WebUtil;

public class ManageCardActivity extends  BaseActivity implements View.OnClickListener {
      private RadioGroup subHeadContent;
          private ImageView topLeftImage;
          private RelativeLayout dealTimelayout;
          private TextView topTextView;
          private TextView cardTypeText;//card type
          private ProgressDialog loadingDialog;
          private DisplayMetrics displayMe;
          private EditText cardChooseDate,cardNameEdit,cardPhoneEdit,cardChooseTime;
          private ImageView subHeadIndicator;
          private LayoutInflater mInflater;
          /**
           * Screen width divided by the number of titles, for example 1080 px / 2 = 540 px; it is
           * the width of both the indicator and each radio button.
           */
          private int indicatorWidth;
          private String userPhone;
          Date date;
          private Button submitBtn;
          private PreferenceUtil preUtil;
          private String[] subHeadTitle = { "马上办卡","预约办卡"};
          /**
           * currentIndicatorLeft is where the last indicator animation ended, so the next one
           * starts there. showingType is 0 for the first tab and 1 for the second, and it drives
           * validation, field visibility and the server command.
           */
          private int currentIndicatorLeft = 0,showingType=0;
          /**
           * Remembers the last chosen time-slot index so the time dialog reopens with that slot
           * checked; it starts at 0, so the first slot is pre-checked.
           */
          private RadioOnClick OnClick=new RadioOnClick(0);
          /**
           * The chosen slot's text is copied as is into cardChooseTime and from there into the
           * payload.
           */
          private String[] orderTimeString={"08:30-12:00","14:00-17:30"};		
          /**
           * month is zero-based, as in Calendar; these three are reset to today when the date
           * dialog is built and overwritten when a date is picked.
           */
          private int year;
          private int month;
          private int day;

      @Override
      protected void onCreate(Bundle savedInstanceState) {
          super.onCreate(savedInstanceState);
          setContentView(R.layout.managecard_view);
          init();
      }
      /**变量的初始化**/
      private void init() {
      	  loadingDialog = new ProgressDialog(this);
      	  mInflater=LayoutInflater.from(this);
      	  subHeadIndicator = (ImageView) findViewById(R.id.subHead_indicator);
          displayMe = new DisplayMetrics();
          preUtil = new PreferenceUtil(this);
          // The metrics must be filled before initSubHeadData divides widthPixels, or every tab
          // width would come out as 0.
          this.getWindowManager().getDefaultDisplay().getMetrics(displayMe);
          userPhone =preUtil.getPreferenceStr(getString(R.string.user_accout));
          //back上一页功能
    	  topLeftImage = (ImageView)findViewById(R.id.topLeftImage);
    	  topLeftImage.setVisibility(View.VISIBLE);
    	  topLeftImage.setOnClickListener(ManageCardActivity.this);
    	  topTextView = (TextView)findViewById(R.id.topTextView);
    	  dealTimelayout = (RelativeLayout)findViewById(R.id.dealTimelayout);
    	  topTextView.setText("上门办卡");
          submitBtn=(Button)findViewById(R.id.submitBtn);
          submitBtn.setOnClickListener(this);
          cardTypeText=(TextView)findViewById(R.id.cardTypeText);
          //getTime and self information
          cardChooseDate=(EditText)findViewById(R.id.cardChooseDate);
          cardChooseDate.setOnClickListener(this);
          cardChooseTime=(EditText)findViewById(R.id.cardChooseTime);
          cardChooseTime.setOnClickListener(this);
          cardNameEdit=(EditText)findViewById(R.id.cardNameEdit);
          cardPhoneEdit=(EditText)findViewById(R.id.cardPhoneEdit);
          // The phone field is filled from preferences, so it normally passes the non-empty check
          // in submitToServer without user input.
          cardPhoneEdit.setText(userPhone.toString());
          //设置手机号码不能编辑
          cardPhoneEdit.setInputType(InputType.TYPE_NULL);
          //initRadioGrounp menu
          subHeadContent=(RadioGroup) findViewById(R.id.subHead_content);
          // Buttons are added before the listener is registered, so the first button's
          // setChecked(true) fires no animation and showingType stays 0.
          initSubHeadData();
          initRadioGroupListener();
      }
      /**
       * 根据数据集初始化radioGrounp
       */
      private void initSubHeadData() {
          indicatorWidth = displayMe.widthPixels / subHeadTitle.length;
          ViewGroup.LayoutParams cursor_Params = subHeadIndicator.getLayoutParams();
          cursor_Params.width = indicatorWidth;
          subHeadIndicator.setLayoutParams(cursor_Params);
          subHeadIndicator.setBackgroundResource(R.color.message_top_color_selected);
          // Clears any children from the layout so the group holds exactly one button per title.
          subHeadContent.removeAllViews();
          for (int i = 0; i < subHeadTitle.length; i++) {
              RadioButton rb = (RadioButton) mInflater.inflate( R.layout.radiogroup_item, null);
              if ( i == 0) {
                  rb.setChecked(true);
              }
              // The id is set to the index, so the checkedId passed to the listener is both the
              // child index and the showingType value.
              rb.setId(i);
              rb.setText(subHeadTitle[i]);
              rb.setSingleLine(true);
              rb.setLayoutParams(new LinearLayout.LayoutParams(indicatorWidth,  LinearLayout.LayoutParams.MATCH_PARENT));
              subHeadContent.addView(rb);// 添加标题
          }
      }
      /**radioGrounp切换标签的 切换事件**/
      private void initRadioGroupListener() {
          subHeadContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
              @Override
              public void onCheckedChanged(RadioGroup group, int checkedId) {
                  // getChildAt returns null for an id with no matching index, so such ids are
                  // ignored.
                  if (subHeadContent.getChildAt(checkedId) != null) {
                      // 产生动画
                	  showingType=checkedId;
                      // Slides from the previous resting x to the checked button's left edge. With
                      // 540 px buttons placed side by side, moving to tab 1 animates from 0 to
                      // 540.
                      TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, ((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft(), 0f, 0f);
                      animation.setInterpolator(new LinearInterpolator());
                      animation.setDuration(100);
                      animation.setFillAfter(true);
                      subHeadIndicator.startAnimation(animation);
                      // setFillAfter only draws the indicator at its end point and does not move
                      // the view, so the offset is tracked here for the next animation's start.
                      currentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(checkedId)).getLeft();
                      // Tab 1 shows the date and time inputs and hides dealTimelayout; tab 0 does
                      // the reverse.
                      if(showingType==1){
                    	  cardChooseDate.setVisibility(View.VISIBLE);
                    	  cardChooseTime.setVisibility(View.VISIBLE);
                    	  dealTimelayout.setVisibility(View.GONE);
                      }else {
                    	  cardChooseDate.setVisibility(View.GONE);
                    	  cardChooseTime.setVisibility(View.GONE);
                    	  dealTimelayout.setVisibility(View.VISIBLE);
					}
                  }
              }
          });
      }
      
    //上传给服务端数据
      private void submitToServer() {
      	// Name and phone must both be non-empty before any further check runs.
      	if(cardNameEdit.getText().toString().length()<=0||cardPhoneEdit.getText().toString().length()<=0){
      		PublicFunction.showMsg(ManageCardActivity.this,"亲，资料要填写完整哦！");
      		return;
      	}
      	// A true result from checkSpecialChar stops the submission.
      	if(PublicFunction.checkSpecialChar(ManageCardActivity.this, cardNameEdit.getText().toString())){
      		return;
      	}
      	// Only the second tab needs a date and a time slot.
      	if(showingType==1&&(cardChooseDate.getText().toString().length()==0||cardChooseTime.getText().toString().length()==0)){
      		PublicFunction.showMsg(ManageCardActivity.this,"您什么时候有空？定个时间吧！");
      		return;
      	}
    
      	// The button is disabled only when a request actually starts; onPostExecute re-enables it,
      	// so only one request runs at a time.
      	if(WebUtil.isConnected(ManageCardActivity.this)){
      		submitBtn.setClickable(false);
      		submitBtn.setBackgroundResource(R.drawable.submit_limit);
      		  new UpdataToServer().execute((Void) null);
      	}else{
    		PublicFunction.showMsg(ManageCardActivity.this,"网络不给力！");
      	}
      }
    /*向服务端发送数据**/
  	class UpdataToServer extends AsyncTask<Void, Void, String>{
  		@Override
  		protected String doInBackground(Void... arg0) {
          String resultString ;
              String content;
	          // Both payloads share the same keys, with an empty tjPhone and cardManagerType 3.
	          // The second tab adds "time", made of the date text, a space, and the slot text.
	          // Values are joined without escaping.
	          if (showingType == 0) {
	              content = "phone:" + cardPhoneEdit.getText().toString()
	                      + ",name:" + cardNameEdit.getText().toString()
	                      + ",useraddress:" + MyApplication.getUserBean().getUserAddress()
	                      + ",cardtype:" + cardTypeText.getText().toString()
	                      + ",latitude:" + MyApplication.getUserBean().getUserLatitude()
	                      + ",longitude:" + MyApplication.getUserBean().getUserLongitude()
	                      + ",tjPhone:" + ",cardManagerType:3";
	              // The first tab uses the "nowDoCard" command and the second uses
	              // "appointmentToDoCard".
	              resultString = SocketUtil.getDataFromUrlString("nowDoCard", content);
	          } else {
	              content = "phone:" + cardPhoneEdit.getText().toString()
	                      + ",name:" + cardNameEdit.getText().toString()
	                      + ",useraddress:" + MyApplication.getUserBean().getUserAddress()
	                      + ",time:" + cardChooseDate.getText().toString() + " " +
	                          cardChooseTime.getText().toString()
	                      + ",cardtype:" + cardTypeText.getText().toString()
	                      + ",latitude:" + MyApplication.getUserBean().getUserLatitude()
	                      + ",longitude:" + MyApplication.getUserBean().getUserLongitude()
	                      + ",tjPhone:" + ",cardManagerType:3";
	              resultString = SocketUtil.getDataFromUrlString("appointmentToDoCard", content);
	          }
  			return resultString;
  		}
  		@Override
  	    protected void onPreExecute() {
  	      // Only the dialog message is set here.
  	      if(loadingDialog!=null){
  	    	loadingDialog.setMessage("拼命加载中，请稍候...");
  	        if (!loadingDialog.isShowing()) {
  	        	
  	        }
  	      }
  	    }
  		@Override
  		protected void onPostExecute(String response) {
  			// A null or empty reply, or one that is not a JSON array of objects, shows a failure
  			// message and leaves the activity open with the submit button enabled again.
  			submitBtn.setClickable(true);
  			submitBtn.setBackgroundResource(R.drawable.submit_selected);
  			if(response!=null&&response.length()>0){
              try {
                  // An empty array makes get(0) throw a JSONException, which leads to the same
                  // failure message as a bad reply.
                  JSONArray jsonArray = new JSONArray(response);
                  JSONObject jsonObject = (JSONObject) jsonArray.get(0);
                  Intent intent = new Intent(ManageCardActivity.this, ManageCardMapActivity2.class);
                  // The reply and flags go to the map screen whoever the manager is, then this
                  // activity finishes.
                  intent.putExtra("result", response);
                  // Both flags are passed as strings, not booleans.
                  intent.putExtra("flag", "false");
                  intent.putExtra("creditCard", "true");
                  startActivity(intent);
                  finish();
              } catch (JSONException e) {
              	 e.printStackTrace();
              	 PublicFunction.showMsg(ManageCardActivity.this,"糟糕！暂时提交不了数据哦，请稍候！");
              }
  			}
  			else {
  				PublicFunction.showMsg(ManageCardActivity.this,"糟糕！暂时提交不了数据哦，请稍候！");
  			}
  			// The dialog is cancelled on every path, whether the request succeeded or failed.
  			if(loadingDialog!=null){
  				loadingDialog.cancel();
  			}
		}
  	}
    @Override
      public void onClick(View v) {
      	switch (v.getId()) {
          //返回上一页
          case R.id.topLeftImage:
          	// Returns RESULT_OK along with the intent that launched this screen.
          	setResult(RESULT_OK, getIntent());  
          	finish();
          	break;
      	case R.id.submitBtn:
      		// getUserBean() being null is treated as location being unavailable, and submission is
      		// refused because the payload needs its address and coordinates.
      		if(MyApplication.getUserBean()!=null){
      			submitToServer();
      		}else {
      			new AlertDialog.Builder(ManageCardActivity.this).setTitle("提示")
      			.setMessage("亲，定位失败了。请您一定要打开定位功能哦！稍候重试！")
      			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
      				@Override
      				public void onClick(DialogInterface dialog, int which) {
      				}
      			})
      			.show();  
      		}
      	
      		break;
      	case R.id.cardChooseDate:
          	  // A fresh dialog is built on each click, so it always opens at today's date, not at
          	  // the last date picked.
          	  Dialog startDialog = onCreateDialog();  
              startDialog.show(); 
          	break;
      	case R.id.cardChooseTime:
  			// OnClick both supplies the checked index and receives the tap, so the last choice
  			// stays marked.
  			AlertDialog ad=new AlertDialog.Builder(ManageCardActivity.this)
  			.setTitle("请选择办理时间段")     
  			.setSingleChoiceItems(orderTimeString, OnClick.getIndex(), OnClick).create(); 
  			ad.show();	
              break;
      		}	
      	}
      //用于生成日期数据的dialog
      protected Dialog onCreateDialog() {   
              // 获取当前时间   
              Calendar c = Calendar.getInstance();   
              year = c.get(Calendar.YEAR);   
              month = c.get(Calendar.MONTH);   
              day = c.get(Calendar.DAY_OF_MONTH);   
                 
              // 显示日期选择对话框   
              return new DatePickerDialog(ManageCardActivity.this,   
                      mSetDateListener, year, month, day);   
  }
      
      /**
       *生成显示选择dialog
       */
      private DatePickerDialog.OnDateSetListener mSetDateListener = new DatePickerDialog.OnDateSetListener(){   
          @Override
          public void onDateSet(DatePicker view, int myear, int monthOfYear,   
                  int dayOfMonth) {   
  	     // The picked values replace the fields holding today's date, then are formatted into
  	     // cardChooseDate.
  	     year = myear;   
  	     month = monthOfYear;   
  	     day = dayOfMonth;   
  	     updateDisplay();    
          }   
      };      
      /**
       * 显示到editText
       */
      private void updateDisplay() {   
      		// DatePicker months are zero-based, hence month + 1. The month and day are
      		// zero-padded, so month 8 and day 5 become "09" and "05".
      		cardChooseDate.setText(new StringBuilder().append(year).append("-")   
	         .append((month + 1) < 10 ? "0" + (month + 1) : (month + 1))   
	         .append("-").append((day < 10) ? "0" + day : day));
      }
      /**
       * 点击时间显示dialog
       */    
      class RadioOnClick implements android.content.DialogInterface.OnClickListener{   
    	  private int index;   
          public RadioOnClick(int index){   
              this.index = index;   
          }   
          public void setIndex(int index){   
              this.index = index;   
          }   
          public int getIndex(){   
              return index;   
          }
      @Override   
      public void onClick(DialogInterface dialog, int whichButton){   
       // For a single-choice list, whichButton is the tapped item's index. Storing it makes the
       // next dialog open with it checked, and the dialog closes on the tap without a confirm
       // button.
       setIndex(whichButton);
       cardChooseTime.setText(orderTimeString[this.index].toString());
       dialog.dismiss();
      }   
    	  }  
      /**
       * These lifecycle overrides only call through to the superclass.
       */
      @Override
      protected void onPause() {
          super.onPause();
      }
      @Override
      protected void onStop() {
          super.onStop();
      }
      @Override
      protected void onDestroy(){
          super.onDestroy();
      }
  }
