/*
 * Binds a list of BankClientBean rows, marking each as accepted or not from its accept time. Each
 * row has buttons to call, cancel (退单) or accept (受理). Accept and cancel call SocketUtil on a
 * worker thread and record the row index in dealPosition. The worker then sends a Message to a
 * Handler, which shows a toast and updates the list. Accept replaces the row with a copy stamped
 * with the current time; cancel removes it. Both operations share dealPosition, and the Handler
 * reads it after the worker has written it.
 */
package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.BankClientBean;
import com.dorronor.ddlc.util.SocketUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

@SuppressLint({ "UseSparseArrays", "SimpleDateFormat", "HandlerLeak" })
public class BankClientAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<BankClientBean> clientList;                       // 客户信息
	public Context context;
	// Row index of the last successful server call. Written by the worker just before sendMessage
	// and read in the handlers.
	private int dealPosition;

	public BankClientAdapter(Context context, List<BankClientBean> sList) {
		mInflater = LayoutInflater.from(context);
		this.clientList = sList;
		this.context = context;
	}

	public int getCount() {
		return clientList != null ? clientList.size() : 0;
	}

	public Object getItem(int position) {
		return clientList != null ? clientList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		private TextView clientNameText;
		private TextView clientAddressText;
		private TextView clientHandlStateText;
		private ImageView phoneImage;
		private ImageView backHandlImage;
		private ImageView handlImage;
		public LinearLayout handlLayout;
		public TextView businessType;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row gets a ViewHolder stored in its tag; a recycled row reuses the holder and
		// skips the lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.bank_card_item, parent, false);
			holder = new ViewHolder();
			holder.clientNameText = (TextView) convertView.findViewById(R.id.clientNameText);                       // 姓名
			holder.clientHandlStateText = (TextView) convertView.findViewById(R.id.clientHandlStateText);     // 受理状态
			holder.clientAddressText = (TextView) convertView.findViewById(R.id.clientAddressText);             // 地址
			holder.phoneImage = (ImageView) convertView.findViewById(R.id.phoneImage);                             // 电话按钮
			holder.backHandlImage = (ImageView) convertView.findViewById(R.id.backHandlImage);              // 退单按钮
			holder.handlImage = (ImageView) convertView.findViewById(R.id.handlImage);                           // 受理按钮
			holder.handlLayout = (LinearLayout) convertView.findViewById(R.id.handlLayout);
			holder.businessType = (TextView) convertView.findViewById(R.id.businessType);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		BankClientBean se=clientList.get(position);
		holder.clientNameText.setText(se.getClientName());
		holder.clientAddressText.setText(se.getClientAddress());
		// Accepted when the time is non-empty and not the text "null". For "" or "null" the row
		// shows 未受理 with the accept/cancel buttons; otherwise it shows 已受理 with only the phone
		// button.
		if(se.getClientAcceptTime().length()>0 && !"null".equals(se.getClientAcceptTime())) {       // 判读是否受理
			holder.clientHandlStateText.setText("已受理");
			holder.clientHandlStateText.setTextColor(this.context.getResources().getColor(R.color.message_top_color_selected));
			holder.phoneImage.setVisibility(View.VISIBLE);
			holder.handlLayout.setVisibility(View.GONE);
		}else {
			holder.clientHandlStateText.setText("未受理");
			holder.clientHandlStateText.setTextColor(this.context.getResources().getColor(R.color.text_color));
			holder.handlLayout.setVisibility(View.VISIBLE);
			holder.phoneImage.setVisibility(View.GONE);
		}
		
		// The business-type label appears only for the 预约额度 type, and is hidden again on recycled
		// rows.
		if("预约额度".equals(se.getClientBusinessType())) {
			holder.businessType.setVisibility(View.VISIBLE);
		} else {
			holder.businessType.setVisibility(View.GONE);
		}
		
		// A new listener on each bind captures the current position, so a recycled view acts on
		// the row it now shows.
		lvButtonListener oc = new lvButtonListener(position);                         // 按钮的点击事件
		holder.phoneImage.setOnClickListener(oc);
		holder.backHandlImage.setOnClickListener(oc);
		holder.handlImage.setOnClickListener(oc);
		return convertView;
	}

	// 更新服务器数据  受理
	public void updataToserver(final int postion) {
		// Indeterminate, cancelable dialog, dismissed by the worker after it posts its result.
		final ProgressDialog dialog=ProgressDialog.show(context, "", "正在上传数据，请稍等 …", true,true);
		 Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				// Month-day hour:minute with no year, so the parameter looks like
				// "id:<id>,time:MM-dd HH:mm".
				SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm"); 
				String resultString = SocketUtil.getDataFromUrlString("acceptEvent", "id:"+clientList.get(postion).getClientId()+",time:"+timeFormat.format(new Date()));
				Message ms=new Message();
				// Any non-null, non-empty reply counts as success; its content is only bundled,
				// not parsed.
				if (resultString!=null && !resultString.equals("") && resultString.length() != 0) {
					Log.i("AnswerResultViewActivity", "url="+resultString);

					Bundle bundle=new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what=1;
					dealPosition=postion;
				}else {
					ms.what=2;
				}
				// mHandler1 runs on the looper of the thread that created the adapter, so the
				// toast and list change happen there rather than on this worker.
				mHandler1.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();	
	}

	// 更新服务器数据  退单
	public void  updataToserver2(final int position) {
		final ProgressDialog dialog=ProgressDialog.show(context, "", "正在上传数据，请稍等 …", true,true);
		 Thread t=new Thread(new Runnable() {
			@Override
			public void run() {
				// Cancel sends only the client id, with no time.
				String resultString = SocketUtil.getDataFromUrlString("cancelEvent", "id:"+clientList.get(position).getClientId());
				Message ms=new Message();
				if (resultString!=null && !resultString.equals("") && resultString.length() != 0) {
					Bundle bundle=new Bundle();
					bundle.putString("result", resultString);
					ms.setData(bundle);
					ms.what=1;
					dealPosition=position;
				}else {
					ms.what=2;
				}
				mHandler2.sendMessage(ms);
				dialog.dismiss();
			}
		});
		t.start();	
	}
	
	// On success it restamps the row at dealPosition as accepted; any other what value only shows
	// the failure toast.
	private Handler mHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				Toast.makeText(context, "受理成功", Toast.LENGTH_SHORT).show();
				updateDataItem(dealPosition);
			}else {
				Toast.makeText(context, "受理失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// On success the row at dealPosition is removed, and later rows move up one index before the
	// refresh.
	private Handler mHandler2 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1) {
				Toast.makeText(context, "退单成功", Toast.LENGTH_SHORT).show();
				clientList.remove(dealPosition);
				notifyDataSetChanged();
			}else {
				Toast.makeText(context, "退单失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
// Sends each button in a row to call, cancel or accept, based on the clicked view's id.
class lvButtonListener implements View.OnClickListener{
		
		private int position;
		
      lvButtonListener(int pos){
    	  position=pos;
			}

		public void onClick(View v){
			switch(v.getId()) {
			case R.id.phoneImage:                                    // 拨打电话
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				// ACTION_CALL dials at once instead of opening the dialer, which needs the
				// CALL_PHONE permission.
				intent.setData(Uri.parse("tel:" + clientList.get(position).getClientPhone()));
				context.startActivity(intent);
				break;
			case R.id.backHandlImage:                             // 退单
				updataToserver2(position);
				break;
			case R.id.handlImage:                                    // 受理
				updataToserver(position);
				break;
			default:
				break;
			}
		}
	}

	// Replaces the item with a new bean copying id, name, phone, address and business type plus
	// the local time.
	private void updateDataItem(int position) {
		BankClientBean se = new BankClientBean();
		se.setClientId(clientList.get(position).getClientId());
		se.setClientName(clientList.get(position).getClientName());
		se.setClientPhone(clientList.get(position).getClientPhone());
		se.setClientAddress(clientList.get(position).getClientAddress());
		se.setClientBusinessType(clientList.get(position).getClientBusinessType());
		se.setClientAcceptTime(getNowDate());
		// Removing and re-inserting at the same index keeps the row order. The new non-empty time
		// makes getView show the row as accepted.
		clientList.remove(position);
		clientList.add(position, se);
		notifyDataSetChanged();
	}
	
	// Includes the year, unlike the MM-dd format sent to the server, so the local and sent times
	// differ in format.
	public String getNowDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");   
		return sdf.format(new Date());
	}
}
