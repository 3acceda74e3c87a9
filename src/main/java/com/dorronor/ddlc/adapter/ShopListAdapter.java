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
import com.dorronor.ddlc.object.BusinessmanBean;
import com.dorronor.ddlc.util.ImageLoader;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class ShopListAdapter extends BaseAdapter {
        private List<BusinessmanBean> shopList;
        private LayoutInflater mInflater;
        public Context context;
        public ImageLoader imageLoader;
		public ShopListAdapter(Context context,List<BusinessmanBean> list) {
			mInflater = LayoutInflater.from(context);
			shopList=list;
			this.context = context;
			this.imageLoader = new ImageLoader(context);
		}

		@Override
		public int getCount() {
			// A null list is treated as empty, giving zero rows.
			return shopList!=null?shopList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return shopList!=null?shopList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows use the redfriday_detail_item layout. Views are looked up once and kept in the
			// ViewHolder tag for reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.redfriday_detail_item, parent, false);
				holder = new ViewHolder();
				holder.shopNameText=(TextView)convertView.findViewById(R.id.shopNameText);
				holder.shopAddressText=(TextView)convertView.findViewById(R.id.shopAddressText);
				holder.shopPhoneText=(TextView)convertView.findViewById(R.id.shopPhoneText);
				holder.shopImage=(ImageView)convertView.findViewById(R.id.shopImage);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			BusinessmanBean bean=shopList.get(position);
			holder.shopNameText.setText(bean.getName());
			holder.shopAddressText.setText(bean.getAddress());
			String phone=bean.getTelephone();
			holder.shopPhoneText.setText(phone);
			// The image path is relative and is appended to the base URL from
			// MyApplication.getBean(). Null or empty paths skip loading and show the default image.
			if(bean.getImgURL()!=null&&!"".equals(bean.getImgURL())){
				//通过图片加载器获取图片
				imageLoader.DisplayImage(MyApplication.getBean().getImageUrl()+bean.getImgURL(), holder.shopImage);
			}else{
				holder.shopImage.setImageResource(R.drawable.convert_def_bg);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView shopNameText;
			TextView shopAddressText;
			TextView shopPhoneText;
			ImageView shopImage;
		}
	}
