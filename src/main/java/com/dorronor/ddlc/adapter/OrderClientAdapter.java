package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.ClientInfoBean;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class OrderClientAdapter extends BaseAdapter {
        private List<ClientInfoBean> clientList;
        private LayoutInflater mInflater;
        public Context context;
        public void setListener(ClickInterface listener){
			this.clickListener = listener;
		}
        private ClickInterface clickListener;
        /**
         * Callback for the switch button. It receives the row position, not the bean.
         */
        public interface ClickInterface {
        	public void clickItem(int postion);
        }
		public OrderClientAdapter(Context context,List<ClientInfoBean> list) {
			mInflater = LayoutInflater.from(context);
			clientList=list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return clientList!=null?clientList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return clientList!=null?clientList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.orderclient_item, parent, false);
				holder = new ViewHolder();
				holder.clientName=(TextView)convertView.findViewById(R.id.clientName);
				holder.clientPhone=(TextView)convertView.findViewById(R.id.clientPhone);
				holder.clientAddress=(TextView)convertView.findViewById(R.id.clientAddress);
				holder.applyTime=(TextView)convertView.findViewById(R.id.applyTime);
				holder.dealPerson=(TextView)convertView.findViewById(R.id.dealPerson);
				holder.orderTime=(TextView)convertView.findViewById(R.id.orderTime);
				holder.businessType=(TextView)convertView.findViewById(R.id.businessType);
				holder.orderLayout=(LinearLayout)convertView.findViewById(R.id.orderLayout);
				holder.switchBtn=(Button)convertView.findViewById(R.id.switchBtn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ClientInfoBean bean=clientList.get(position);
			holder.clientName.setText(bean.getClientName());
			holder.clientPhone.setText(bean.getClientPhone());
			holder.clientAddress.setText(bean.getClientAddress());
			holder.applyTime.setText(bean.getApplyTime());
			holder.dealPerson.setText(bean.getDealPerson());
			// Null and empty order times both count as absent. In that case the order layout is
			// hidden.
			if(bean.getOrderTime()!=null&&!"".equals(bean.getOrderTime())){
				holder.orderLayout.setVisibility(View.VISIBLE);
				holder.orderTime.setText(bean.getOrderTime());
			}else{
				holder.orderLayout.setVisibility(View.GONE);
			}
			// Exact string match. Any other business type, including null, hides the label.
			if("预约额度".equals(bean.getBusinessType())){
				holder.businessType.setVisibility(View.VISIBLE);
			}else{
				holder.businessType.setVisibility(View.GONE);
			}
			// A new listener is set on every bind, replacing the previous item's, so the captured
			// position matches the data shown. setListener must be called before any tap, because
			// clickListener is used without a null check.
			holder.switchBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					clickListener.clickItem(position);
				}
			});
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView clientName;
			TextView clientPhone;
			TextView clientAddress;
			TextView applyTime;
			TextView dealPerson;
			TextView orderTime;
			TextView businessType;
			Button switchBtn;
			LinearLayout orderLayout;
		}
	}
