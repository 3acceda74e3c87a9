package com.dorronor.ddlc.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorronor.ddlc.R;
import com.dorronor.ddlc.util.Constants;
import com.dorronor.ddlc.util.PreferenceUtil;

/**
 * A ListView with a pull-to-refresh header row and a load-more footer row. The header is always
 * the first row, so item positions are one more than the data index. Pulling the header down past
 * its height and letting go calls onRefresh; tapping the footer, or scrolling a long list to its
 * end, calls onLoadMore. The owner ends each with stopRefresh or stopLoadMore.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** The header follows the finger at this fraction of its movement. */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener listener;
	/** Its height is the part of the header that is pulled into view. */
	private final View headerContent;
	private final int headerHeight;
	private final TextView headerHint, headerTime;
	private final View headerArrow, headerProgress;
	private final View footerContent, footerProgress;
	private final TextView footerHint;

	private boolean pullLoadEnable, refreshing, loading, loadOver, pulling;
	private float lastY = -1;

	public LoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHeight = ((ViewGroup) headerContent).getChildAt(0).getLayoutParams().height;
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
		super.setOnScrollListener(this);

		// The screen that owns the list names its saved refresh time in Constants.refreshTime.
		int key = "2".equals(Constants.refreshTime) ? R.string.redfirday_refreshtime
				: "3".equals(Constants.refreshTime) ? R.string.giftlist_refreshtime : R.string.money_refreshtime;
		setRefreshTime(new PreferenceUtil(context).getPreferenceStr(context.getString(key)));
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Shows or hides the load-more footer. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerContent.setVisibility(enable ? VISIBLE : GONE);
		stopLoadMore(false);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/** Ends a refresh: the header goes back up. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			updateHeader();
			animateHeader(0);
		}
	}

	/** Ends a load; with loadOver true the footer says everything is loaded and loads no more. */
	public void stopLoadMore(boolean loadOver) {
		loading = false;
		this.loadOver = loadOver;
		footerProgress.setVisibility(GONE);
		footerHint.setText(loadOver ? R.string.load_over : R.string.load_more);
	}

	/** Makes the footer ready to load more again, for a new list. */
	public void resetLoadMore() {
		stopLoadMore(false);
	}

	private void startLoadMore() {
		if (!pullLoadEnable || loading || loadOver || refreshing || listener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(VISIBLE);
		footerHint.setText(R.string.laoding_more);
		listener.onLoadMore();
	}

	private void startRefresh() {
		refreshing = true;
		updateHeader();
		animateHeader(headerHeight);
		if (listener != null) {
			listener.onRefresh();
		}
	}

	private int getVisibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
	}

	private void animateHeader(int to) {
		ValueAnimator animator = ValueAnimator.ofInt(getVisibleHeight(), to).setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void updateHeader() {
		boolean ready = getVisibleHeight() > headerHeight;
		headerHint.setText(refreshing ? R.string.refreshing : ready ? R.string.loosen_refresh : R.string.pull_refresh);
		headerArrow.setVisibility(refreshing ? INVISIBLE : VISIBLE);
		headerArrow.setRotation(ready ? 180 : 0);
		headerProgress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (!refreshing && getFirstVisiblePosition() == 0 && (getVisibleHeight() > 0 || dy > 0)) {
				if (!pulling) {
					// The list itself must not take this gesture for a tap or a scroll.
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setVisibleHeight(getVisibleHeight() + (int) (dy / PULL_RATIO));
				updateHeader();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (pulling) {
				pulling = false;
				if (ev.getAction() == MotionEvent.ACTION_UP && getVisibleHeight() > headerHeight) {
					startRefresh();
				} else {
					animateHeader(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only a list longer than the screen loads more by scrolling; a short one by its footer.
		if (scrollState == SCROLL_STATE_IDLE && !pulling && getFirstVisiblePosition() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
