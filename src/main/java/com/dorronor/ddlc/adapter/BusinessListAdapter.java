/*
 * Binds DoneBusinessBean rows inside a SwipeListView, showing each business type and state. Text
 * colour follows the state and the background image follows the type. Each row's delete button
 * asks the SwipeListView to close the swiped row and then dismiss it.
 */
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
import com.dorronor.ddlc.object.DoneBusinessBean;
import com.dorronor.ddlc.swipelistview.SwipeListView;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class BusinessListAdapter extends BaseAdapter {
	private List<DoneBusinessBean> businessList;
	private LayoutInflater mInflater;
	/**
	 * Kept so the delete button can call back into the list's swipe animations.
	 */
	private SwipeListView mSwipeListView;
	private Context context;

	public BusinessListAdapter(Context con, int textViewResourceId,
				List<DoneBusinessBean> lists, SwipeListView mSwipeListView) {
		this.context = con;
		this.businessList = lists;
		this.mSwipeListView = mSwipeListView;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.donebusiness_item, parent, false);
			vh = new ViewHolder();
			vh.businessTypeText = (TextView) convertView.findViewById(R.id.businessTypeText);  // 业务类型
			vh.businessText = (TextView) convertView.findViewById(R.id.businessText);                 // 业务现状
			vh.businessImage = (ImageView) convertView.findViewById(R.id.businessImage);        // 背景
			vh.deleteBtn = (Button) convertView.findViewById(R.id.deleteBtn);                                     // 删除
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder)convertView.getTag();
		}
		
		DoneBusinessBean sb = (DoneBusinessBean) getItem(position);
		vh.businessTypeText.setText(sb.getBusinessType());
		vh.businessText.setText(sb.getBusinessState());
		// Only 已完成 gets the normal text colour; any other state is highlighted.
		if("已完成".equals(sb.getBusinessState())) {
			vh.businessText.setTextColor(context.getResources().getColor(R.color.text_color));
		}else {
			vh.businessText.setTextColor(context.getResources().getColor(R.color.message_top_color_selected));
		}
		// The two finance-related types share the money image; every other type gets the card
		// image.
		if("我要理财".equals(sb.getBusinessType()) || "预约额度".equals(sb.getBusinessType())) {
			vh.businessImage.setBackgroundResource(R.drawable.money3);
		}else {
			vh.businessImage.setBackgroundResource(R.drawable.card3);
		}
		
		// Rebuilt on each bind so a recycled row deletes the position it currently shows; closing
		// runs before dismissal.
		vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 会把item返回到原来位置
				mSwipeListView.closeAnimate(position);
				// 删除数据并把item删除
				mSwipeListView.dismiss(position);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView businessText;
		public TextView businessTypeText;
		public ImageView businessImage;
		public Button deleteBtn;
	}

	@Override
	public int getCount() {
              // A null list yields zero rows, so getView and getItem are not reached.
              return businessList != null ? businessList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
              return businessList!=null ? businessList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
              return position;
	}
}
