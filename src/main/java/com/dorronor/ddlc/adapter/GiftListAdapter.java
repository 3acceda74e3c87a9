/*
 * Lays gifts out two per row, so row i shows gifts 2i and 2i+1. Each gift shows its name, score
 * and an image loaded by ImageLoader from the base URL in MyApplication. Tapping an image opens
 * GiftConvertDetailActivity with that gift's id. Built rows are cached in viewMap by row index and
 * reused until notifyDataSetChanged clears the cache.
 */
package com.dorronor.ddlc.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.activity.GiftConvertDetailActivity;
import com.dorronor.ddlc.activity.MyApplication;
import com.dorronor.ddlc.object.GiftBean;
import com.dorronor.ddlc.util.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 礼品列表，每行显示两个礼品
 */
@SuppressLint("UseSparseArrays")
public class GiftListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Caches each row's view by row index until the list changes.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	private List<GiftBean> giftList;                       // 礼品信息
	public Context context;
	public  ImageLoader imageLoader;

	public GiftListAdapter(Context context, List<GiftBean> sList) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.giftList = sList;
		imageLoader=new ImageLoader(context);
	}

	public int getCount() {
		// Rounds size/2 up, for example 5 gifts give 3 rows and 4 gifts give 2.
		return giftList.size()%2 == 0 ? giftList.size()/2 : giftList.size()/2 + 1; 
	}

	public Object getItem(int position) {
		// Indexes giftList by the given position directly, while a row's first gift sits at
		// position*2.
		return giftList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	// listview显示图片
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each row index keeps its own view from viewMap.
		View v = viewMap.get(position);
		
		if (v == null) {
			v=mInflater.inflate(R.layout.image_item, null);
			ImageView giftPhoto1 = (ImageView) v.findViewById(R.id.giftPhoto1);
			ImageView giftPhoto2 = (ImageView) v.findViewById(R.id.giftPhoto2);
			TextView giftTitle1 = (TextView) v.findViewById(R.id.giftTitle1);
			TextView giftTitle2 = (TextView) v.findViewById(R.id.giftTitle2);
			TextView giftScore1 = (TextView) v.findViewById(R.id.giftScore1);
			TextView giftScore2 = (TextView) v.findViewById(R.id.giftScore2);
			LinearLayout layout2 = (LinearLayout) v.findViewById(R.id.layout2);
			
			int size = giftList.size();
			// Row 0 starts at gift 0, row 1 at gift 2, and so on.
			final GiftBean bean = giftList.get(position*2);
			
			giftTitle1.setText(bean.getGiftName());
			giftScore1.setText(bean.getNeedScore());
			String url = MyApplication.getBean().getImageUrl() + bean.getGiftPhoto();
			imageLoader.DisplayImage(url, giftPhoto1);
			giftPhoto1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,GiftConvertDetailActivity.class);
					intent.putExtra("id", bean.getGiftId());
					context.startActivity(intent);
				}
			});
			
			// The second slot is filled only if the gift exists; with 5 gifts, row 2 shows gift 4
			// alone. INVISIBLE keeps the empty slot's space, so the first gift keeps its width.
			if(size > position*2 + 1) {
				final GiftBean bean2 = giftList.get(position*2+1);
				giftTitle2.setText(bean2.getGiftName());
				giftScore2.setText(bean2.getNeedScore());
				String url2 = MyApplication.getBean().getImageUrl() + bean2.getGiftPhoto();
				imageLoader.DisplayImage(url2, giftPhoto2);
				giftPhoto2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context,GiftConvertDetailActivity.class);
						intent.putExtra("id", bean2.getGiftId());
						context.startActivity(intent);
					}
				});
			} else {
				layout2.setVisibility(View.INVISIBLE);
			}
			// Cached so scrolling back to this row returns the same view without loading images
			// again.
			viewMap.put(position, v);
		}
		return v;  
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing the cache first makes every row rebuild from the current list.
		viewMap.clear();
		super.notifyDataSetChanged();
	}
}
