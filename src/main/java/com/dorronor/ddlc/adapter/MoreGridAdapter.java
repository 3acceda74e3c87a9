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

@SuppressLint("UseSparseArrays")
public class MoreGridAdapter extends BaseAdapter {
        private int[] imageResId;
        private int[] stringId;
        private LayoutInflater mInflater;
        public Context context;
		public MoreGridAdapter(Context context,int[] imageList,int[] nameList) {
			mInflater = LayoutInflater.from(context);
			imageResId=imageList;
			stringId=nameList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return imageResId!=null?imageResId.length:0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the drawable resource id, boxed as an Integer.
			return imageResId!=null?imageResId[position]:null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.grid_item, parent, false);
				holder = new ViewHolder();
				holder.itemimage=(ImageView)convertView.findViewById(R.id.itemimage);
				holder.itemtext=(TextView)convertView.findViewById(R.id.itemtext);
				holder.unReadImage4=(ImageView)convertView.findViewById(R.id.unReadImage4);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.itemimage.setBackgroundResource(imageResId[position]);
			holder.itemtext.setText(context.getResources().getString(stringId[position]));
			//显示未读
			if(position==0&&MyApplication.pushType2){
				holder.unReadImage4.setVisibility(View.VISIBLE);
			}else if(2==position&&MyApplication.pushType5){
				holder.unReadImage4.setVisibility(View.VISIBLE);
			}else if(3==position&&MyApplication.pushType4){
				holder.unReadImage4.setVisibility(View.VISIBLE);
			}else{
				holder.unReadImage4.setVisibility(View.GONE);
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			ImageView itemimage;
			TextView itemtext;
			ImageView unReadImage4;
		}
	}
