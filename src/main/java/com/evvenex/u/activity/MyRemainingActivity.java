/*
 * Shows the account balance, fills a list of top-up amounts and places a top-up order that is then
 * paid through WeChat (payMethod "wxapp") or PayZFB (payMethod "taobao"). Each server call runs on
 * a plain worker thread, and its result comes back to a Handler subclass built on the UI thread,
 * which reads and writes this activity's fields directly. onResume starts loadRemaining;
 * TopUpListCallback fills topUps in place and refreshes the adapter. Pressing confirm runs
 * startPayment, and PayCallback saves the order's expenditure and transaction id before passing
 * them to the pay client.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.TopUpAdapter;
import com.evvenex.u.model.TopUp;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.ShareUtils;
import com.evvenex.u.util.ToastUtil;
import com.evvenex.u.wx.PayWX;
import com.evvenex.u.zfb.PayZFB;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值余额的界面
 */
public class MyRemainingActivity extends BeanActivity implements View.OnClickListener {
	/**
	 * Hidden while a request is running; PayCallback and TopUpListCallback make it visible again.
	 */
	RelativeLayout remainingLayout;
	/** 工具类  */
	BaseSharedPreferences prefs;
	Context context;
	/** 请求相关 */
	String payMethod = "wxapp";//支付方法
	ArrayList<TopUp> topUps;//充值金额
	TopUpAdapter adapter;
	ListView remainingList;
	/**
	 * Set to true once an order is handed to a pay client; while it is true, the confirm button
	 * does nothing.
	 */
	boolean paying = false;
	TextView remainingText;//余额
	/**
	 * The amount passed to PayRequestTask on confirm; as an int field it starts at 0.
	 */
	int selectedAmount;
	/**
	 * Amount string from CallInfo of the last successful order; it stays null until then and is
	 * passed to the pay client.
	 */
	String expenditure = null;
	String payNote;// 支付说明
	/** 选择支付方式相关 */
	private RadioButton wxButton, zfbButton;
	
