/*
 * Opens the system wireless settings screen with an implicit intent started from the prompt
 * activity.
 */
package com.evvenex.u.activity;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 打开系统的网络设置
 */
public class SettingsClickListener implements View.OnClickListener {
	private NetWorkPromptActivity mActivity;

	public SettingsClickListener(NetWorkPromptActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onClick(View v) {
		mActivity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	}
}
