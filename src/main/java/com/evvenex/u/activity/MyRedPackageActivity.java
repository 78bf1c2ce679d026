/*
 * Lists the user's vouchers and, when opened from checkout, lets the user pick one and returns it.
 * onCreate reads the picker extras, builds the list, then fetches the vouchers on a worker thread
 * that posts the reply as message 3 to the Handler field. That Handler parses the reply into
 * redPackages, the list the adapter holds, and hides the spinner. A pick sets result code 1 with
 * the voucher id, row index and discount, which CompleteBookingOrderActivity reads in
 * onActivityResult.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.evvenex.u.R;
import com.evvenex.u.adapter.RedPackageAdapter;
import com.evvenex.u.model.RedPackageModel;
import com.evvenex.u.util.BaseListViewHeigthUtil;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.util.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRedPackageActivity extends BeanActivity {

	Context context;
	LinearLayout nullLayout;
	ListView redPackageList;
	ArrayList<RedPackageModel> redPackages;
	RedPackageAdapter redPackageAdapter;
	BaseSharedPreferences prefs;
	LoadingDialog progressDialog;
	JSONObject userInfo;
	/**
	 * True when the screen is launched with Checked set, as the checkout screen does; it is passed
	 * to the adapter.
	 */
	private boolean fromCheckout = false;
	/**
	 * Row chosen on an earlier visit, handed back by the caller so the adapter can mark it; -1
	 * means none.
	 */
	private int checkedIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpackage);
		getInstance().addActivity(this);
		context = this;
		progressDialog = new LoadingDialog(context, false);
		prefs = new BaseSharedPreferences(context);
		findViewById(R.id.redpackage_back).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The extras must be read before initViews, which passes them to the adapter.
		fromCheckout = getIntent().getBooleanExtra("Checked", false);
		checkedIndex = getIntent().getIntExtra("index", -1);
		initViews();
		progressDialog.show();

		// The reply, possibly null, reaches the Handler as message 3; the spinner shown above is
		// dismissed there.
		new Thread(new Runnable() {
			public void run() {
				handler.obtainMessage(3, HttpUtils.post(Constant.M_GETVOUCHER, "")).sendToTarget();
			}
		}).start();
	}
	
	private void initViews() {
		nullLayout = (LinearLayout) findViewById(R.id.redpackageNullLayout);
		redPackageList = (ListView) findViewById(R.id.redpackage_list);
		redPackages = new ArrayList<RedPackageModel>();
		redPackageAdapter = new RedPackageAdapter(context, redPackages, fromCheckout,
				new TemplateDataChangeCallback() {

					@Override
					public void templateDataChanged(String str, int position) {
						// Result code 1 equals the caller's REQUEST_VOUCHER_LIST, the value it
						// checks. The id and discount are sent as strings, and position indexes
						// redPackages as currently filled.
						MyRedPackageActivity.this.setResult(1, new Intent().putExtra(
								"id", redPackages.get(position).getId() + "")
								.putExtra("checkedIndex", position)
								.putExtra("discount", redPackages.get(position).getDiscount() + ""));
						finish();
					}
				});
		redPackageList.setAdapter(redPackageAdapter);
		if(checkedIndex != -1){
			redPackageAdapter.setCheckedIndex(checkedIndex);
		}
	}

	/**
	 * Field initializer, so the Handler exists and is bound to the main thread before onCreate
	 * starts the worker thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			JSONObject obj = null;
			JSONArray array = null;
			switch (msg.what) {
			case 2:
				try {
					if (obj != null) {
						array = new JSONArray(obj.getString("CallInfo")
								.toString());
						redPackages = new ArrayList<RedPackageModel>();
						RedPackageModel redPackage = null;
						boolean is = false;
						for (int i = 0; i < array.length(); i++) {
							JSONObject jObject = array.getJSONObject(i);
							redPackage = new RedPackageModel();
							redPackage.setId(Integer.valueOf(jObject.getString("id")));
							redPackage.setUserId(Integer.valueOf(jObject.getString("userid")));
							redPackage.setType(Integer.valueOf(jObject.getString("type")));
							redPackage.setStatus(Integer.valueOf(jObject.getString("status")));
							redPackage.setTitle(jObject.getString("title"));
							redPackage.setLimit(Integer.valueOf(jObject.getString("limit")));
							redPackage.setDiscount(Integer.valueOf(jObject.getString("discount")));
							redPackage.setStart(jObject.getString("start"));
							redPackage.setExpired(jObject.getString("expired"));

							if (i == 0) {
								is = redPackage.getType() == 3;
								redPackages.add(redPackage);
							} else {
								if (redPackage.getType() == 3) {
									if (is != (redPackage.getType() == 3)) {
										is = redPackage.getType() == 3;
									}
									redPackages.add(redPackage);
								} else {
									redPackages.add(redPackage);
								}
							}
						}
						redPackageAdapter.notifyDataSetChanged();
						progressDialog.dismiss();
					} else {
						Toast.makeText(context, "没有配优惠制度", Toast.LENGTH_LONG)
								.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:
				try {
					// array is a fresh local set to null above, so this branch runs for every
					// message 3.
					if (array == null) {
						obj = (JSONObject) msg.obj;
						if (obj != null) {
							array = new JSONArray(obj.getString("CallInfo")
									.toString());

							// Cleared and refilled in place rather than replaced, because the
							// adapter holds this list object.
							redPackages.clear();
							RedPackageModel redPackage = null;
							boolean is = false;
							for (int i = 0; i < array.length(); i++) {
								JSONObject jObject = array.getJSONObject(i);
								redPackage = new RedPackageModel();
								redPackage.setId(Integer.valueOf(jObject.getString("id")));
								redPackage.setUserId(Integer.valueOf(jObject.getString("userid")));
								redPackage.setType(Integer.valueOf(jObject.getString("type")));
								redPackage.setStatus(Integer.valueOf(jObject.getString("status")));
								redPackage.setTitle(jObject.getString("title"));
								redPackage.setLimit(Integer.valueOf(jObject.getString("limit")));
								redPackage.setDiscount(Integer.valueOf(jObject.getString("discount")));
								redPackage.setStart(jObject.getString("start"));
								redPackage.setExpired(jObject.getString("expired"));

								// Every entry is added whatever its type; the branches differ only
								// in how they update the is flag.
								if (i == 0) {
									is = redPackage.getType() == 3;
									redPackages.add(redPackage);
								} else {
									if (redPackage.getType() == 3) {
										if (is != (redPackage.getType() == 3)) {
											is = redPackage.getType() == 3;
										}
										redPackages.add(redPackage);
									} else {
										redPackages.add(redPackage);
									}
								}
							}
							redPackageAdapter.notifyDataSetChanged();
							BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(redPackageList);
							progressDialog.dismiss();
						} else {
							// A null reply shows the no-voucher message and closes the spinner.
							Toast.makeText(context, "您当前没有红包！",
									Toast.LENGTH_LONG).show();
							progressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					// On a parse error the rows added before it still show. For example, if the
					// third entry has a non-numeric limit, the first two remain. The spinner is
					// closed either way.
					e.printStackTrace();
					redPackageAdapter.notifyDataSetChanged();
					progressDialog.dismiss();
				}
				break;
			}
		}
	};
}
