/*
 * Lists the user's saved addresses and lets the user add one or delete one. Each resume fetches
 * the list again on a worker thread, and a main-thread Handler parses it into the shared addresses
 * list, which is then handed to the adapter. The adapter reports row actions through a
 * string-keyed callback: a removal triggers a delete request for that row, and a refresh request
 * reloads the list.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import com.evvenex.u.R;
import com.evvenex.u.adapter.AddressAdapter;
import com.evvenex.u.model.Address;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.LoadingDialog2;
import com.evvenex.u.util.ToastUtil;
import com.evvenex.u.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BeanActivity {

	Context context;
	RelativeLayout backgroundLayout;
	private SwipeListView addressListView;
	List<Address> addresses;
	AddressAdapter addressAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myaddress);
		context = this;
		initViews();
		initAddressList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes an address added in AddAddressActivity appear on return.
		loadAddresses();
	}

	private void initViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.address_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(context, AddAddressActivity.class));
			}
		});
	}

	private void initAddressList() {
		addressListView = (SwipeListView) findViewById(R.id.address_listview);
		addresses = new ArrayList<Address>();
		// "removeItem" deletes the row at position and "refreashData" reloads the list; other
		// strings are ignored.
		addressAdapter = new AddressAdapter(context, new TemplateDataChangeCallback() {
			@Override
			public void templateDataChanged(String str, int position) {
				if ("removeItem".equals(str)) {
					delAddress(position);
				} else if ("refreashData".equals(str)) {
					loadAddresses();
				}
			}
		});
		addressListView.setAdapter(addressAdapter);
	}

	final void loadAddresses() {
		final LoadingDialog progressDialog = new LoadingDialog(context, false);
		progressDialog.show();
		backgroundLayout.setVisibility(View.GONE);

		// A null reply or a parse error still dismisses the spinner and shows the content, with
		// whatever list parseAddresses left.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int nResult = 0;
				if (msg != null) {
					try {
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							nResult = parseAddresses(jobj);
							// The same list object is passed every time; parseAddresses refills it
							// in place.
							addressAdapter.setAddresses(addresses);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				backgroundLayout.setVisibility(View.VISIBLE);
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jobjResult = HttpUtils.post(Constant.M_GETALLADDR, "");
				Message msg = handler.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	private int parseAddresses(JSONObject jobj) {
		int nResult = 0;
		// Cleared before the reply is checked, so any failure leaves the list empty rather than
		// stale.
		addresses.clear();
		if (jobj != null) {
			try {
				if (jobj.has("Success") && jobj.getString("Success").equals("1")) {
					nResult = 1;
					// An empty CallInfo array counts as success with no addresses.
					if ("[]".equals(jobj.getString("CallInfo").toString())) {
						return nResult;
					}
					JSONArray array = new JSONArray(jobj.getString("CallInfo").toString());
					for (int i = 0; i < array.length(); i++) {
						Address address = new Address();
						JSONObject obj = array.getJSONObject(i);
						address.setId(obj.getString("id"));
						address.setUserId(obj.getString("userId"));
						address.setCityId(obj.getString("cityId"));
						address.setSiteId(obj.getString("siteId"));
						address.setAddress(obj.getString("address"));
						address.setLat(obj.getString("lat"));
						address.setLon(obj.getString("lon"));
						address.setContact(obj.getString("contact"));
						address.setTel(obj.getString("tel"));
						address.setIsdefault(obj.getString("isdefault"));
						address.setIsdel(obj.getString("isdel"));
						address.setInserttime(obj.getString("inserttime"));
						address.setUpdatetime(obj.getString("updatetime"));
						address.setSiteName(obj.getString("siteName"));
						address.setChannelId(obj.getString("channelId"));
						addresses.add(address);
					}
				} else if (jobj != null && jobj.has("Success")) {
					String result = jobj.getString("Success");
					// Returns -1 only for Success "-1" with ErrorCode "2002"; other failures stay
					// at 0.
					if (result.equals("-1") && jobj.getString("ErrorCode").equals("2002")) {
						nResult = -1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	private void delAddress(int position) {
		final LoadingDialog2 progressDialog = new LoadingDialog2(this.context, false, false);
		progressDialog.setMessage("正在删除，请稍等...");
		progressDialog.show();

		// The position is fixed here and used both by the worker thread to build the request and
		// by the handler to remove the row. The list must not be reloaded in between, or the
		// removal hits a different address.
		final int n = position;
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int nResult = 0;
				if (msg != null) {
					try {
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							nResult = parseDeleteResult(jobj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				if (nResult == 1) {
					ToastUtil.showLong(context, "地址删除成功！");
					// Removes the row locally instead of reloading, which saves a second request.
					addresses.remove(n);
					addressAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showLong(context, "网络连接错误或该地址为默认地址，删除失败！");
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jobjResult = HttpUtils.post(Constant.M_DELADDR,
						BaseJson.wrap("userid:'" + addresses.get(n).getUserId() + "',addressid:'" + addresses.get(n).getId() + "',cityid:'3301'"));
				Message msg = h.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns 1 for Success "1", 0 when reading the reply throws, and -1 for a null reply or any
	 * other answer. The handler treats everything except 1 as a failure.
	 */
	private int parseDeleteResult(JSONObject jobj) {
		int nResult = 0;
		if (jobj != null) {
			try {
				if (jobj.has("Success")) {
					String result = jobj.getString("Success");
					if (result.equals("1")) {
						return 1;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return nResult;
			}
		}
		return -1;
	}
}
