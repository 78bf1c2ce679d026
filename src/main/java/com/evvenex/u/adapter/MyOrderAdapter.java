/*
 * Lists a user's orders and lets an unpaid one be paid. getView binds each OrderModel to a
 * recycled row, and setOrderDetails maps the order's four status values to a label and decides
 * whether the pay button shows. Each row's ViewHolder is also the button's click listener and
 * keeps the row's current order. A click opens a dialog where two radios set the platform string,
 * and the dialog's button starts a background prepay request. The resulting transaction id is
 * handed back through a holder field to a Handler on the main thread, which then starts PayWX or
 * PayZFB.
 */
package com.evvenex.u.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.wx.PayWX;
import com.evvenex.u.zfb.PayZFB;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself rather than a copy, so getCount and getView read whatever it
	 * contains when they run.
	 */
	private ArrayList<OrderModel> mOrderArrayList;
	Context mContext;

	public MyOrderAdapter(Context context, ArrayList<OrderModel> array) {
		mContext = context;
		mOrderArrayList = array;
	}

	/**
	 * Branches are tested top to bottom and the first match wins; only status 1 with all three
	 * flags 0 shows the pay button. For example, status 2, has_paid 1, has_dispatched 1 and
	 * has_deliveried 0 matches the fifth branch, which shows 待取货 and hides the button. The two
	 * status 6 branches look only at has_paid.
	 */
	private void setOrderDetails(int status, int has_deliveried,
			int has_paid, int has_dispatched, TextView statesText, TextView btn) {
		if (status == 1 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			statesText.setText("待支付");
			btn.setText("立即支付");
			btn.setVisibility(View.VISIBLE);
		} else if (status == 5 && has_deliveried == 0 && has_paid == 0
				&& has_dispatched == 0) {
			statesText.setText("订单已取消");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 1 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			statesText.setText("等待商家接单");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			statesText.setText("商家备货中");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 2 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			statesText.setText("待取货");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 1) {
			statesText.setText("订单已取消");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 3 && has_deliveried == 3 && has_paid == 1
				&& has_dispatched == 0) {
			statesText.setText("订单完成");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 6 && has_paid == 0) {
			statesText.setText("订单已过期(未支付)");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 6 && has_paid == 1) {
			statesText.setText("订单已过期(已支付)");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else if (status == 5 && has_deliveried == 0 && has_paid == 1
				&& has_dispatched == 0) {
			statesText.setText("订单已取消");
			btn.setText("");
			btn.setVisibility(View.GONE);
		} else {
			statesText.setText("");
			btn.setText("");
			btn.setVisibility(View.GONE);
		}
	}

	@Override
	public int getCount() {
		return mOrderArrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrderArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The layout is inflated and its seven views are looked up only for a new row; a recycled
		// row gets its holder back from the view tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.activity_myorder_item, null);

			viewHolder.mOrderNumTextView = (TextView) convertView
					.findViewById(R.id.myOrder_orderNum);
			viewHolder.mStateTextView = (TextView) convertView
					.findViewById(R.id.myOrder_state);
			viewHolder.mShopNameTextView = (TextView) convertView
					.findViewById(R.id.myOrder_shopName);
			viewHolder.mShopNumTextView = (TextView) convertView
					.findViewById(R.id.myOrder_shopNum);
			viewHolder.mTotalTextView = (TextView) convertView
					.findViewById(R.id.myOrder_total);
			viewHolder.mOrderInsertTimeTextView = (TextView) convertView
					.findViewById(R.id.myOrder_inserttime);
			viewHolder.mOrderPay = (TextView) convertView
					.findViewById(R.id.myOrder_pay);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.mOrderNumTextView.setText("" + mOrderArrayList.get(position).getOrdercode());
		setOrderDetails(mOrderArrayList.get(position).getStatus(),
				mOrderArrayList.get(position).getHas_deliveried(), mOrderArrayList
						.get(position).getHas_paid(),
				mOrderArrayList.get(position).getHas_dispatched(),
				viewHolder.mStateTextView, viewHolder.mOrderPay);

		viewHolder.mShopNameTextView.setText(mOrderArrayList.get(position)
				.getClientname());
		viewHolder.mShopNumTextView.setText(mOrderArrayList.get(position)
				.getOrdercount());
		viewHolder.mTotalTextView.setText(mOrderArrayList.get(position)
				.getPrice());
		viewHolder.mOrderInsertTimeTextView.setText(mOrderArrayList.get(
				position).getInserttime());
		// The holder is rebound to this position's order on every call, so a click on a recycled
		// row pays for the order it now shows, not the one it was created for.
		viewHolder.setMyOrderModel(mOrderArrayList.get(position));
		viewHolder.mOrderPay.setOnClickListener(viewHolder);
		return convertView;
	}

	class ViewHolder implements View.OnClickListener {
		private TextView mOrderNumTextView;
		private TextView mStateTextView;
		private TextView mShopNameTextView;
		private TextView mShopNumTextView;
		private TextView mTotalTextView;
		private TextView mOrderInsertTimeTextView;
		private TextView mOrderPay;
		RadioButton mPay_WX, mPay_ZFB;
		/**
		 * mPayPrice, mTransactionId and mPayType carry one payment attempt between the dialog, the
		 * worker thread and the Handler. As holder fields they outlive a dialog, so they are reset
		 * when a new dialog opens or a request starts.
		 */
		float mPayPrice;
		String mTransactionId;
		String mPayType = "wxapp";

		OrderModel myOrderModel;

		public OrderModel getMyOrderModel() {
			return myOrderModel;
		}

		public void setMyOrderModel(OrderModel myOrderModel) {
			this.myOrderModel = myOrderModel;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.myOrder_pay:

				ToastUtils.showToast(mContext, "立即支付");
				new BaseSharedPreferences(mContext)
						.setOrderSharePreference(myOrderModel.getId());
				// The price is read here once and later appended to "" as the amount string for
				// either payment class.
				mPayPrice = Float.valueOf(myOrderModel.getPrice());

				View layout = ((Activity) mContext).getLayoutInflater()
						.inflate(R.layout.dialog_paynow, null);

				layout.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				final Dialog mDistributerDialog = new Dialog(mContext,
						R.style.distributerDialog);
				mDistributerDialog.setContentView(layout);
				mDistributerDialog.getWindow().getAttributes().gravity = Gravity.CENTER;
				// Touching outside the dialog doesn't close it, but the back key does; no request
				// runs until the dialog's pay button is pressed.
				mDistributerDialog.setCanceledOnTouchOutside(false);
				mDistributerDialog.setCancelable(true);
				mDistributerDialog.show();
				mPay_WX = (RadioButton) layout.findViewById(R.id.pay_wx);
				mPay_WX.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setRadioPayChecked(mPay_WX);
						mPayType = "wxapp";
					}
				});
				mPay_ZFB = (RadioButton) layout.findViewById(R.id.pay_zfb);
				mPay_ZFB.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setRadioPayChecked(mPay_ZFB);
						mPayType = "taobao";
					}
				});

				// The dialog always opens with "wxapp" selected, even if this recycled holder
				// still holds "taobao" from an earlier dialog. This must come after both radios
				// are found, because setRadioPayChecked touches both of them.
				setRadioPayChecked(mPay_WX);
				mPayType = "wxapp";
				Button PayNowBtn = (Button) layout.findViewById(R.id.paynowBtn);
				PayNowBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						final LoadingAnim loading = new LoadingAnim(mContext,
								false);
						final BaseSharedPreferences sharedPreferences = new BaseSharedPreferences(
								mContext);
						final Rest rest = new Rest(
								sharedPreferences.getUserId() + "",
								sharedPreferences.getUserPrivateKey());

						// The Handler is created on the main thread inside this click, so
						// handleMessage runs there and can dismiss the dialogs and start payment;
						// it never reads the message's what value.
						final Handler handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								loading.dismissDialog();
								mDistributerDialog.dismiss();

								// An empty or null id, left by a failed or malformed response,
								// ends with a toast. Otherwise mPayType chooses the payment class:
								// "wxapp" goes to PayWX and anything else goes to PayZFB.
								if ("".equals(mTransactionId)
										|| mTransactionId == null) {
									ToastUtils
											.showToast(mContext, "调prepay接口失败。");
								} else if ("wxapp".equals(mPayType)) {
									PayWX mPayWX = new PayWX(mContext, mPayPrice
											+ "", mTransactionId);
									mPayWX.getPayWX();

								} else {
									PayZFB mPayZFB = new PayZFB(mContext, "人人菜场订单",
											"测试商品", mPayPrice + "",
											mTransactionId);
									mPayZFB.getPayZFB();

								}
							}
						};

						loading.showDialog();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// The id is cleared first so that an id from an earlier attempt on
								// this holder can't be paid again if this request fails.
								mTransactionId = null;
								ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
								postParameters.add(new BasicNameValuePair(
										"action", "prepay"));
								postParameters.add(new BasicNameValuePair(
										"platform", mPayType));

								// Sends the prepay action and the chosen platform for this order
								// id, using the user id and private key read from shared
								// preferences.
								rest.put(
										"UserOrder",
										myOrderModel.getId() + "",
										null,
										postParameters);

								JSONObject mRawResult = rest
										.getResponseJSONObject();
								if (mRawResult != null) {
									try {
										// Only a Success value equal to the string "1" counts. The
										// id is then read from CallInfo.transaction_id; a missing
										// key there throws JSONException, which is printed and
										// leaves the id null.
										if (mRawResult.has("Success")
												&& mRawResult.getString(
														"Success").equals("1")) {
											mTransactionId = mRawResult.getJSONObject(
													"CallInfo").getString(
													"transaction_id");

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
								// This message is sent on every path, success or not, so the
								// loading dialog and the payment dialog are always dismissed.
								handler.sendEmptyMessage(1);
							}
						}).start();

					}
				});

				break;
			default:
				break;
			}
		}

		/**
		 * @describe:给支付方式radio按钮设置状态
		 */
		final void setRadioPayChecked(RadioButton radioButton) {
			// Both radios are unchecked before the given one is checked, so exactly one stays
			// checked.
			mPay_WX.setChecked(false);
			mPay_ZFB.setChecked(false);
			radioButton.setChecked(true);
		}

	}

}
