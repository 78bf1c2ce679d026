/*
 * An ExpandableListView that draws a header view, supplied by an OnHeaderUpdateListener, over its
 * top edge to show the group of the first visible row. The list registers itself as its own scroll
 * listener, and each scroll calls refreshHeader. refreshHeader finds that group and lays the
 * header out at the top, or shifted upward when the next group row comes within the header's
 * height. It also asks the listener to refill the header when the group changes. dispatchDraw
 * paints the header over the rows, and dispatchTouchEvent consumes touches on it, turning a tap
 * into a group click.
 */
package com.evvenex.u.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * 分组标题悬停在顶部的ExpandableListView: 顶部始终显示第一个可见分组的标题,
 * 下一个分组上来时把它顶上去
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements
		AbsListView.OnScrollListener {

	/* 悬停标题的提供者 */
	public interface OnHeaderUpdateListener {
		/** 返回悬停标题的View */
		View getPinnedHeader();

		/** 按第一个可见分组刷新悬停标题 */
		void updatePinnedHeader(View headerView, int firstVisibleGroupPos);
	}

	/**
	 * Never added as a child: it is measured in onMeasure, laid out in onLayout and refreshHeader,
	 * and drawn in dispatchDraw by hand.
	 */
	private View mHeaderView;
	private int mHeaderWidth;
	private int mHeaderHeight;
	/**
	 * Group shown in the header, or -1 for none. -1 hides the header, turns off its touch handling
	 * and forces a refill on the next refresh.
	 */
	private int mFirstVisibleGroupPos = -1;
	private OnHeaderUpdateListener mHeaderUpdateListener;
	private OnGroupClickListener mGroupClickListener;
	private boolean mIsHeaderGroupClickable = true;
	/**
	 * Set by a down on the header so that only a down followed by an up on it counts as a click.
	 */
	private boolean mActionDownHappened = false;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		setFadingEdgeLength(0);
		// The list listens to its own scroll to keep the header current; a later
		// setOnScrollListener call would replace this listener.
		super.setOnScrollListener(this);
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		mHeaderUpdateListener = listener;
		if (listener == null) {
			mHeaderView = null;
			// Clearing the listener also drops the header, so nothing is drawn or intercepted.
			mHeaderWidth = mHeaderHeight = 0;
			return;
		}
		mHeaderView = listener.getPinnedHeader();
		// Reset so the first refresh always calls updatePinnedHeader for the new view.
		mFirstVisibleGroupPos = -1;
		refreshHeader();
		requestLayout();
		postInvalidate();
	}

	/**
	 * @param isHeaderGroupClickable 点击悬停标题是否当作点击该分组(展开/收起)
	 */
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener,
			boolean isHeaderGroupClickable) {
		mIsHeaderGroupClickable = isHeaderGroupClickable;
		// The one-argument override below also stores the listener for header clicks.
		setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
		// Kept so a header tap offers the listener the same chance to handle the click as a tap on
		// the group row.
		mGroupClickListener = onGroupClickListener;
		super.setOnGroupClickListener(onGroupClickListener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mHeaderView == null) {
			return;
		}
		// measureChild combines the list's own specs with the header's layout params, so the
		// header needs layout params before it is measured.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (mHeaderView == null) {
			return;
		}
		// Keeps the top offset set by refreshHeader, so a relayout does not undo the push-up.
		int delta = mHeaderView.getTop();
		mHeaderView.layout(0, delta, mHeaderWidth, mHeaderHeight + delta);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the rows so the header covers them.
		super.dispatchDraw(canvas);
		if (mHeaderView != null && mFirstVisibleGroupPos >= 0) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mHeaderView != null && mFirstVisibleGroupPos >= 0) {
			int y = (int) ev.getY();
			// The header's current bounds, after any push-up, decide whether the touch lands on
			// it.
			if (y >= mHeaderView.getTop() && y <= mHeaderView.getBottom()) {
				// 触摸在悬停标题上
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					mActionDownHappened = true;
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (mActionDownHappened && mIsHeaderGroupClickable) {
						onHeaderClick(mFirstVisibleGroupPos);
					}
					mActionDownHappened = false;
				}
				// Every event on the header is consumed, so the rows beneath it never receive the
				// touch.
				return true;
			}
			// Leaving the header cancels a pending down, so sliding off and back does not count as
			// a tap.
			mActionDownHappened = false;
		}
		return super.dispatchTouchEvent(ev);
	}

	/* 点击悬停标题: 同点击该分组 */
	private void onHeaderClick(int groupPosition) {
		// A listener that returns true handles the click itself, and the default toggle is
		// skipped.
		if (mGroupClickListener != null
				&& mGroupClickListener.onGroupClick(this, mHeaderView,
						groupPosition, getExpandableListAdapter().getGroupId(groupPosition))) {
			return;
		}
		if (isGroupExpanded(groupPosition)) {
			collapseGroup(groupPosition);
			// After collapsing, the group is selected so its row is brought into view at the top.
			setSelectedGroup(groupPosition);
		} else {
			expandGroup(groupPosition);
		}
	}

	/* 刷新悬停标题的内容和位置 */
	protected void refreshHeader() {
		if (mHeaderView == null || getExpandableListAdapter() == null) {
			return;
		}
		int firstVisiblePos = getFirstVisiblePosition();
		long firstPacked = getExpandableListPosition(firstVisiblePos);
		if (firstPacked == PACKED_POSITION_VALUE_NULL) {
			// 列表头部或尾部,不显示
			mFirstVisibleGroupPos = -1;
			return;
		}
		// A packed position carries both group and child indexes; only the group index matters for
		// the header.
		int firstVisibleGroupPos = getPackedPositionGroup(firstPacked);
		long nextPacked = getExpandableListPosition(firstVisiblePos + 1);
		// getChildAt(1) is the row just after the first visible one, matching firstVisiblePos + 1.
		View nextView = getChildAt(1);
		if (nextPacked != PACKED_POSITION_VALUE_NULL
				&& getPackedPositionType(nextPacked) == PACKED_POSITION_TYPE_GROUP
				&& nextView != null && nextView.getTop() <= mHeaderHeight) {
			// 下一个分组的标题把悬停标题往上顶
			int delta = mHeaderHeight - nextView.getTop();
			// With header height 40 and the next group row at top 25, delta is 15 and the header
			// spans -15 to 25, ending exactly where that row begins.
			mHeaderView.layout(0, -delta, mHeaderWidth, mHeaderHeight - delta);
		} else {
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
		}
		// The listener is called only when the group changes, so scrolling within one group does
		// not rebind the header.
		if (firstVisibleGroupPos != mFirstVisibleGroupPos
				&& mHeaderUpdateListener != null) {
			mHeaderUpdateListener.updatePinnedHeader(mHeaderView,
					firstVisibleGroupPos);
		}
		mFirstVisibleGroupPos = firstVisibleGroupPos;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// An empty list leaves the header state as it was.
		if (totalItemCount > 0) {
			refreshHeader();
		}
	}
}
