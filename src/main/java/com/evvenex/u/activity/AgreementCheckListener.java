/*
 * Toggles the agreement checkbox image on each click and enables the submit button only while the
 * box is checked.
 */
package com.evvenex.u.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 勾选充值协议后才能点确定
 */
public class AgreementCheckListener implements View.OnClickListener {
	private ImageView mCheckImg;
	private Button mSubmitButton;

	public AgreementCheckListener(MyRemainingActivity activity, ImageView checkImg, Button submitButton) {
		mCheckImg = checkImg;
		mSubmitButton = submitButton;
	}

	@Override
	public void onClick(View v) {
		// The image view's selected flag holds the checked state, so each click flips it:
		// unchecked becomes checked and back again.
		boolean checked = !mCheckImg.isSelected();
		mCheckImg.setSelected(checked);
		mCheckImg.setImageResource(checked ? android.R.drawable.checkbox_on_background
				: android.R.drawable.checkbox_off_background);
		mSubmitButton.setEnabled(checked);
	}
}
