package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.ScoreDetailBean;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class ScoreListAdapter extends BaseAdapter {
        private List<ScoreDetailBean> scoreList;
        private LayoutInflater mInflater;
        public Context context;
		public ScoreListAdapter(Context context,List<ScoreDetailBean> list) {
			mInflater = LayoutInflater.from(context);
			scoreList=list;
			this.context = context;
		}

		@Override
		public int getCount() {
			return scoreList!=null?scoreList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return scoreList!=null?scoreList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.score_detail_item, parent, false);
				holder = new ViewHolder();
				holder.tjPhoneText=(TextView)convertView.findViewById(R.id.tjPhoneText);
				holder.scoreNumberText=(TextView)convertView.findViewById(R.id.scoreNumberText);
				holder.getScoreDateText=(TextView)convertView.findViewById(R.id.getScoreDateText);
				holder.consumeText=(TextView)convertView.findViewById(R.id.consumeText);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ScoreDetailBean bean=scoreList.get(position);
			// Types "1" and "2" show the referred phone. The literal string "null" marks a missing
			// phone and skips these branches; an entry that no branch takes shows no description.
			if("1".equals(bean.getScoreType())&&!"null".equals(bean.getTjPhone())){
				holder.tjPhoneText.setText("推荐 "+subString(bean.getTjPhone()).toString()+" 成功登录");
			}else if("2".equals(bean.getScoreType())&&!"null".equals(bean.getTjPhone())){
				holder.tjPhoneText.setText("推荐 "+subString(bean.getTjPhone()).toString()+" 成功理财");
			}else if("3".equals(bean.getScoreType())){
				holder.tjPhoneText.setText("资产提升奖励");
			}else if("9".equals(bean.getScoreType())){
				holder.tjPhoneText.setText("您成功兑换礼品"+bean.getScoreJName());
			}else{
				holder.tjPhoneText.setText("");
			}
			// Type "9" is a redemption, shown as a minus amount in green. Every other type shows
			// as a plus amount in red.
			if("9".equals(bean.getScoreType())){
				holder.scoreNumberText.setText(Html.fromHtml("<font color=#289A13>-"+bean.getScoreNumber()+"</font>"));
			}else{
				holder.scoreNumberText.setText(Html.fromHtml("<font color=#FF0000>+"+bean.getScoreNumber()+"</font>"));
			}
			// Consumed entries show the consume time in place of the score date.
			if("Y".equals(bean.getIsConsume())){
				holder.consumeText.setVisibility(View.VISIBLE);
				holder.getScoreDateText.setText(bean.getConsumeTime());
			}else{
				holder.consumeText.setVisibility(View.GONE);
				holder.getScoreDateText.setText(bean.getScoreDate());
			}
			return convertView;
		}

		@Override
		public void notifyDataSetChanged() {//从写notifyDataSetChanged方法
			super.notifyDataSetChanged();
		}
		/***
		 * 截取联系人手机号，隐藏中间四位
		 * */
		public String subString(String tel){
			return tel.substring(0, 3)+" **** "+tel.substring(7);
		}
		class ViewHolder {
			TextView tjPhoneText;
			TextView scoreNumberText;
			TextView getScoreDateText;
			TextView consumeText;
		}
	}
