/*
 * Shows the user's point total and the gifts that can be obtained with points, and exchanges a
 * gift when its row is tapped. The total comes from the launching intent's message extra. The gift
 * list is fetched on every resume on a worker thread and parsed on the main thread into integrals,
 * the list the adapter holds. A successful exchange reloads the list so the changed row state
 * appears.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.IntegralAdapter;
import com.evvenex.u.model.Integral;
import com.evvenex.u.util.BaseJson;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.LoadingDialog2;
import com.evvenex.u.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的积分界面
 */

public class MyIntegralActivity extends BeanActivity implements View.OnClickListener {

	Context context;
	LinearLayout backgroundLayout;
	private ListView integralListView;
	ArrayList<Integral> integrals;
	IntegralAdapter integralAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myintegral);
		context = this;
		getInstance().addActivity(this);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadIntegrals();
	}

	private void initViews() {
		backgroundLayout = (LinearLayout) findViewById(R.id.bglayout);
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		((TextView) findViewById(R.id.integral_text)).setText(getIntent()
				.getStringExtra("message") + "分");
		((TextView) findViewById(R.id.integral_detail))
				.setOnClickListener(this);
		initIntegralList();
	}

	private void initIntegralList() {
		integralListView = (ListView) findViewById(R.id.integral_listview);
		View footer = LayoutInflater.from(context).inflate(
				R.layout.activity_myintegral_footer, null);
		// The footer is added as not selectable, so tapping it fires no item click, and positions
		// passed to the listener stay within integrals.
		integralListView.addFooterView(footer, null, false);

		integrals = new ArrayList<Integral>();
		integralAdapter = new IntegralAdapter(context, integrals, getIntent()
				.getStringExtra("message"));
		integralListView.setAdapter(integralAdapter);
		integralListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only rows whose gift value is 0 can be exchanged; other rows ignore taps.
				if (integrals.get(position).getGift() == 0) {
					exchangeGift(position);
				}
			}
		});
	}

	final void loadIntegrals() {
		// Content is hidden until the handler has parsed the reply, whatever the outcome.
		backgroundLayout.setVisibility(View.GONE);
		final LoadingDialog progressDialog = new LoadingDialog(this, false);
		progressDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int nResult = 0;
				if (msg != null) {
					try {
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							nResult = parseIntegrals(jobj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				backgroundLayout.setVisibility(View.VISIBLE);
				integralAdapter.notifyDataSetChanged(); // 失败时列表也已清空或改变
				// -1 means the server answered "-1", which is shown as no records yet.
				if (nResult == -1) {
					ToastUtil.show(context, "您还没有积分记录！");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jobjResult = HttpUtils.post(Constant.M_GETALLGIFT,
						"\"\"");
				Message msg = handler.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Posts the tapped gift's id. On Success "1" with a CallInfo value it reports success and
	 * reloads the list; any other outcome shows a network-failure message.
	 */
	private void exchangeGift(int position) {
		final LoadingDialog2 progressDialog = new LoadingDialog2(this.context,
				false, false);
		progressDialog.setMessage("正在兑换，请稍后...");
		progressDialog.show();
		// Copied into a final local so the worker thread can read the row's id.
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
							if (jobj.has("Success")) {
								String result = jobj.getString("Success");
								if (result.equals("1")) {
									// getString throws when CallInfo is missing, and the catch
									// turns that into a failure.
									if (jobj.getString("CallInfo") != null) {
										nResult = 1;
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				progressDialog.dismiss();
				if (nResult == 1) {
					ToastUtil.showLong(context, "兑换成功！");
					loadIntegrals();
				} else {
					ToastUtil.showLong(context, "网络连接错误，兑换失败！");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jobjResult = HttpUtils.post(
						Constant.M_GETIGOODSFORIMPOINTS, BaseJson.wrap("id:'"
								+ integrals.get(n).getId() + "'"));
				Message msg = h.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	private int parseIntegrals(JSONObject jobj) {
		int nResult = 0;
		// Cleared before parsing, so a failed or empty reply leaves an empty list.
		if (integrals.size() > 0)
			integrals.clear();
		if (jobj != null) {
			try {
				// Each field is read as a string and converted. A non-integer value throws
				// NumberFormatException, which the handler's catch absorbs, and the rows parsed
				// before it stay in the list.
				if (jobj.has("Success") && jobj.getString("Success").equals("1")) {
					nResult = 1;
					JSONArray array = new JSONArray(jobj
							.getString("CallInfo").toString());
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.getJSONObject(i);
						Integral integral = new Integral();
						integral.setId(Integer.valueOf(obj.getString("id")));
						integral.setGift_type(Integer.valueOf(obj
								.getString("gift_type")));
						integral.setGift_credit(Integer.valueOf(obj
								.getString("gift_credit")));
						integral.setGift(Integer.valueOf(obj
								.getString("gift")));
						integral.setGift_title(obj.getString("gift_title"));
						integral.setGift_limit(Integer.valueOf(obj
								.getString("gift_limit")));
						integral.setGift_starttime(obj
								.getString("gift_starttime"));
						integral.setGift_expired(obj
								.getString("gift_expired"));
						integral.setStarttime(obj.getString("starttime"));
						integral.setExpired(obj.getString("expired"));
						integral.setIsdel(Integer.valueOf(obj
								.getString("isdel")));
						integrals.add(integral);
					}
				} else if (jobj.has("Success")) {
					String result = jobj.getString("Success");
					if (result.equals("-1"))
						nResult = -1;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return nResult;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.integral_detail:
			// Scrolls to the last adapter row; with 8 gifts, for example, that is position 7.
			integralListView.setSelection(integralAdapter.getCount() - 1);
			break;
		}
	}
}