	//让dialog显示出来
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myremaining);
		BeanActivity.getInstance().addActivity(this); // 添加Activity列表
		// Must be set before initViews, which builds prefs from it.
		context = MyRemainingActivity.this;
		loadingDialog = new LoadingDialog(this, false);
		initViews();
		
	}

	/**
	 * Runs every time the screen returns to the front, for example after the pay client closes, so
	 * the balance is refreshed.
	 */
	@Override
	protected void onResume() {//生命周期OnCreate()之后为OnStart()可见，OnResume()为第一可点击状态
		super.onResume();
		// 加载我的信息列
		loadRemaining();
	}

	private void initViews() {
		// Built first because PayCallback reads the transaction id back from prefs.
		prefs = new BaseSharedPreferences(context);// 获得共享的值
		remainingLayout = (RelativeLayout) findViewById(R.id.bglayout);
		((ImageView) findViewById(R.id.back)).setOnClickListener(this);
		remainingText = (TextView) findViewById(R.id.remaining_text);
		
		initRemainingList();
		wxButton = (RadioButton) findViewById(R.id.pay_wx_btn);
		wxButton.setOnClickListener(this);
		zfbButton = (RadioButton) findViewById(R.id.pay_zfb_btn);
		zfbButton.setOnClickListener(this);
		((TextView) findViewById(R.id.remaining_detail)).setOnClickListener(this);
		Button determineButton = (Button) findViewById(R.id.determine_btn);
		determineButton.setOnClickListener(this);
		// Needs both radio buttons assigned above, because selectPayMethod unchecks both of them.
		selectPayMethod(wxButton);
		bindAgreementCheck(determineButton);
		findViewById(R.id.agreement_text).setOnClickListener(
				new AgreementClickListener(this));
	}

	private void initRemainingList() {//初始化充值金额列表
		remainingList = (ListView) findViewById(R.id.myRemainingList);
		topUps = new ArrayList<TopUp>();
		// The adapter wraps this same list object, so parseTopUps fills it in place and
		// notifyDataSetChanged redraws it.
		adapter = new TopUpAdapter(MyRemainingActivity.this, topUps, new TopUpItemListener(this));
		remainingList.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.remaining_detail:// 余额明细
			Intent intent = new Intent(this, MyRemainingDetailsActivity.class);
			startActivity(intent);
			break;
		case R.id.pay_wx_btn:
			payMethod = "wxapp";
			selectPayMethod(wxButton);
			break;
		case R.id.pay_zfb_btn:
			payMethod = "taobao";
			selectPayMethod(zfbButton);
			break;
		case R.id.determine_btn:// 确定
			// Stops a second order from being placed while one is already with a pay client.
			if (!paying) {
				// Only the WeChat route checks that the client is installed; "taobao" goes
				// straight to startPayment.
				if (!ShareUtils.isWeChatInstalled(context)
						&& "wxapp".equals(payMethod)) {
					ToastUtil.show(context, "您未安装微信客户端");
				} else {
					startPayment(selectedAmount);
				}
			}
			break;
		}
	}

	/**
	 * 发起支付
	 * @param selectedAmount 充值金额
	 */
	private void startPayment(int selectedAmount) {
		// Both of these are undone in PayCallback, on success and on failure alike.
		loadingDialog.show();
		remainingLayout.setVisibility(View.GONE);//更改标签中的可见性属性
		
		// Created here on the UI thread, so the callback's handleMessage also runs on the UI
		// thread.
		PayCallback callback = new PayCallback(MyRemainingActivity.this);
		PayRequestTask task = new PayRequestTask(MyRemainingActivity.this, selectedAmount, callback); 
		new Thread(task).start();// 开线程处理
	}

	/**
	 * Same pattern as startPayment: PayQueryTask runs on a worker thread and reports to
	 * PayQueryCallback.
	 */
	final void queryPayStatus() {
		PayQueryCallback callback = new PayQueryCallback(MyRemainingActivity.this); 
		PayQueryTask task = new PayQueryTask(MyRemainingActivity.this, callback);
		new Thread(task).start();// 开线程处理
	}

	/**
	 * Returns 1 when "Success" is "1", -1 when it is "-1", and 0 for null input or any other
	 * value. CallInfo is a JSON string that is parsed a second time; e.g. CallInfo with
	 * expenditure "50" gives result 1, expenditure "50", and the transaction id saved to prefs.
	 */
	private int parsePayResult(JSONObject jsonObject) {
		int result = 0;
		try {
			if (jsonObject != null && jsonObject.has("Success")
					&& jsonObject.getString("Success").equals("1")) {
				result = 1;
				JSONObject jsonCallInfo = new JSONObject(
						jsonObject.getString("CallInfo"));
				expenditure = jsonCallInfo.getString("expenditure");
				prefs.setTransactionId(jsonCallInfo.getString("transaction_id"));
			} else if (jsonObject != null && jsonObject.has("Success")
					&& jsonObject.getString("Success").equals("-1")) {
				result = -1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shows the dialog and hides the layout before starting BalanceTask; BalanceCallback receives
	 * the result.
	 */
	final void loadRemaining() {// 加载余额
		loadingDialog.show();
		remainingLayout.setVisibility(View.GONE);
		
		BalanceCallback callback = new BalanceCallback(
				MyRemainingActivity.this);
		BalanceTask task = new BalanceTask(MyRemainingActivity.this, callback);
		new Thread(task).start();
	}

	/**
	 * Does not show the dialog itself, but its callback still dismisses the dialog and shows the
	 * layout.
	 */
	final void loadTopUps() {//加载充值金额
		TopUpListCallback callback = new TopUpListCallback(
				MyRemainingActivity.this);
		TopUpListTask task = new TopUpListTask(MyRemainingActivity.this, callback);
		new Thread(task).start();
	}

	/**
	 * The list is cleared before parsing, so a result of 0 or -1 leaves it empty. Each record's
	 * numeric fields arrive as strings and are converted with Integer.valueOf.
	 */
	private int parseTopUps(JSONObject jsonInfo) {
		int result = 0;
		if (topUps.size() > 0) {
			topUps.clear();
		}
		JSONArray jsonArray;
		try {
			if (jsonInfo != null && jsonInfo.has("Success")
					&& jsonInfo.getString("Success").equals("1")) {
				result = 1;
				jsonArray = new JSONArray(jsonInfo.getString("CallInfo")
						.toString());
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					TopUp topUp = new TopUp();
					topUp.setId(Integer.valueOf(jsonObject.getString("id")));
					topUp.setAmount(Integer.valueOf(jsonObject
							.getString("amount")));
					topUp.setPresent(Integer.valueOf(jsonObject
							.getString("present")));
					topUp.setIsdel(Integer.valueOf(jsonObject
							.getString("isdel")));
					topUp.setCreator(Integer.valueOf(jsonObject
							.getString("creator")));
					topUp.setInserttime(jsonObject.getString("inserttime"));
					topUp.setUpdatetime(jsonObject.getString("updatetime"));
					topUps.add(topUp);
				}
			} else if (jsonInfo != null && jsonInfo.has("Success")
					&& jsonInfo.getString("Success").equals("-1")) {
				result = -1;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void bindAgreementCheck(Button btnSubmit) {// 点击效果
		ImageView checkImg = (ImageView) findViewById(R.id.agreement_img);
		checkImg.setOnClickListener(new AgreementCheckListener(this, checkImg,
				btnSubmit));
	}

	
	/**
	 * Clearing both buttons and then checking one keeps exactly one of them checked.
	 */
	private void selectPayMethod(RadioButton button) {
		wxButton.setChecked(false);
		zfbButton.setChecked(false);
		button.setChecked(true);
	}

	/**
	 * 充值下单完成: 把交易交给微信或支付宝
	 */
	static class PayCallback extends Handler {
		private MyRemainingActivity mActivity;

		PayCallback(MyRemainingActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MyRemainingActivity a = mActivity;
			if (a.parsePayResult((JSONObject) msg.obj) == 1) {
				// Set before the client starts, so a repeat tap on confirm is ignored.
				a.paying = true;
				if ("wxapp".equals(a.payMethod)) {
					new PayWX(a, a.expenditure, a.prefs.getTransactionId()).getPayWX();
				} else {
					// The subject is fixed and the body includes the amount: expenditure "50"
					// gives "充值50元".
					new PayZFB(a, "余额充值", "充值" + a.expenditure + "元", a.expenditure,
							a.prefs.getTransactionId()).getPayZFB();
				}
			} else {
				ToastUtil.show(a, "充值失败，请重试！");
			}
			// Done in both branches, so the screen is usable again after a failed order.
			a.loadingDialog.dismiss();
			a.remainingLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 充值金额加载完成
	 */
	static class TopUpListCallback extends Handler {
		private MyRemainingActivity mActivity;

		TopUpListCallback(MyRemainingActivity activity) {
			mActivity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mActivity.parseTopUps((JSONObject) msg.obj);
			mActivity.adapter.notifyDataSetChanged();
			mActivity.loadingDialog.dismiss();
			mActivity.remainingLayout.setVisibility(View.VISIBLE);
		}
	}
}
