package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.object.MoneyBean;
import com.dorronor.ddlc.util.PublicFunction;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class MoneyListAdapter extends BaseAdapter {
        private List<MoneyBean> moneyList;
        private LayoutInflater mInflater;
        public Context context;
		public MoneyListAdapter(Context context,List<MoneyBean> list) {
			mInflater = LayoutInflater.from(context);
			moneyList=list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return moneyList!=null?moneyList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return moneyList!=null?moneyList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.money_item, parent, false);
				holder = new ViewHolder();
				holder.limitDayText=(TextView)convertView.findViewById(R.id.limitDayText);
				holder.stateText=(TextView)convertView.findViewById(R.id.stateText);
				holder.startMoneyText=(TextView)convertView.findViewById(R.id.startMoneyText);
				holder.title=(TextView)convertView.findViewById(R.id.title);
				holder.number1=(Button)convertView.findViewById(R.id.number1);
				holder.number2=(Button)convertView.findViewById(R.id.number2);
				holder.number3=(Button)convertView.findViewById(R.id.number3);
				holder.unReadImage6=(ImageView)convertView.findViewById(R.id.unReadImage6);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MoneyBean bean=moneyList.get(position);
			holder.title.setText(bean.getName());
			holder.limitDayText.setText(bean.getExpire()+"天");
			holder.stateText.setText(bean.getState());
			// Visibility is set in both branches, so a recycled row never keeps an earlier item's
			// marker.
			if(MyApplication.pushType1Id!=null&&PublicFunction.pushInArray(MyApplication.pushType1Id, bean.getId())){
				holder.unReadImage6.setVisibility(View.VISIBLE);
			}else{
				holder.unReadImage6.setVisibility(View.GONE);
			}
			//startMoneyText
			if(bean.getStartMoney().length()>4){
				String str=bean.getStartMoney().substring(0, bean.getStartMoney().length()-4);
				holder.startMoneyText.setText(str+"万元");
			}else{
				holder.startMoneyText.setText(bean.getStartMoney()+"元");
			}
			
			// The rate is split across three buttons from characters 0, 2 and 3, skipping index 1,
			// so "8.25" shows as 8, 2, 5. A length above 3 keeps substring(3, 4) in range; a
			// shorter rate leaves the buttons empty.
			if(!"".equals(bean.getMaxRate())&&bean.getMaxRate().length()>3){
				holder.number1.setText(bean.getMaxRate().substring(0, 1));
				holder.number2.setText(bean.getMaxRate().substring(2, 3));
				holder.number3.setText(bean.getMaxRate().substring(3, 4));
			}else{
				holder.number1.setText("");
				holder.number2.setText("");
				holder.number3.setText("");
			}
			
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView stateText;
			TextView limitDayText;
			TextView startMoneyText;
			TextView title;
			ImageView unReadImage6;
			Button number1;
			Button number2;
			Button number3;
		}
	}
