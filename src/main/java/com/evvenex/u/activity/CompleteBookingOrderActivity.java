/*
 * Shows a booking order for confirmation, lets the user set the delivery address, a voucher and a
 * payment type, then submits the order and, for balance payment, pays it. Each resume reads the
 * delivery fields from shared preferences and fetches the order detail again on a worker thread. A
 * main-thread Handler parses the reply into the product list, price, balance, payment types and
 * vouchers. The parse order matters, because the balance cap and the voucher filter both compare
 * against custPrice, which the price step sets first. Confirming maps the chosen payment type to a
 * method code and posts the order; on success the screen either finishes or goes on to a
 * balance-payment request.
 */
package com.evvenex.u.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.OrderProductAdapter;
import com.evvenex.u.adapter.PaymentTypeAdapter;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.model.PayType;
import com.evvenex.u.model.RedPackageModel;
import com.evvenex.u.request.OrderSubmitRequest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.CashBackManager;
import com.evvenex.u.util.Constant;
import com.evvenex.u.util.HttpUtils;
import com.evvenex.u.util.ListViewHeightUtil;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.LoadingDialog2;
import com.evvenex.u.util.ShareUtils;
import com.evvenex.u.util.ToastUtil;
import com.evvenex.u.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善预约信息界面
 */

public class CompleteBookingOrderActivity extends BeanActivity implements View.OnClickListener {

