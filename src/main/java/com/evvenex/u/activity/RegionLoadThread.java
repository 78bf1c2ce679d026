/*
 * Worker-thread task that requests one level of regions by command, code and characters, then
 * passes the reply to its RegionLoadCallback as message 0.
 */
package com.evvenex.u.activity;

import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;

import org.json.JSONObject;

/**
 * 加载省、市、区
 */
public class RegionLoadThread implements Runnable {
	private String mCommand, mCharacters, mCode;
	private RegionLoadCallback mHandler;

	public RegionLoadThread(AddAddressActivity activity, String command, String characters, String code,
			RegionLoadCallback handler) {
		mCommand = command;
		mCharacters = characters;
		// A null code becomes an empty string; otherwise string concatenation would send the
		// literal text null in the request.
		mCode = code == null ? "" : code;
		mHandler = handler;
	}

	@Override
	public void run() {
		JSONObject json = HttpUtils.post(Constant.M_GETREGION,
				BaseJson.wrap("command:'" + mCommand + "',code:'" + mCode + "',characters:'" + mCharacters + "'"));
		mHandler.obtainMessage(0, json).sendToTarget();
	}
}
