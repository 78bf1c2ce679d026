/*
 * Shows the balance history as a list and reloads it each time the screen comes to the front. A
 * load takes two worker-thread steps: DetailsTask reports to DetailsCallback, which starts
 * DetailsResultTask, and that one reports to DetailsResultCallback. The same LoadingDialog is
 * passed down the chain, so the last callback dismisses the dialog that loadDetails showed. The
 * final callback parses the JSON into the details list that the adapter wraps, then redraws the
 * list.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.TopUpDetailsAdapter;
import com.evvenex.u.model.TopUpDetails;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRemainingDetailsActivity extends BeanActivity {

	/**
	 * Set in onCreate before onResume runs, and loadDetails builds its dialog from it.
	 */
	Context context;
	/** 余额明细 */
	private ArrayList<TopUpDetails> details;
	/**
	 * Wraps the details list; parseDetails fills that list in place.
	 */
	TopUpDetailsAdapter detailsAdapter;
	/** 请求相关 */
	String pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myremaining_details);
		BeanActivity.getInstance().addActivity(this); // 添加Activity列表
		context = MyRemainingDetailsActivity.this;
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadDetails();
	}

	/**
	 * 初始化所有UI控件 执行初始化动作
	 */
	private void initViews() {
		((ImageView) findViewById(R.id.back)).setOnClickListener(
				new DetailsBackListener(MyRemainingDetailsActivity.this));
		initDetailsList();
	}

	private void initDetailsList() {
		ListView listView = (ListView) findViewById(R.id.myListView);
		details = new ArrayList<TopUpDetails>();// 余额详情
		detailsAdapter = new TopUpDetailsAdapter(
				MyRemainingDetailsActivity.this, details);
		listView.setAdapter(detailsAdapter);
		// Draws the empty list until the first load finishes.
		detailsAdapter.notifyDataSetChanged();
	}

	final void loadDetails() {
		// A new dialog is made for each load; it is dismissed by DetailsResultCallback.
		LoadingDialog loadingDialog = new LoadingDialog(context, false);
		loadingDialog.show();
		DetailsCallback callback = new DetailsCallback(this, loadingDialog);
		DetailsTask task = new DetailsTask(this, callback);
		new Thread(task).start();
	}

	/**
	 * Second step of a load; the dialog from loadDetails is passed on so that it can be dismissed.
	 */
	private void requestDetails(LoadingDialog loadingDialog) {
		DetailsResultCallback callback = new DetailsResultCallback(this,
				loadingDialog);
		DetailsResultTask task = new DetailsResultTask(this, callback);
		new Thread(task).start();
	}

	/**
	 * Returns 1 only if "Success" is "1" and every record parses; -1 if it is "-1"; otherwise 0.
	 * Records are added one by one, so if the third record has a non-numeric "type", the first two
	 * stay in the list and 0 is returned.
	 */
	private int parseDetails(JSONObject jsonInfo) {
		int result = 0;
		if (details.size() > 0) {
			details.clear();
		}
		JSONArray jsonArray;
		try {
			if (jsonInfo != null && jsonInfo.has("Success")
					&& jsonInfo.getString("Success").equals("1")) {// success
				result = 1;
				jsonArray = new JSONArray(jsonInfo.getString("CallInfo")
						.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TopUpDetails detail = new TopUpDetails();
					detail.setId(Integer.valueOf(jsonObject.getString("id")));
					detail.setUserid(Integer.valueOf(jsonObject
							.getString("userid")));
					detail.setTitle(jsonObject.getString("title"));
					detail.setType(Integer.valueOf(jsonObject
							.getString("type")));
					// Expenditure is parsed as a float; amount, present and ordercode stay as
					// strings.
					detail.setExpenditure(Float.valueOf(jsonObject
							.getString("expenditure")));
					detail.setReferid(Integer.valueOf(jsonObject
							.getString("referid")));
					detail.setStatus(Integer.valueOf(jsonObject
							.getString("status")));
					detail.setHas_paid(Integer.valueOf(jsonObject
							.getString("has_paid")));
					detail.setTransactionid(jsonObject
							.getString("transactionid"));
					detail.setInserttime(jsonObject.getString("inserttime"));
					detail.setUpdatetime(jsonObject.getString("updatetime"));
					detail.setAmount(jsonObject.getString("amount"));
					detail.setPresent(jsonObject.getString("present"));
					detail.setOrdercode(jsonObject.getString("ordercode"));

					details.add(detail);
				}

			} else if (jsonInfo != null && jsonInfo.has("Success")
					&& jsonInfo.getString("Success").equals("-1")) {
				result = -1;
			}

		} catch (NumberFormatException e) {
			e.printStackTrace();
			result = 0; // 数据有误: 不算加载成功
		} catch (JSONException e) {
			e.printStackTrace();
			result = 0;
		}
		return result;
	}

	/**
	 * 请求余额明细
	 */
	static class DetailsCallback extends Handler {
		MyRemainingDetailsActivity mActivity;
		/**
		 * The dialog shown by loadDetails, passed from step to step.
		 */
		LoadingDialog mDialog;

		DetailsCallback(MyRemainingDetailsActivity activity, LoadingDialog dialog) {
			mActivity = activity;
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The first step only starts the second request; its message contents are not read.
			mActivity.requestDetails(mDialog);
		}
	}

	/**
	 * 余额明细加载完成
	 */
	static class DetailsResultCallback extends DetailsCallback {

		DetailsResultCallback(MyRemainingDetailsActivity activity, LoadingDialog dialog) {
			super(activity, dialog);
		}

		/**
		 * Overrides without calling DetailsCallback.handleMessage, so no further request is
		 * started and the chain ends here.
		 */
		@Override
		public void handleMessage(Message msg) {
			MyRemainingDetailsActivity a = mActivity;
			// Both -1 and 0 show the same error toast; the list is still redrawn with whatever was
			// parsed.
			if (a.parseDetails((JSONObject) msg.obj) != 1) {
				ToastUtil.show(a, "网络连接错误，加载失败！");
			}
			a.detailsAdapter.notifyDataSetChanged();
			mDialog.dismiss();
		}
	}
}
