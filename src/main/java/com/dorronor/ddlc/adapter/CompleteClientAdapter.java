/*
 * Binds ClientInfoBean rows for completed clients, showing name, phone, code and completion time.
 * Views are cached in a ViewHodler stored in the row tag.
 */
package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.object.ClientInfoBean;

import java.util.List;

@SuppressLint("UseSparseArrays")
public class CompleteClientAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ClientInfoBean> completeList;                       // 已完成客户信息
	public Context context;

	public CompleteClientAdapter(Context context, List<ClientInfoBean> sList) {
		this.mInflater = LayoutInflater.from(context);
		this.completeList = sList;
		this.context = context;
	}

	public int getCount() {
		return completeList != null ? completeList.size() : 0;
	}

	public Object getItem(int position) {
		return completeList != null ? completeList.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHodler {
		private TextView clientCode;
		private TextView clientPhone;
		private TextView clientName;
		private TextView completeTime;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHodler vh;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.completeclient_item, parent, false);
			vh = new ViewHodler();
			vh.clientName = (TextView) convertView.findViewById(R.id.clientName);                  // 姓名
			vh.clientPhone = (TextView) convertView.findViewById(R.id.clientPhone);             // 联系电话
			vh.clientCode = (TextView) convertView.findViewById(R.id.clientCode);                // 尽调编号
			vh.completeTime = (TextView) convertView.findViewById(R.id.completeTime);         // 完成时间
			convertView.setTag(vh);
		}else {
			vh = (ViewHodler)convertView.getTag();
		}

		// The bean comes from getItem, which looks it up in completeList by position.
		ClientInfoBean se = (ClientInfoBean) getItem(position);
		vh.clientName.setText(se.getClientName());
		vh.clientPhone.setText(se.getClientPhone());
		vh.clientCode.setText(se.getClientCode());
		vh.completeTime.setText(se.getCompleteTime());
		return convertView;
	}

	/**
	 * Only delegates to the base class, so refresh works the same as in BaseAdapter.
	 */
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
