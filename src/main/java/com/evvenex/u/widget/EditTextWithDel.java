/*
 * An input field that shows the system delete icon at its right edge only while it has text, and
 * clears the text when a touch is released over that icon. A text watcher refreshes the icon after
 * every change, and the constructor sets it once for the initial text.
 */
package com.evvenex.u.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带删除按钮的输入框: 有内容时右侧显示删除图标, 点击清空
 */
public class EditTextWithDel extends EditText {
	private Drawable mDelDrawable;

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDelDrawable = context.getResources().getDrawable(android.R.drawable.ic_delete);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setDrawable();
			}
		});
		setDrawable();
	}

	private void setDrawable() {
		// Replaces all four compound drawables, so any left, top or bottom drawable set in XML is
		// removed.
		setCompoundDrawablesWithIntrinsicBounds(null, null, length() > 0 ? mDelDrawable : null, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area is an icon-wide strip inside the right padding: with width 300, padding 10
		// and icon width 40, x above 250 clears. The event still goes to super afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP && length() > 0
				&& event.getX() > getWidth() - getPaddingRight() - mDelDrawable.getIntrinsicWidth()) {
			setText("");
		}
		return super.onTouchEvent(event);
	}
}
