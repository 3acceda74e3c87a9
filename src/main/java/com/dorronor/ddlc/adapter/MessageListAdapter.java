package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.object.MessageBean;
import com.dorronor.ddlc.util.PublicFunction;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class MessageListAdapter extends BaseAdapter {
        private List<MessageBean> messageList;
        private LayoutInflater mInflater;
        public Context context;
		public MessageListAdapter(Context context,List<MessageBean> list) {
			mInflater = LayoutInflater.from(context);
			messageList=list;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, so the view shows no rows instead of failing.
			return messageList!=null?messageList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return messageList!=null?messageList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then recycled. The ViewHolder tag saves repeated
			// findViewById calls on reused rows.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, parent, false);
				holder = new ViewHolder();
				holder.messageTitle=(TextView)convertView.findViewById(R.id.messageTitle);
				holder.messageDate=(TextView)convertView.findViewById(R.id.messageDate);
				holder.messageContent=(TextView)convertView.findViewById(R.id.messageContent);
				holder.leftImage=(ImageView)convertView.findViewById(R.id.leftImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MessageBean bean=messageList.get(position);
			holder.messageTitle.setText(bean.getMessageTitle());
			holder.messageDate.setText(bean.getMessageDate());
			holder.messageContent.setText(bean.getMessageContent());
			// Both branches set the background, so a recycled row never keeps the highlighted icon
			// of the message it showed before.
			if(MyApplication.pushType3Id!=null&&PublicFunction.pushInArray(MyApplication.pushType3Id, bean.getMessageId())){
				holder.leftImage.setBackgroundResource(R.drawable.prompt2hl);
			}else{
				holder.leftImage.setBackgroundResource(R.drawable.prompt2);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView messageTitle;
			TextView messageDate;
			TextView messageContent;
			ImageView leftImage;
		}
	}
