/*
 * Posts the edited address to the edit-address endpoint, blocking the thread that runs it, and
 * passes the JSON reply, or null on failure, to the handler as message 0.
 */
package com.evvenex.u.activity;

import android.os.Handler;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

import org.json.JSONObject;

/**
 * 提交修改的地址
 */
public class EditThread implements Runnable {
	private AddAddressActivity mActivity;
	private Handler mHandler;

	public EditThread(AddAddressActivity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	@Override
	public void run() {
		JSONObject json = HttpUtils.post(Constant.M_EDITADDR,
				BaseJson.wrap("id:'" + mActivity.editAddress.getId() + "'," + fields(mActivity)));
		mHandler.obtainMessage(0, json).sendToTarget();
	}

	/** 表单内容: 联系人、电话、省、市, 地址为所选区域加详细地址 */
	static String fields(AddAddressActivity a) {
		// Region and detail are joined with no separator, e.g. "浦东新区" plus "张杨路1号" sends
		// "浦东新区张杨路1号".
		return "contact:" + JSONObject.quote(a.contactName) + ",tel:" + JSONObject.quote(a.telNumber) + ",province:"
				+ JSONObject.quote(a.provinceName) + ",city:" + JSONObject.quote(a.cityName) + ",address:"
				+ JSONObject.quote(a.regionName + a.detailAddress);
	}
}
