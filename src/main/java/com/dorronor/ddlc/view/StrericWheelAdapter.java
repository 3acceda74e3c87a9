/*
 * Serves wheel items from a String array. A null array counts as empty, an index out of range
 * gives null, and the longest non-null item sets the width hint.
 */
package com.dorronor.ddlc.view;

/**
 * Wheel items from a String array, shown as they are.
 */
public class StrericWheelAdapter implements WheelAdapter {

	private String[] strContents;

	public StrericWheelAdapter(String[] strContents) {
		this.strContents = strContents;
	}

	@Override
	public int getItemsCount() {
		return strContents == null ? 0 : strContents.length;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? strContents[index] : null;
	}

	@Override
	public int getMaximumLength() {
		// The result stays -1 when there is no non-null item, and WheelView's onMeasure then falls
		// back to a fixed width.
		int max = -1;
		for (int i = 0; i < getItemsCount(); i++) {
			if (strContents[i] != null) {
				max = Math.max(max, strContents[i].length());
			}
		}
		return max;
	}
}
