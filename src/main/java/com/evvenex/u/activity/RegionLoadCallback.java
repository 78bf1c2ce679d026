/*
 * Handler for region replies: the activity parses the JSON for this command, the list is refreshed
 * with activity.cities even when parsing fails, and any result other than 1 shows a toast.
 */
package com.evvenex.u.activity;

import android.os.Handler;
import android.os.Message;

import com.evvenex.u.util.ToastUtil;

import org.json.JSONObject;

/**
 * 省、市、区加载完成: 显示到列表
 */
public class RegionLoadCallback extends Handler {
	private AddAddressActivity mActivity;
	private String mCommand;

	public RegionLoadCallback(AddAddressActivity activity, String command) {
		mActivity = activity;
		mCommand = command;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int result = mActivity.parseRegions((JSONObject) msg.obj, mCommand);
		mActivity.cityAdapter.setCities(mActivity.cities);
		if (result != 1) {
			ToastUtil.show(mActivity, "网络连接错误，加载地区失败！");
		}
	}
}
