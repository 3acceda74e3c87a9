package com.dorronor.ddlc.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dorronor.ddlc.R;

/**
 * A ListView whose rows hold a back view under a front view (ids front and back). Swiping a row
 * to the left slides its front view left by the left offset and uncovers the back view; swiping it
 * back, tapping its front or touching another row closes it. Taps on the front and back views and
 * dismissed rows are reported to the BaseSwipeListViewListener.
 */
public class SwipeListView extends ListView {

	/** Values of swipeMode, as in attrs.xml. */
	public static final int SWIPE_MODE_NONE = 0, SWIPE_MODE_BOTH = 1, SWIPE_MODE_RIGHT = 2, SWIPE_MODE_LEFT = 3;
	/** Values of swipeActionLeft, as in attrs.xml. */
	public static final int SWIPE_ACTION_REVEAL = 0, SWIPE_ACTION_DISMISS = 1;

	private int swipeMode, swipeActionLeft, frontId, backId;
	private float offsetLeft;
	private long animationTime;
	private boolean openOnLongPress;
	private BaseSwipeListViewListener listener;
	private int openPosition = INVALID_POSITION;

	private final int touchSlop;
	private float downX, downY;
	private int downPosition;
	private View downFront;
	private boolean swiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		swipeMode = a.getInt(R.styleable.SwipeListView_swipeMode, SWIPE_MODE_BOTH);
		swipeActionLeft = a.getInt(R.styleable.SwipeListView_swipeActionLeft, SWIPE_ACTION_REVEAL);
		offsetLeft = a.getDimension(R.styleable.SwipeListView_swipeOffsetLeft, 0);
		animationTime = a.getInt(R.styleable.SwipeListView_swipeAnimationTime,
				getResources().getInteger(android.R.integer.config_shortAnimTime));
		openOnLongPress = a.getBoolean(R.styleable.SwipeListView_swipeOpenOnLongPress, true);
		frontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, R.id.front);
		backId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, R.id.back);
		a.recycle();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Each row view is bound once, when the list first adds it; recycled rows keep their
		// listeners, which look up the row's current position at each tap.
		setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				bindRow(child);
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
			}
		});
	}

	public void setSwipeMode(int swipeMode) {
		this.swipeMode = swipeMode;
	}

	public void setSwipeActionLeft(int swipeActionLeft) {
		this.swipeActionLeft = swipeActionLeft;
	}

	/** How far, in pixels, an opened row's front view moves to the left. */
	public void setOffsetLeft(float offsetLeft) {
		this.offsetLeft = offsetLeft;
	}

	/** Milliseconds that opening, closing and dismissing take; 0 moves at once. */
	public void setAnimationTime(long animationTime) {
		this.animationTime = animationTime;
	}

	public void setSwipeOpenOnLongPress(boolean openOnLongPress) {
		this.openOnLongPress = openOnLongPress;
	}

	public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
		this.listener = listener;
	}

	/** Slides the front view of the row at position back over its back view. */
	public void closeAnimate(int position) {
		moveFront(position, 0);
		if (openPosition == position) {
			openPosition = INVALID_POSITION;
		}
	}

	/** Fades the row at position out, then hands it to the listener's onDismiss. */
	public void dismiss(final int position) {
		final View row = getChildAt(position - getFirstVisiblePosition());
		Runnable done = new Runnable() {
			@Override
			public void run() {
				if (row != null) {
					row.setAlpha(1);
					View front = row.findViewById(frontId);
					if (front != null) {
						front.setTranslationX(0);
					}
				}
				if (openPosition == position) {
					openPosition = INVALID_POSITION;
				}
				if (listener != null) {
					listener.onDismiss(new int[] { position });
				}
			}
		};
		if (row == null || animationTime <= 0) {
			done.run();
		} else {
			row.animate().alpha(0).setDuration(animationTime).withEndAction(done);
		}
	}

	private void open(int position) {
		if (openPosition != INVALID_POSITION && openPosition != position) {
			closeAnimate(openPosition);
		}
		moveFront(position, -offsetLeft);
		openPosition = position;
	}

	private void moveFront(int position, float x) {
		View row = getChildAt(position - getFirstVisiblePosition());
		View front = row == null ? null : row.findViewById(frontId);
		if (front == null) {
			return;
		}
		front.animate().cancel();
		if (animationTime > 0) {
			front.animate().translationX(x).setDuration(animationTime);
		} else {
			front.setTranslationX(x);
		}
	}

	private void bindRow(View row) {
		View front = row.findViewById(frontId);
		View back = row.findViewById(backId);
		if (front != null) {
			front.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getPositionForView(v);
					if (position == openPosition) {
						closeAnimate(position);
					} else if (position != INVALID_POSITION && listener != null) {
						listener.onClickFrontView(position);
					}
				}
			});
			front.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int position = getPositionForView(v);
					if (!openOnLongPress || position == INVALID_POSITION || swipeMode == SWIPE_MODE_NONE) {
						return false;
					}
					open(position);
					return true;
				}
			});
		}
		if (back != null) {
			back.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getPositionForView(v);
					if (position != INVALID_POSITION && listener != null) {
						listener.onClickBackView(position);
					}
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			downPosition = pointToPosition((int) downX, (int) downY);
			View row = getChildAt(downPosition - getFirstVisiblePosition());
			downFront = downPosition == INVALID_POSITION || row == null ? null : row.findViewById(frontId);
			if (openPosition != INVALID_POSITION && openPosition != downPosition) {
				closeAnimate(openPosition);
			}
		} else if (swipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN && swipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/** Follows a left swipe of the row touched; true while the swipe owns the gesture. */
	private boolean swipe(MotionEvent ev) {
		if (downFront == null || swipeMode == SWIPE_MODE_NONE || swipeMode == SWIPE_MODE_RIGHT) {
			return false;
		}
		float dx = ev.getX() - downX;
		boolean opened = downPosition == openPosition;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!swiping) {
				float dy = Math.abs(ev.getY() - downY);
				if (Math.abs(dx) > touchSlop && Math.abs(dx) > dy && (opened ? dx > 0 : dx < 0)) {
					swiping = true;
					if (getParent() != null) {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
					// The list must not take this gesture for a tap or a scroll.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > touchSlop && openPosition != INVALID_POSITION) {
					closeAnimate(openPosition);
				}
			}
			if (swiping) {
				downFront.setTranslationX(Math.max(-offsetLeft, Math.min(0, (opened ? -offsetLeft : 0) + dx)));
			}
			return swiping;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!swiping) {
				return false;
			}
			swiping = false;
			if (ev.getActionMasked() == MotionEvent.ACTION_UP && downFront.getTranslationX() < -offsetLeft / 2) {
				if (swipeActionLeft == SWIPE_ACTION_DISMISS) {
					dismiss(downPosition);
				} else {
					open(downPosition);
				}
			} else {
				closeAnimate(downPosition);
			}
			return true;
		default:
			return false;
		}
	}
}
