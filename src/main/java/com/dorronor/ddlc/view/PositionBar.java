/*
 * Draws a row of page-indicator dots, one ImageView per page, rebuilding every dot each time the
 * current page is set.
 */
package com.dorronor.ddlc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorronor.ddlc.R;

public class PositionBar extends LinearLayout {

	private Context mContext;
	private int photoCount;

	public PositionBar(Context context) {
		super(context);
		init(context);
	}

	public PositionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	/**
	 * Only stores the count; nothing is redrawn until setCurrentPage is called, so call this
	 * first.
	 */
	public void setPageCount(int count) {
		photoCount = count;
	}

	public void setCurrentPage(int currentPageIndex) {
		// Every dot is rebuilt on each call: with count 3 and index 1 the row reads down, up,
		// down; an index outside the range gives all down dots, and a count of 0 leaves the bar
		// empty.
		removeAllViews();
		for (int i = 0; i < photoCount; i++) {
			ImageView img = new ImageView(mContext);
			img.setPadding(5, 0, 5, 0);
			if (currentPageIndex == i) {
				img.setImageResource(R.drawable.point_up);
			} else {
				img.setImageResource(R.drawable.point_down);
			}
			addView(img);
		}
	}
}
