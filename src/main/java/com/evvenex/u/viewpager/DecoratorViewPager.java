/*
 * Stops the outer scrolling parent, set through setNestedpParent, from taking horizontal drags
 * away from the pager. Within each gesture it decides from the finger's movement whether that
 * parent may intercept. With no parent set, touch handling is unchanged.
 */
package com.evvenex.u.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

/**
 * 嵌在ListView等可滑动控件中的ViewPager: 横向滑动时不让父控件拦截触摸事件
 */
public class DecoratorViewPager extends ViewPager {
	private ViewGroup mNestedpParent;
	private float mDownX, mDownY;

	public DecoratorViewPager(Context context) {
		super(context);
	}

	public DecoratorViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/* 设置外层的父控件 */
	public void setNestedpParent(ViewGroup nestedpParent) {
		this.mNestedpParent = nestedpParent;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mNestedpParent != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// Blocking interception at the down event lets the pager see the following moves
				// before the parent can claim the gesture.
				mNestedpParent.requestDisallowInterceptTouchEvent(true);
				break;
			// Distance is measured from the down point: a move of 30 px down and 10 px sideways
			// releases the gesture to the parent.
			case MotionEvent.ACTION_MOVE:
				// 竖向滑动交给父控件,横向滑动留给自己
				if (Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
					mNestedpParent.requestDisallowInterceptTouchEvent(false);
				} else {
					mNestedpParent.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// When the gesture ends the parent may intercept again, so the next gesture starts
				// from a clean state.
				mNestedpParent.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		// Super always runs, so the pager still handles every event itself.
		return super.dispatchTouchEvent(ev);
	}
}
