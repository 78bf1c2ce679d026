/*
 * Loads the signed-in user's vouchers and shows them in a list, or an empty-state layout when
 * there are none. onCreate builds Rest from the user id and private key stored in
 * BaseSharedPreferences, shows the loading dialog and starts a thread that calls
 * "UserVoucherList". That thread keeps the raw reply in mResult, parses CallInfo into
 * RedPackageModel items and posts them to mHandler as message 1. The handler runs on the main
 * thread and appends the items to the list shared with RedPackageAdapter. When nothing arrived, it
 * checks mResult for a Success of "-1" and offers a fresh login instead of the empty layout.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.RedPackageAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.RedPackageModel;
import com.evvenex.u.util.BaseListViewHeigthUtil;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.LoadingAnim;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 优惠券
 */

public class RedPackageActivity extends Activity {

	private ListView mRedpackageListView;
	private ArrayList<RedPackageModel> mRedpackageArray;
	private RedPackageAdapter mRedpackageAdapter;
	private LinearLayout mRedPackNullLayout;
	private BaseSharedPreferences mSharedPreferences;

	private Rest mRest;
	private LoadingAnim mDialog;
	/**
	 * Written by the worker thread before it posts message 1 and read by the handler afterwards,
	 * so the handler sees the reply that produced the list.
	 */
	private JSONObject mResult;

	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The dialog is closed first so it goes away on every outcome, including the login
				// prompt below.
				mDialog.dismissDialog();
				mRedpackageArray.addAll((ArrayList<RedPackageModel>) msg.obj);
				// For example, a reply with Success "1" and two CallInfo entries gives size 2: the
				// empty layout is hidden and the list is resized and refreshed.
				if (mRedpackageArray.size() > 0) {
					mRedPackNullLayout.setVisibility(View.GONE);
					BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(mRedpackageListView);
					mRedpackageAdapter.notifyDataSetChanged();
				} else {
					try {
						// An empty list with Success "-1" is treated as an expired login. Any
						// other empty case, such as Success "1" with no entries or no reply at
						// all, falls through to the empty layout.
						if (mResult != null && mResult.has("Success")
								&& mResult.getString("Success").equals("-1")) {
							MyApplication.LoginFlag = false;
							new AlertDialog.Builder(RedPackageActivity.this)
									.setTitle("提示")
									.setMessage("验证码失效，是否退出重新登陆？")
									.setPositiveButton("是", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											// Stored user data is cleared before the login screen
											// opens, and finish closes this screen.
											mSharedPreferences.clearSharePreference(BaseSharedPreferences.UserSharePreference);
											MyApplication.LoginFlag = false;
											Intent it = new Intent(RedPackageActivity.this, UserLoginActivity.class);
											startActivity(it);
											finish();
										}
									})
									.setNegativeButton("否", new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Declining also closes this screen, but leaves the
											// stored user data in place.
											finish();
										}
									}).show();
						}else {
							mRedpackageListView.setVisibility(View.GONE);
							mRedPackNullLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackage);

		mDialog = new LoadingAnim(this, false);
		mSharedPreferences = new BaseSharedPreferences(this);
		// String concatenation turns the numeric user id into the string form that Rest takes
		// here.
		mRest = new Rest(mSharedPreferences.getUserId()+"",mSharedPreferences.getUserPrivateKey());
		findViewById(R.id.redpackage_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		// initListView must run before the thread starts, because the handler appends to
		// mRedpackageArray and uses the views it looks up.
		initListView();

		mDialog.showDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				ArrayList<RedPackageModel> list = new ArrayList<RedPackageModel>(); // 在主线程中交给列表
				mRest.get("UserVoucherList", null, null);
				mResult = mRest.getResponseJSONObject();
				try {
					if (mResult != null && mResult.has("Success")) {
						if (mResult.getString("Success").equals("1")) {
							// CallInfo is read as a string and parsed again into a JSONArray,
							// which accepts either an array value or its text form.
							JSONArray jsonArray = new JSONArray(mResult
									.getString("CallInfo").toString());
							if (jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject js = jsonArray.getJSONObject(i);
									RedPackageModel medol = new RedPackageModel();
									// Numeric fields arrive as strings and are converted with
									// Integer.valueOf.
									medol.setId(Integer.valueOf(js
											.getString("id")));
									medol.setUserId(Integer.valueOf(js
											.getString("userid")));
									medol.setType(Integer.valueOf(js
											.getString("type")));
									medol.setStatus(Integer.valueOf(js
											.getString("status")));
									medol.setTitle(js.getString("title"));
									medol.setLimit(Integer.valueOf(js
											.getString("limit")));
									medol.setDiscount(Integer.valueOf(js
											.getString("discount")));
									medol.setStart(js.getString("start"));
									medol.setExpired(js.getString("expired"));
									list.add(medol);
								}
							}
						}
					}
				} catch (JSONException e) {
					// Entries parsed before a JSON error stay in the list and are still posted; if
					// none were parsed, the handler takes the empty path.
					e.printStackTrace();
				}
				mHandler.obtainMessage(1, list).sendToTarget();
			}
		}).start();

	}

	private void initListView() {
		mRedPackNullLayout = (LinearLayout) findViewById(R.id.redpackageNullLayout);
		mRedpackageListView = (ListView) findViewById(R.id.redpackage_list);
		mRedpackageArray = new ArrayList<RedPackageModel>();
		mRedpackageAdapter = new RedPackageAdapter(this, mRedpackageArray);
		mRedpackageListView.setAdapter(mRedpackageAdapter);
	}
}
