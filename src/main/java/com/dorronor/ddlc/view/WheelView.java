/*
 * Draws the adapter's items around currentItem, shifted by scrollingOffset pixels. Drags arrive
 * from the GestureDetector as pixel deltas. A fling runs a Scroller that scrollStep polls every
 * FRAME_DELAY ms. Both paths go through doScroll, which turns each whole itemHeight of offset into
 * a change of currentItem through changeItem, and changeItem notifies the listeners. When motion
 * ends, justify animates the remaining offset onto a whole item through the same scroller and
 * runnable.
 */
package com.dorronor.ddlc.view;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.dorronor.ddlc.R;

/**
 * A vertical picker. The current item sits in the highlighted middle row with its neighbours above
 * and below. Dragging or flinging moves the current item; each change of item is reported to the
 * changing listeners, and the wheel settles on a whole item when it stops.
 */
public class WheelView extends View {

	/**
	 * Only the measured height uses this; onDraw works out its row range from the actual height.
	 */
	private static final int VISIBLE_ITEMS = 5;
	/** Delay between two steps of a fling or of the settling. */
	private static final int FRAME_DELAY = 16;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Drawable centerDrawable;
	/**
	 * Row height and one scroll step in pixels: 2.2 times the text size.
	 */
	private final int itemHeight;

	private final GestureDetector gestureDetector;
	/**
	 * Not final, because setInterpolator replaces it.
	 */
	private Scroller scroller;
	/** Pixels the items are moved from their resting place; positive when moved down. */
	private int scrollingOffset;
	/**
	 * Every fling and settle starts its scroller at 0 and stopScrolling resets this to 0, so
	 * doScroll receives only the pixels moved since the last step.
	 */
	private int lastScrollY;

	/**
	 * Feeds the movement of one frame into doScroll and reposts itself until the scroller is done.
	 * A fling that stops between items then settles through justify.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, FRAME_DELAY);
			} else if (scrollingOffset != 0) {
				justify();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(Color.GRAY);
		valuePaint.set(itemPaint);
		valuePaint.setColor(Color.BLACK);
		valuePaint.setTypeface(Typeface.DEFAULT_BOLD);
		itemHeight = (int) (textSize * 2.2f);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		if (getBackground() == null) {
			setBackgroundResource(R.drawable.wheel_bg);
		}
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or settle so the finger takes over; returning true lets
				// the detector go on to report scrolls and flings.
				stopScrolling();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous y minus the current y, so negating it gives positive
				// values for a downward drag, matching the sign of scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				stopScrolling();
				// The fling starts at 0 with very wide bounds; only the pixels travelled matter,
				// and doScroll stops them at the list ends.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				post(scrollStep);
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			// The item is assigned directly, so listeners are not told. For example, index 30 on a
			// new 28-item list becomes 27.
			currentItem = Math.max(0, count - 1);
		}
		stopScrolling();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	/**
	 * Makes index (wrapped when cyclic, else bounded to the items) the current item, and tells the
	 * changing listeners when that changes it.
	 */
	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// With 12 items, a cyclic index of -1 gives (-1 % 12 + 12) % 12 = 11; a non-cyclic -1
		// gives 0 and 15 gives 11.
		index = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		stopScrolling();
		scrollingOffset = 0;
		changeItem(index);
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** The text of the current item, null with no items. */
	public String getCurrentItemValue() {
		return adapter == null || adapter.getItemsCount() == 0 ? null : adapter.getItem(currentItem);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/** The interpolator of the settling onto a whole item. */
	public void setInterpolator(Interpolator interpolator) {
		stopScrolling();
		// Motion is stopped first; lastScrollY is then 0, where the new scroller starts.
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeItem(int index) {
		int old = currentItem;
		currentItem = index;
		if (old != index) {
			for (OnWheelChangedListener listener : changingListeners) {
				// Listeners run synchronously, so one may replace another wheel's adapter before
				// this call returns.
				listener.onChanged(this, old, index);
			}
		}
	}

	private void stopScrolling() {
		removeCallbacks(scrollStep);
		scroller.forceFinished(true);
		lastScrollY = 0;
	}

	/** Moves the items by delta pixels, passing whole items on to the current item. */
	private void doScroll(int delta) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Division truncates toward zero, which keeps the offset within one itemHeight. With
		// itemHeight 40, currentItem 5 and an offset of 90: steps is 2, pos is 3 and the offset
		// left is 10. An offset of -50 gives step -1, pos 6 and offset -10.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			// Non-cyclic ends stop the item change at the first or last item. With currentItem 1
			// and offset 90, steps becomes 1, pos becomes 0 and the offset left is 50, which the
			// next check clears.
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		// Keeps the first item from being dragged below the middle row and the last item from
		// being dragged above it.
		if (!cyclic && (pos == 0 && scrollingOffset > 0 || pos == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		changeItem(pos);
		invalidate();
	}

	/** Settles onto the nearer whole item. */
	private void justify() {
		int half = itemHeight / 2;
		// With itemHeight 40, an offset of 25 moves 15 more, to 40, which doScroll turns into a
		// step and 0. An offset of 10 moves back by 10, and -25 moves by -15.
		int delta = scrollingOffset > half ? itemHeight - scrollingOffset
				: scrollingOffset < -half ? -itemHeight - scrollingOffset : -scrollingOffset;
		stopScrolling();
		if (delta != 0) {
			scroller.startScroll(0, 0, 0, delta, 300);
			post(scrollStep);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Keeps parents such as scrolling containers from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// After a fling the scroller is still running, and scrollStep settles the wheel when the
		// fling ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int max = adapter == null ? -1 : adapter.getMaximumLength();
		// Width hint: the longest item's length times the width of one wide CJK character, plus an
		// itemHeight of margin; "2026" gives 4 such widths plus itemHeight.
		int width = max > 0 ? (int) (max * valuePaint.measureText("\u4e2d")) + itemHeight : itemHeight * 3;
		width += getPaddingLeft() + getPaddingRight();
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int center = getHeight() / 2;
		// The highlight is drawn first so the middle text lies on top of it.
		centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
		centerDrawable.draw(canvas);
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			return;
		}
		// For a height of 200 and an itemHeight of 40, range is 3, so rows -3 to 3 are drawn; the
		// extra row fills the edges while the wheel is mid-scroll.
		int range = getHeight() / itemHeight / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			Paint paint = i == 0 ? valuePaint : itemPaint;
			// ascent is negative, so subtracting half of descent plus ascent centres the glyphs on
			// the row's middle.
			float y = center + i * itemHeight + scrollingOffset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(text, width / 2f, y, paint);
		}
	}
}