	Context context;
	BaseSharedPreferences prefs;
	OrderSubmitRequest orderRequest;
	LoadingDialog2 loadingDialog;
	int userType;
	RelativeLayout backgroundLayout;
	TextView editAddressText;
	LinearLayout chooseAddressLayout;
	TextView contactsText;
	TextView telText;
	TextView addressText;
	private TextView voucherText;
	private ListView productListView;
	private OrderProductAdapter productAdapter;
	private List<OrderModel> products;
	private ListView paymentListView;
	private PaymentTypeAdapter paymentAdapter;
	List<PayType> paymentTypes;
	private ArrayList<RedPackageModel> redPackages;
	private TextView featureText;
	private EditTextWithDel remarkText;
	private LinearLayout voucherLayout;
	private TextView voucherNumText;
	private TextView cusPriceText;
	/**
	 * Price taken from the last orderDetails entry. It stays 0 until a detail reply is parsed; the
	 * balance cap, the voucher filter, the discounted label and the balance payment all read it.
	 */
	private float custPrice = 0f;
	String deliveryName = "";
	String deliveryTel = "";
	String deliveryAddress = "";
	String remark = "";
	/**
	 * Payment type last reported by the payment list callback. It is 2 until the user picks one,
	 * and the confirm step maps 2 to wxapp.
	 */
	int payTypeCode = 2;
	/**
	 * Holds the raw type from the callback until confirm overwrites it, for payTypeCode 1 to 4,
	 * with 1, 3, 3 or 2. The submit handler reads it to choose the next step.
	 */
	int selectedPayType = 2;
	// 货到付款：daofu ；微信支付：wxapp ； 余额支付：Remaining
	String payMethodCode = "Remaining";
	String pendingText = "";
	/**
	 * Voucher id returned by the voucher screen and sent with the order submission; it is empty
	 * until one is chosen.
	 */
	String voucherId = "";
	/**
	 * presell_discount from the last orderDetails entry, passed unchanged to the submit request.
	 */
	String presellDiscount = "";
	/**
	 * True when preferences hold a non-empty address id; it decides whether the edit prompt or the
	 * filled address block is shown.
	 */
	boolean hasAddress = false;
	/**
	 * Used as the request code when opening the voucher screen. That screen finishes with result
	 * code 1, which onActivityResult matches against this value.
	 */
	public final static int REQUEST_VOUCHER_LIST = 1;
	/**
	 * Row the user last picked on the voucher screen, sent back to it so the choice is marked
	 * again; -1 means none.
	 */
	private int checkedVoucherIndex = -1;
	/**
	 * Discount of the chosen voucher as text. When it is non-empty, showVouchers shows it and
	 * subtracts it from the displayed price.
	 */
	private String voucherDiscount = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed on entry, even though the screen has a remark field.
		this.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.activity_complete_bookingorder);
		context = this;
		prefs = new BaseSharedPreferences(context);
		// Built once from the stored user id and token; every request on this screen takes its
		// parameters from it.
		orderRequest = new OrderSubmitRequest(prefs.getUserId() + "", prefs.getToken());
		userType = prefs.getUserType();
		loadingDialog = new LoadingDialog2(context, false, false);
		initViews();
		// The lists created here and in the next two calls are the objects the adapters hold. The
		// show methods clear and refill them in place, so notifyDataSetChanged sees the new rows.
		initRedPackages();
		initProductList();
		initPaymentList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so an address chosen or added in MyAddressActivity
		// appears here. The detail reload also applies any voucher set by onActivityResult, which
		// Android calls before onResume.
		hasAddress = !"".equals(prefs.getAddressId());
		editAddressText.setVisibility(hasAddress ? View.GONE : View.VISIBLE);
		chooseAddressLayout.setVisibility(hasAddress ? View.VISIBLE : View.GONE);
		contactsText.setText(prefs.getDeliveryName());
		telText.setText(prefs.getDeliveryTel());
		addressText.setText(prefs.getDeliveryAddress());
		loadOrderDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only stores the picked voucher; the display is refreshed by loadOrderDetail in the
		// following onResume.
		if (resultCode == REQUEST_VOUCHER_LIST) {
			checkedVoucherIndex = data.getIntExtra("checkedIndex", -1);
			voucherId = data.getStringExtra("id");
			voucherDiscount = data.getStringExtra("discount");
		}
	}

	private void initViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		editAddressText = (TextView) findViewById(R.id.edit_address_text);
		chooseAddressLayout = (LinearLayout) findViewById(R.id.chose_address_layout);
		contactsText = (TextView) findViewById(R.id.contacts_text);
		telText = (TextView) findViewById(R.id.tel_text);
		addressText = (TextView) findViewById(R.id.address_text);

		remarkText = (EditTextWithDel) findViewById(R.id.remark_text);

		voucherLayout = (LinearLayout) findViewById(R.id.voucher_layout);
		voucherNumText = (TextView) findViewById(R.id.voucher_num_text);
		voucherText = (TextView) findViewById(R.id.voucher_text);
		featureText = (TextView) findViewById(R.id.feature_text);

		cusPriceText = (TextView) findViewById(R.id.cusprice_text);

		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.my_address_layout).setOnClickListener(this);
		findViewById(R.id.voucherlist_layout).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
	}

	private void initProductList() {
		productListView = (ListView) findViewById(R.id.product_listview);
		products = new ArrayList<OrderModel>();
		productAdapter = new OrderProductAdapter(context, products);
		productListView.setAdapter(productAdapter);
	}

	private void initPaymentList() {
		paymentListView = (ListView) findViewById(R.id.payment_listview);
		paymentTypes = new ArrayList<PayType>();
		// The adapter reports the tapped type and both fields receive it; the confirm step later
		// remaps selectedPayType.
		paymentAdapter = new PaymentTypeAdapter(context, paymentTypes, new PayTypeSelectedCallback() {

			@Override
			public void callback(int type) {
				payTypeCode = type;
				selectedPayType = type;
			}
		});
		paymentListView.setAdapter(paymentAdapter);
	}

	private void initRedPackages() {
		redPackages = new ArrayList<RedPackageModel>();
	}

	final void loadOrderDetail() {
		// Hides the content and shows a spinner while the request runs; the handler undoes both
		// whether parsing worked or not.
		final LoadingDialog progressDialog = new LoadingDialog(context, false);
		progressDialog.show();
		backgroundLayout.setVisibility(View.GONE);
		// Created on the main thread, so its messages are handled there; the worker thread only
		// does the network post.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					try {
						// A null reply skips parsing but still dismisses the spinner.
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							parseOrderDetail(jobj);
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
				JSONObject jobjResult = HttpUtils.post(Constant.M_ORDER_DETAIL,
						orderRequest.getOrderDetailParams());
				Message msg = handler.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Reads CallInfo in a fixed order: product, price, balance, payment methods, vouchers. A
	 * missing key throws JSONException and skips every later section. A non-numeric number field
	 * throws NumberFormatException, which escapes to the handler's catch. Returns 1 only when
	 * Success is "1".
	 */
	private int parseOrderDetail(JSONObject jobj) {
		int nResult = 0;
		if (jobj != null) {
			try {
				if (jobj.has("Success")) {
					String result = jobj.getString("Success");
					if (result.equals("1")) {
						nResult = 1;
						JSONObject callInfoObj = new JSONObject(jobj.getString("CallInfo"));
						JSONObject jobjitem = new JSONObject(callInfoObj.getString("productDetails"));
						showProduct(jobjitem);
						JSONArray orderDetailsArray = new JSONArray(callInfoObj.getString("orderDetails").toString());
						// Must run before showBalance and showVouchers, which both compare against
						// custPrice.
						showCustPrice(orderDetailsArray);
						JSONArray shopDetailsArray = new JSONArray(callInfoObj.getString("shopDetails").toString());
						JSONObject userInfoObject = new JSONObject(callInfoObj.getString("userInfo"));
						showBalance(userInfoObject);
						JSONObject deliveryObj = new JSONObject(callInfoObj.getString("deliverys"));
						JSONObject payObj = new JSONObject(deliveryObj.getString("payMethod"));
						showPayMethods(payObj);
						JSONArray redPackageArray = new JSONArray(deliveryObj.getString("voucherList"));
						showVouchers(redPackageArray);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return nResult;
	}

	private void showProduct(JSONObject jobj) {
		// Only one product row is ever shown: the list is cleared and receives the single
		// productDetails entry.
		products.clear();
		OrderModel tempOrder = new OrderModel();
		try {
			tempOrder.setItemImgurl(jobj.getString("imgurl"));
			tempOrder.setItemSkuname(jobj.getString("skuname"));
			tempOrder.setItemAvgweight(jobj.getString("spec"));
			tempOrder.setItemTotal(jobj.getString("price"));
			tempOrder.setItemOrdercount(jobj.getString("orderCount"));
			tempOrder.setCashBack(jobj.getString("cashBack"));
			products.add(tempOrder);
			featureText.setText(jobj.getString("feature"));
			// 返现金额
			CashBackManager.getInstance().setCashBack(jobj.getString("cashBack"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		productAdapter.notifyDataSetChanged();
		ListViewHeightUtil.setListViewHeight(productListView);
	}

	private void showPayMethods(JSONObject jobj) {
		paymentTypes.clear();
		// Each key of payMethod holds one method object. An entry with a missing field is skipped
		// by the inner catch, and the other entries still show.
		Iterator<String> iterator = jobj.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			try {
				JSONObject payTypeObj = new JSONObject(jobj.getString(key));
				PayType payTypeModel = new PayType();
				// value and checked must be integer strings. Otherwise NumberFormatException
				// leaves this loop and the rest of parseOrderDetail.
				payTypeModel.setValue(Integer.valueOf(payTypeObj
						.getString("value")));
				payTypeModel.setTitle(payTypeObj.getString("title"));
				payTypeModel.setChecked(Integer.valueOf(payTypeObj
						.getString("checked")));
				payTypeModel.setImg(payTypeObj.getString("img"));
				payTypeModel.setMsg(payTypeObj.getString("msg"));
				payTypeModel.setCheckImgStatus(payTypeObj
						.getString("checkImgStatus"));
				payTypeModel.setBalance(payTypeObj.getString("balance"));
				paymentTypes.add(payTypeModel);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		paymentAdapter.notifyDataSetChanged();
		ListViewHeightUtil.setListViewHeight(paymentListView);
	}

	private void showCustPrice(JSONArray array) {
		try {
			// Each entry overwrites custPrice and presellDiscount, so with several entries the
			// last one wins. For example, prices 20 and 35 leave custPrice at 35 and the label
			// reading "35.0".
			for (int i = 0; i < array.length(); i++) {
				JSONObject temp = array.getJSONObject(i);
				custPrice = Float.valueOf(temp.getString("custprice"));
				cusPriceText.setText(custPrice + "");
				presellDiscount = temp.getString("presell_discount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showBalance(JSONObject jobj) {
		try {
			float balance = Float.valueOf(jobj.getString("balance"));
			// A balance smaller than the order price is passed as 0. For example, with custPrice
			// 50, a balance of 30 becomes 0 while a balance of 80 stays 80.
			balance = balance < custPrice ? 0 : balance;
			paymentAdapter.setBalance(balance);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showVouchers(JSONArray array) {
		redPackages.clear();
		// An empty array hides both voucher views; otherwise the qualifying count or the chosen
		// discount is shown.
		if ("[]".equals(array.toString())) {
			voucherText.setVisibility(View.GONE);
			voucherLayout.setVisibility(View.GONE);
		} else {
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject temp = array.getJSONObject(i);
					RedPackageModel redPackage = new RedPackageModel();
					redPackage.setId(Integer.valueOf(temp.getString("id")));
					redPackage.setUserId(Integer.valueOf(temp
							.getString("userid")));
					redPackage.setType(Integer.valueOf(temp.getString("type")));
					redPackage.setStatus(Integer.valueOf(temp
							.getString("status")));
					redPackage.setTitle(temp.getString("title"));
					redPackage.setLimit(Integer.valueOf(temp.getString("limit")));
					redPackage.setDiscount(Integer.valueOf(temp
							.getString("discount")));
					redPackage.setStart(temp.getString("start"));
					redPackage.setExpired(temp.getString("expired"));

					// A voucher is offered only if its limit does not exceed the price. For
					// example, with custPrice 88 a limit of 100 is dropped and a limit of 50 is
					// kept. This filtered count also gates the voucher screen in onClick.
					if (Float.valueOf(redPackage.getLimit()) <= custPrice) {
						redPackages.add(redPackage);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// With a chosen voucher the label shows the reduced price; for example, custPrice 88
			// with discount 10 shows "78.0". custPrice itself is left unchanged.
			if (!"".equals(voucherDiscount)) {
				voucherLayout.setVisibility(View.VISIBLE);
				voucherNumText.setText(voucherDiscount);
				voucherText.setText(voucherDiscount + "元");
				cusPriceText.setText((custPrice - Float.valueOf(voucherDiscount)) + "");
			} else {
				voucherLayout.setVisibility(View.GONE);
				// Without a chosen voucher the label shows how many vouchers passed the price
				// filter.
				voucherText.setText(redPackages.size() + "个");
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.my_address_layout:
			startActivity(new Intent(context, MyAddressActivity.class));
			break;
		case R.id.voucherlist_layout:
			// Opens the picker only if at least one voucher passed the price filter. The extras
			// tell that screen to act as a picker and which row to mark.
			if (redPackages.size() > 0) {
				// 跳转到代金卷选择
				Intent intent = new Intent(context, MyRedPackageActivity.class);
				intent.putExtra("Checked", true);
				intent.putExtra("index", checkedVoucherIndex);
				startActivityForResult(intent, REQUEST_VOUCHER_LIST);
			} else {
				ToastUtil.show(context, "您当前没有可用代金卷！");
			}
			break;
		case R.id.confirm_btn:
			// Delivery details come from preferences, not from the on-screen text, and all three
			// must be non-empty.
			deliveryName = prefs.getDeliveryName();
			deliveryTel = prefs.getDeliveryTel();
			deliveryAddress = prefs.getDeliveryAddress();
			remark = remarkText.getText().toString().trim();
			if ("".equals(deliveryName) || "".equals(deliveryTel)
					|| "".equals(deliveryAddress)) {
				ToastUtil.show(context, "请确认收货信息！！！");
				return;
			}

			// Maps the list type to the server method code and to the post-submit action. Type 1
			// is cash on delivery and ends after submit; types 2 and 3 both yield action 3; type 4
			// is balance payment, action 2. For example, picking type 4 sends "Remaining" and then
			// calls payByBalance.
			if (payTypeCode == 1) {
				payMethodCode = "daofu";
				selectedPayType = 1;
			} else if (payTypeCode == 2) {
				payMethodCode = "wxapp";
				selectedPayType = 3;
			} else if (payTypeCode == 3) {
				payMethodCode = "taobao";
				selectedPayType = 3;
			} else if (payTypeCode == 4) {
				payMethodCode = "Remaining";
				selectedPayType = 2;
			}

			// Blocks only WeChat payment when the WeChat client is missing.
			if (!ShareUtils.isWeChatInstalled(context) && "wxapp".equals(payMethodCode)) {
				ToastUtil.show(context, "您未安装微信客户端");
				return;
			}

			submitOrder();
			break;
		}
	}

	private void submitOrder() {
		loadingDialog.setMessage("正在更新订单...");
		loadingDialog.show();
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 0 stands for a failed or unreadable reply, 1 for success, and -1 for the
				// server's "-1" answer.
				int nResult = 0;
				if (msg != null) {
					try {
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							if (jobj.has("Success")) {
								String result = jobj.getString("Success");
								if (result.equals("1")) {
									nResult = 1;
								} else if (result.equals("-1")) {
									nResult = -1;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				loadingDialog.dismiss();
				if (nResult == 1) {
					// Action 2 goes on to charge the balance; action 1 finishes with a success
					// message.
					if (selectedPayType == 2) {
						payByBalance(Float.valueOf(custPrice + ""));
					} else if (selectedPayType == 1) {
						ToastUtil.show(context, "预约成功！");
						finish();
					}
				}else if(nResult == -1){
					ToastUtil.show(context, "订单信息已更新，请刷新！");
					finish();
				} else {
					ToastUtil.show(context, "订单更新失败，请稍后重试！");
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// presellDiscount comes from the last detail parse and voucherId from the last
				// voucher pick.
				JSONObject jobjResult = HttpUtils.post(Constant.M_DELIVEYINFACEWRX,
						orderRequest.getSubmitParams(deliveryName, deliveryAddress, deliveryTel, "1", remark,
								payMethodCode, "", "1", "", presellDiscount, voucherId));
				Message msg = handler.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}

	/**
	 * Charges the user's balance for the given amount, which submitOrder passes as custPrice, with
	 * the same delivery fields. On success it shows a dialog, then after three seconds opens
	 * MessageViewActivity2 with parentId "5" and calls finishAllActivitys. A reply without Success
	 * "1" reports low balance, and a null reply reports a network error.
	 */
	private void payByBalance(final float balance) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					try {
						if (null != msg.obj) {
							JSONObject jobj = new JSONObject(msg.obj.toString());
							// The inner check repeats this condition, so the else branch covers
							// any non-success reply.
							if (jobj.has("Success") && jobj.getString("Success").equals("1")) {
								String result = jobj.getString("Success");
								if (result.equals("1")) {
									loadingDialog.setMessage("正在跳转...");
									loadingDialog.show();

									// 延时后跳转到消息页面
									Handler h = new Handler() {
										@Override
										public void handleMessage(Message msg) {
											super.handleMessage(msg);
											loadingDialog.dismiss();
											startActivity(new Intent(
													CompleteBookingOrderActivity.this,
													MessageViewActivity2.class)
													.putExtra("parentId", "5"));
											finishAllActivitys();
										}
									};
									h.sendEmptyMessageDelayed(0, 3000);
								}
							} else {
								ToastUtil.show(context, "余额不足，请选择其他支付方式！");
							}
						} else {
							ToastUtil.show(context, "网络连接错误，支付失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject jobjResult = HttpUtils.post(Constant.M_CB_USERBALANCEPAY,
						orderRequest.getBalancePayParams(deliveryName, deliveryAddress, deliveryTel, "1", remark, "1", "", balance));
				Message msg = handler.obtainMessage(0, jobjResult);
				msg.sendToTarget();
			}
		}).start();
	}
}
