/*
 * Worker-thread task that posts the address fields, built from the activity by EditThread.fields,
 * to the add-address endpoint and forwards the reply to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

import org.json.JSONObject;

/**
 * 提交新地址
 */
public class NewThread implements Runnable {
	private AddAddressActivity mActivity;
	private Handler mHandler;

	public NewThread(AddAddressActivity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		JSONObject json = HttpUtils.post(Constant.M_ADDADDR, BaseJson.wrap(EditThread.fields(mActivity)));
		mHandler.obtainMessage(0, json).sendToTarget();
	}
}
