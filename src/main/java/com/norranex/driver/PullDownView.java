/*
 * Wraps a ListView that always carries a non-selectable footer, and adds two triggers on top of
 * it. dispatchTouchEvent watches drags: once the list is at its top and the finger has moved
 * mPullDistance below where it was first seen there, onRefresh fires. onScroll fires onMore when
 * auto fetch is on and the last row comes into view. mIsRefreshing and mIsFetchMoreing stop each
 * trigger from firing again until the screen calls a notify method, which also resets the footer.
 */
package com.norranex.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with a footer (layout pulldown_footer). Pulling down while the list is at its top calls
 * onRefresh once until notifyDidRefresh; with auto fetch on, showing the last row calls onMore
 * once until notifyDidMore (or notifyDidLoad, notifyDidRefresh).
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private ListView mListView;
	private View mFooterView;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	private OnPullDownListener mOnPullDownListener;

	/**
	 * Off until a screen calls enableAutoFetchMore, so onMore never fires by default.
	 */
	private boolean mEnableAutoFetchMore = false;
	private int mAutoFetchMinCount = 1;
	private boolean mIsFetchMoreing = false;
	private boolean mIsRefreshing = false;

	/** Where the finger went down, -1 when no pull is being followed. */
	private float mDownY = -1;
	/** The distance, in pixels, a pull must go down before it refreshes. */
	private float mPullDistance;

	/** The last scroll position seen, so the same position does not fetch twice. */
	private int mLastFirst = -1;
	private int mLastVisible = -1;
	private int mLastTotal = -1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		// 60 density-independent pixels; on a screen with density 2 this is 120 pixels.
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;

		mFooterView = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, null);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		// The first load is on its way when a screen builds this view.
		mFooterTextView.setText("加载中...");
		mFooterLoadingView.setVisibility(View.VISIBLE);

		mListView = new ListView(context);
		// Not selectable: a tap on the footer is no row of the screen's list.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnScrollListener(this);
		addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	public ListView getListView() {
		return mListView;
	}

	/**
	 * Turns fetching more on reaching the last row on or off; minCount is how many rows the list
	 * must hold before it fetches.
	 */
	public void enableAutoFetchMore(boolean enable, int minCount) {
		mEnableAutoFetchMore = enable;
		mAutoFetchMinCount = minCount;
	}

	/** The screen's load is over: both fetches may start again. */
	public void notifyDidLoad() {
		mIsFetchMoreing = false;
		mIsRefreshing = false;
		endFooterLoading();
	}

	/** The more-fetch is over: reaching the last row may fetch again. */
	public void notifyDidMore() {
		mIsFetchMoreing = false;
		endFooterLoading();
	}

	/**
	 * The list was loaded afresh: a pull may refresh again, and so may reaching the last row
	 * (NearByDriverUI answers onMore with this too, as its onMore reloads the list).
	 */
	public void notifyDidRefresh() {
		mIsRefreshing = false;
		mIsFetchMoreing = false;
		endFooterLoading();
	}

	/**
	 * Hides the footer's spinner after any load. A screen that already hid it (and wrote its own
	 * text, such as the last-page notice) keeps its text.
	 */
	private void endFooterLoading() {
		if (mFooterLoadingView.getVisibility() == View.VISIBLE) {
			mFooterLoadingView.setVisibility(View.INVISIBLE);
			mFooterTextView.setText("更多");
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// onScroll can be called again with an unchanged position. Such repeats are ignored, so
		// one arrival at the end fires onMore once.
		if (firstVisibleItem == mLastFirst && visibleItemCount == mLastVisible
				&& totalItemCount == mLastTotal) {
			return;
		}
		mLastFirst = firstVisibleItem;
		mLastVisible = visibleItemCount;
		mLastTotal = totalItemCount;

		// The position is stored before these checks. A position first seen while a fetch was
		// running therefore does not fire after it ends, until the list moves.
		if (!mEnableAutoFetchMore || mOnPullDownListener == null || mIsFetchMoreing
				|| mIsRefreshing) {
			return;
		}
		// totalItemCount includes the footer, so it is subtracted: 21 items with one footer make
		// 20 rows.
		int rows = totalItemCount - mListView.getFooterViewsCount();
		if (rows <= 0 || rows < mAutoFetchMinCount) {
			return;
		}
		// For example, 20 rows plus the footer, with first visible 15 and 6 visible: 21 ≥ 21, so
		// the footer is on screen and onMore fires.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			mIsFetchMoreing = true;
			mFooterLoadingView.setVisibility(View.VISIBLE);
			mFooterTextView.setText("加载中...");
			mOnPullDownListener.onMore();
		}
	}

	/**
	 * Follows a drag down while the list shows its first row at the top; the touch itself goes
	 * on to the list as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that starts with the list scrolled down is not followed until the list
			// reaches its top during the move.
			mDownY = isListAtTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && isListAtTop()) {
				mDownY = ev.getY();
			}
			// The top is checked again because the list may have scrolled. mDownY is reset, so one
			// long drag fires only once.
			if (mDownY >= 0 && ev.getY() - mDownY > mPullDistance && isListAtTop()
					&& !mIsRefreshing && mOnPullDownListener != null) {
				mIsRefreshing = true;
				mDownY = -1;
				mOnPullDownListener.onRefresh();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		// Always passed on, so the list still scrolls and takes taps during a pull.
		return super.dispatchTouchEvent(ev);
	}

	private boolean isListAtTop() {
		// An empty list counts as being at its top, so a pull on it can refresh.
		if (mListView.getChildCount() == 0) {
			return true;
		}
		// The first row must be position 0 and not scrolled above the padding; otherwise the list
		// can still scroll up.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
	}
}
