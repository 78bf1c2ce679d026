/*
 * A ListView that turns a horizontal drag on a row into showing or hiding that row's delete_btn.
 * onInterceptTouchEvent records the down point and the row under it. It claims the gesture once
 * the finger has moved farther sideways than both the touch slop and the vertical distance.
 * onTouchEvent then swallows the drag and, on release, shows the button for a leftward swipe or
 * hides it for a rightward one.
 */
package com.evvenex.u.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.evvenex.u.R;

/**
 * 可侧滑的列表: 向左滑动一行显示它的删除按钮(R.id.delete_btn), 向右滑动隐藏
 */
public class SwipeListView extends ListView {
	private int mTouchSlop;
	private float mDownX, mDownY;
	private int mPosition;
	private boolean mSwiping;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Movement below the system touch slop counts as a tap, not a swipe.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// When the down is off any row this is INVALID_POSITION; getChildAt then returns null
			// for it, and the release does nothing.
			mPosition = pointToPosition((int) mDownX, (int) mDownY);
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			// With a slop of 8, a move of 20 px left and 5 px down claims the gesture, while 20
			// left and 25 down stays a normal scroll.
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// 横向滑动, 由列表处理
				mSwiping = true;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mSwiping) {
			return super.onTouchEvent(ev);
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			mSwiping = false;
			View item = getChildAt(mPosition - getFirstVisiblePosition());
			if (item != null) {
				// Each row layout must contain delete_btn, since the result of findViewById is
				// used directly.
				item.findViewById(R.id.delete_btn).setVisibility(ev.getX() < mDownX ? View.VISIBLE : View.GONE);
			}
		}
		// While swiping, every event is consumed, so the list does not scroll.
		return true;
	}
}
