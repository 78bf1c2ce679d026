/*
 * Shows the logged-in user's order list. On each onResume it shows a loading dialog and starts a
 * thread that requests "UserOrderList" through Rest, parses the "CallInfo" array into OrderModel
 * objects and posts the list to mHandler. The handler runs on the main thread and fills the
 * adapter's backing list. When the list is empty, it either shows an empty-state layout or, when
 * "Success" is "-1", offers to log out. When a row is tapped, its order id is stored in shared
 * preferences before the details screen opens.
 */
package com.evvenex.u.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.MyOrderAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.LoadingAnim;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends Activity {

	/* 页面 */

	public static MyOrderActivity FinishActivity;
	private LoadingAnim mDialog;// 加载等待
	private BaseSharedPreferences mSharedPreferences; // 登录保存的用户信息
	private Rest mRest; // URL转成JSON
	/**
	 * The message code the loader thread posts and the handler matches on.
	 */
	private static final int RESULT_CODE = 1;// 加载完成消息
	// 适配器
	private MyOrderAdapter mAdapter;
	// listVIew
	private ListView mListView;
	// 保存数组，适配器输入的来源
	private ArrayList<OrderModel> mArrayList;
	/**
	 * Written by the loader thread and read in the handler, which handles the message posted after
	 * that write.
	 */
	private JSONObject mResult;// 接收的JsON
	private LinearLayout mOrderNullLayout;
	/**
	 * Created with the field initializers on the thread that builds the activity, so handleMessage
	 * runs on that thread's looper, where the views can be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESULT_CODE: {
				mDialog.dismissDialog();
				// A null list, sent when Success is not "1", leaves the previous entries in place,
				// so a list shown before stays visible.
				if (msg.obj != null) {
					mArrayList.clear();
					mArrayList.addAll((ArrayList<OrderModel>) msg.obj);
				}
				if (mArrayList.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mOrderNullLayout.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
				} else {
					try {
						// A Success of "-1" is treated as an expired session. The login flag is
						// cleared at once; "是" also wipes the saved user preferences and opens the
						// login screen, while "否" only closes this screen.
						if (mResult != null && mResult.has("Success")
								&& mResult.getString("Success").equals("-1")) {
							MyApplication.LoginFlag = false;
							new AlertDialog.Builder(MyOrderActivity.this)
									.setTitle("提示")
									.setMessage("验证码失效，是否退出重新登陆？")
									.setPositiveButton("是",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													mSharedPreferences
															.clearSharePreference(BaseSharedPreferences.UserSharePreference);
													MyApplication.LoginFlag = false;
													Intent it = new Intent(
															MyOrderActivity.this,
															UserLoginActivity.class);
													startActivity(it);
													finish();
												}
											})
									.setNegativeButton(
											"否",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											}).show();
						} else {
							// Any other empty result, including a null response, shows the
							// empty-state layout.
							mListView.setVisibility(View.GONE);
							mOrderNullLayout.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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
		setContentView(R.layout.activity_myorder);

		/* 供其他页面关闭此页面 */
		FinishActivity = this;
		mDialog = new LoadingAnim(this, false);
		// 点击事件
		findViewById(R.id.myorder_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// 获取用户保存信息
		this.mSharedPreferences = new BaseSharedPreferences(this);
		// 用用户ID和私钥创建请求
		this.mRest = new Rest(String.valueOf(mSharedPreferences.getUserId()),
				mSharedPreferences.getUserPrivateKey());
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from another screen fetches the list again.
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only if it still points at this instance, so a newer instance that registered
		// itself is kept.
		if (FinishActivity == this) {
			FinishActivity = null;
		}
	}

	private void loadData() {
		mDialog.showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null unless Success is "1"; a successful response with an empty array
				// gives a non-null empty list.
				ArrayList<OrderModel> list = null; // 加载成功时在主线程中交给列表
				mRest.get(
						"UserOrderList",
						String.valueOf(mSharedPreferences.getUserId()), null);
				mResult = mRest.getResponseJSONObject();
				try {
					if (mResult != null && mResult.has("Success")
							&& mResult.getString("Success").equals("1")) {
						// CallInfo is read as a string and then parsed again as a JSON array.
						JSONArray jsonArray = new JSONArray(mResult.getString(
								"CallInfo").toString());
						list = new ArrayList<OrderModel>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = jsonArray.getJSONObject(i);
							OrderModel medol = new OrderModel();
							// Numeric fields arrive as strings. A bad one throws
							// NumberFormatException, which is caught below, and the list built so
							// far, holding the earlier rows, is still sent.
							medol.setId(Integer.valueOf(js
									.getString("orderid")));
							medol.setOrdercode(Long.valueOf(js
									.getString("ordercode")));
							medol.setInserttime(js.getString("inserttime"));
							medol.setStatus(Integer.valueOf(js
									.getString("status")));
							medol.setHas_deliveried(Integer.valueOf(js
									.getString("has_deliveried")));
							medol.setHas_paid(Integer.valueOf(js
									.getString("has_paid")));
							medol.setHas_dispatched(Integer.valueOf(js
									.getString("has_dispatched")));
							medol.setPayment(Integer.valueOf(js
									.getString("payment")));
							medol.setDelivery(Integer.valueOf(js
									.getString("delivery")));
							medol.setContact(js.getString("contact"));
							medol.setTel(js.getString("tel"));
							medol.setAddress(js.getString("address"));
							medol.setOrdercount(js.getString("ordercount"));
							medol.setSvtime(js.getString("svtime"));
							medol.setConfirmtime(js.getString("confirmtime"));
							medol.setDeliverytime(js.getString("deliverytime"));
							medol.setRemark(js.getString("remark"));
							medol.setPrice(js.getString("price"));
							medol.setPayprice(js.getString("payprice"));
							medol.setClientid(js.getString("client_id"));
							medol.setClientname(js.getString("disname"));
							medol.setLogo(js.getString("dislogo"));
							list.add(medol);
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posted on every path, even after an exception, so the handler always dismisses
				// the loading dialog.
				mHandler.obtainMessage(RESULT_CODE, list).sendToTarget();
			}
		}).start();
	}

	/************************************************************************
	 ** ListView点击事件
	 ***********************************************************************/
	private void initListView() {
		mOrderNullLayout = (LinearLayout) findViewById(R.id.orderNullLayout);
		mListView = (ListView) findViewById(R.id.myorder_list);
		mArrayList = new ArrayList<OrderModel>();
		mAdapter = new MyOrderAdapter(this, mArrayList);
		mListView.setAdapter(mAdapter);
		/* 点击某一项,呼出订单详情界面 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes mArrayList, the same list the adapter draws from.
				mSharedPreferences.setOrderSharePreference(mArrayList
						.get(position).getId());
				Intent intent = new Intent(MyOrderActivity.this,
						MyOrderDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

}
