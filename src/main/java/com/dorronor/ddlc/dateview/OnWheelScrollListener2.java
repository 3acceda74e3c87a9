package com.dorronor.ddlc.dateview;

import com.dorronor.ddlc.view.WheelView;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener2 {
	/**
	 * Callback method to be invoked when scrolling started.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 * 
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
