package com.dorronor.ddlc.swipelistview;

/**
 * What a SwipeListView reports. Every method does nothing here; a screen overrides those it needs.
 */
public class BaseSwipeListViewListener {

	/** A tap on the front view of the row at position. */
	public void onClickFrontView(int position) {
	}

	/** A tap on the uncovered back view of the row at position. */
	public void onClickBackView(int position) {
	}

	/** Rows dismissed by SwipeListView.dismiss, highest position first. */
	public void onDismiss(int[] reverseSortedPositions) {
	}
}
