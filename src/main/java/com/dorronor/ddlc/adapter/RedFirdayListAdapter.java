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
import com.dorronor.ddlc.object.FirdayBean;
import com.dorronor.ddlc.util.ImageLoader;
import com.dorronor.ddlc.util.PublicFunction;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class RedFirdayListAdapter extends BaseAdapter {
        private List<FirdayBean> firdayList;
        private LayoutInflater mInflater;
        public Context context;
        private ImageLoader imageLoader;
		public RedFirdayListAdapter(Context context,List<FirdayBean> list) {
			mInflater = LayoutInflater.from(context);
			firdayList=list;
			this.context = context;
			// Each adapter creates its own ImageLoader from the given context.
			this.imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			return firdayList!=null?firdayList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return firdayList!=null?firdayList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.redfirday_item, parent, false);
				holder = new ViewHolder();
				holder.titleText=(TextView)convertView.findViewById(R.id.titleText);
				holder.contentText=(TextView)convertView.findViewById(R.id.contentText);
				holder.dateText=(TextView)convertView.findViewById(R.id.dateText);
				holder.itemImage=(ImageView)convertView.findViewById(R.id.itemImage);
				holder.unReadImage5=(ImageView)convertView.findViewById(R.id.unReadImage5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FirdayBean bean=firdayList.get(position);
			holder.titleText.setText(bean.getFirdayTitle());
			holder.contentText.setText(bean.getFirdayContent());
			holder.dateText.setText(bean.getFirdayDate());
			// Icon paths are relative and are appended to the image base URL from
			// MyApplication.getBean(). Null or empty paths skip the load and show the default icon.
			if(bean.getFirdayIconUrl()!=null&&!"".equals(bean.getFirdayIconUrl())){
				//通过图片加载器获取图片
				imageLoader.DisplayImage(MyApplication.getBean().getImageUrl()+bean.getFirdayIconUrl(), holder.itemImage);
			}else{
				holder.itemImage.setImageResource(R.drawable.firday_money);
			}
			// Marker visibility is set in both branches, so a recycled row never carries over
			// another item's unread state.
			if(MyApplication.pushType2Id!=null&&PublicFunction.pushInArray(MyApplication.pushType2Id, bean.getFirdayId())){
				holder.unReadImage5.setVisibility(View.VISIBLE);
			}else{
				holder.unReadImage5.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView titleText;
			TextView contentText;
			TextView dateText;
			ImageView itemImage;
			ImageView unReadImage5;
		}
	}
