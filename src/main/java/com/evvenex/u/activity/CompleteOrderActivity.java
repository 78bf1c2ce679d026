/*
 * Runs the checkout screen for an order already stored on the server. It shows the cart order's
 * prices and gift, then lets the user pick a voucher, a pickup day and a payment channel. Confirm
 * starts mRunnable on a worker thread in two stages chosen by mPayFlag. "update" PUTs the order
 * details and posts COMPLETE_CODE to mHandler. On success the handler clears the cart, sets the
 * flag to "prepay" and starts a second thread, which fetches a transaction id and posts
 * PREPAY_CODE, where the WeChat or Alipay helper is started. A separate thread loads vouchers, and
 * a popup changes the pickup day.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.CompleteOrderGridViewAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.RedPackageModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.GetSimpleDateUtil;
import com.evvenex.u.util.ProgressDialog;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.widget.MyGridView;
import com.evvenex.u.wx.PayWX;
import com.evvenex.u.zfb.PayZFB;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善信息订单的界面
 */

public class CompleteOrderActivity extends Activity implements
		View.OnClickListener {

	/**
	 * Vouchers the user may apply; the same instance is handed to the grid adapter, so it is only
	 * ever appended to on the main thread, never replaced.
	 */
	private ArrayList<RedPackageModel> mRedPackageArrayList;
	private CompleteOrderGridViewAdapter mCompleteOrderGridViewAdapter;

	private ImageView mBackImageView;// 返回上个页面
	private RadioButton mZFBRadioButton;// 支付宝
	private RadioButton mWXRadioButton;// 微信
	private RelativeLayout mRedpackageLayout;// 红包
	private MyGridView mRedpackageGridView;// 红包
	private TextView mRedpackageNumText;// 当前可用红包
	private RelativeLayout mNewUser;

	private TextView mPriceTotalTextView;// 原价
	private TextView mReductionPriceTextView;// 折扣优惠
	private TextView mTotalTextView;// 订单总价
	private EditText mEditText;// 备注
	private Button mConfirmButton;// 确认支付

	private ImageView mTimeImg;
	private TextView mPickupDayText;// 选择时间

	private RelativeLayout mTimerBgRelativeLayout;
	private LinearLayout mTimerLinearLayout;
	private PopupWindow mPopupWindow;
	private ImageView mClosePop;
	private RelativeLayout mBeforeLayout, mAfterLayout;
	private RadioButton mTomorrowRadioBtn, mTomorrowRadioBtn2,
			mTomorrowAfterRadioBtn;

	private TextView mSiteNameTextView;// 菜站的名称
	private TextView mSiteAddressTextView;// 提货地址

	private EditText mContactEdit;// 联系人
	private EditText mPhoneNumberEdit;// 电话号码

	private TextView mGivingTextView;// 赠送

	/**
	 * Static, so its value outlives any single screen instance; sent as the delivery field of the
	 * update request.
	 */
	private static String DeliveryNum = "1";
	/**
	 * Sent as the payment field; both payment buttons set "2", so the chosen channel travels only
	 * in mPayType.
	 */
	private static String PaymentNum = "2";
	
	/**
	 * Id of the voucher last tapped in the grid; it stays 0 when none is picked, and that 0 is
	 * then sent as voucherId.
	 */
	private int voucherId; // 每个订单开始时未选红包
	/**
	 * Order id from shared preferences, used as the resource id of both PUT calls on UserOrder.
	 */
	private int mOrderId;

	private Rest mRest;
	private String mContactStr;
	private String mPickUpTimes;
	/**
	 * Toggle for the voucher grid: true means the next tap on the voucher row opens it.
	 */
	private boolean flag = true;
	/**
	 * Written by the worker thread in the "update" stage and read by mHandler when COMPLETE_CODE
	 * arrives.
	 */
	private boolean mUpdateSuccess = false;

	/**
	 * Static handle on the current instance, assigned in onCreate.
	 */
	public static CompleteOrderActivity FinishActivity;
	private ProgressDialog mDialog;

	/**
	 * Non-null while a request thread may be running; confirm only starts a thread when it is
	 * null, and each handler case clears it so a later tap can submit again.
	 */
	private Thread mThread;
	private static final int COMPLETE_CODE = 2;
	private static final int PREPAY_CODE = 5;

	/**
	 * Platform sent with prepay and used by the handler to pick the payment helper; "wxapp"
	 * matches the WeChat button checked in onCreate.
	 */
	private String mPayType = "wxapp";
	/**
	 * Chooses the branch mRunnable runs; any other value, including null, makes the thread do
	 * nothing and post no message.
	 */
	private String mPayFlag = null;
	/**
	 * Filled from CallInfo.transaction_id by the prepay stage; an empty string marks a failed
	 * prepay.
	 */
	public static String mTransactionId = "";

	// 开启线程请求网络
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			
			// Update stage: sends contact, phone, site name as address, remark, delivery, payment,
			// appointment and voucher, then reports through COMPLETE_CODE.
			if ("update".equals(mPayFlag)) {
				// ------------------------------------更新订单--------------
				mUpdateSuccess = false;
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("action", "update"));
				postParameters
						.add(new BasicNameValuePair("distributerId", ""));
				postParameters.add(new BasicNameValuePair("contact",
						mContactStr));
				postParameters.add(new BasicNameValuePair("mobile",
						mPhoneNumberEdit.getText().toString()));
				postParameters.add(new BasicNameValuePair("address",
						mSiteNameTextView.getText().toString().trim()));
				postParameters.add(new BasicNameValuePair("remark", mEditText
						.getText().toString()));
				postParameters
						.add(new BasicNameValuePair("delivery", DeliveryNum));
				postParameters
						.add(new BasicNameValuePair("payment", PaymentNum));
				// The appointment is the pickup date string chosen in onClick with a fixed "
				// 09:00:00" time appended.
				postParameters.add(new BasicNameValuePair("appointment",
						mPickUpTimes + " 09:00:00"));
				postParameters.add(new BasicNameValuePair("voucherId",voucherId+""));

				mRest.put("UserOrder", mOrderId + "", null, postParameters);
				JSONObject completeOrderResult = mRest.getResponseJSONObject();
				// Success only when the response exists and its Success field is the string "1"; a
				// null response, another value or a JSON error leaves mUpdateSuccess false.
				if (completeOrderResult != null) {
					try {
						if (completeOrderResult.has("Success")
								&& completeOrderResult.getString("Success")
										.equals("1")) {
							mUpdateSuccess = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted on every outcome so the handler can close the dialog or chain the next
				// stage and clear mThread.
				mHandler.sendEmptyMessage(COMPLETE_CODE);
			} else if ("prepay".equals(mPayFlag)) {
				// ---------------------获取提交订单支付后的订单---------------------
				mTransactionId = "";
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("action", "prepay"));
				postParameters
						.add(new BasicNameValuePair("platform", mPayType));
				mRest.put("UserOrder", mOrderId + "", null, postParameters);

				JSONObject prePayResult = mRest.getResponseJSONObject();
				if (prePayResult != null) {
					try {
						if (prePayResult.has("Success")
								&& prePayResult.getString("Success").equals(
										"1")) {
							mTransactionId = prePayResult.getJSONObject(
									"CallInfo").getString("transaction_id");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Always posted, so the progress dialog shown on confirm is dismissed whether or
				// not an id came back.
				mHandler.sendEmptyMessage(PREPAY_CODE);
			}
		}
	};

	// 受UI线程改变组件的异步任务
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, where the handler was created, so it may touch views.
			switch (msg.what) {
			case PREPAY_CODE:
				mThread = null;
				PayWX mPayWX;
				PayZFB mPayZFB;
				float price;
				mDialog.dismissDialog();
				
				if ("".equals(mTransactionId) || mTransactionId == null) {
					ToastUtils.showToast(
							CompleteOrderActivity.this, "调prepay接口失败。");
				} else {
					if ("wxapp".equals(mPayType)) {
						// The amount comes from the displayed total, which must parse as a float
						// or Float.valueOf throws; "12.5" gives 12.5 and is passed on as "12.5",
						// while "12" is passed on as "12.0".
						price = Float.valueOf(mTotalTextView
								.getText().toString());
						mPayWX = new PayWX(
								CompleteOrderActivity.this,
								price + "", mTransactionId);
						mPayWX.getPayWX();
					} else {
						price = Float.valueOf(mTotalTextView
								.getText().toString());
						mPayZFB = new PayZFB(
								CompleteOrderActivity.this,
								"人人菜场订单", "测试商品", price + "",
								mTransactionId);
						mPayZFB.getPayZFB();
					}
				}
				break;
			// The dialog stays up on success because the prepay stage follows; only the failure
			// path dismisses it here.
			case COMPLETE_CODE:
				mThread = null;
				if (mUpdateSuccess) {
					// The cart is emptied once the order update succeeds, before payment has been
					// attempted.
					BaseShopCart.getInstance().clear();
					ToastUtils.showToast(CompleteOrderActivity.this, "更新订单成功!!!");
					mPayFlag = "prepay";
					mThread = new Thread(mRunnable);
					mThread.start();
				} else {
					mDialog.dismissDialog();
					ToastUtils.showToast(CompleteOrderActivity.this, "更新订单失败!");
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
		// initView must run before the next calls, since they use the views and mRest it sets up.
		setContentView(R.layout.activity_complete_the_order);

		FinishActivity = this;
		mDialog = new ProgressDialog(CompleteOrderActivity.this, false, false);

		initView();// 初始化控件
		setRadioPayChecked(mWXRadioButton);// 将微信支付设成默认选择
		showOrderPrice();
		setRedPackAge();
	}

	// 红包
	private void setRedPackAge() {

		// ----------------------获取可用红包-----------------------
		BaseSharedPreferences mSharedPreferences = new BaseSharedPreferences(this);
		// A Rest of its own, so the voucher request does not share response state with mRest,
		// which the submit thread reads.
		final Rest rest = new Rest(mSharedPreferences.getUserId() + "",
				mSharedPreferences.getUserPrivateKey()); // 不与提交订单共用一个连接
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// Runs on the main thread; an empty result still updates the count, showing "0个".
				mRedPackageArrayList.addAll((ArrayList<RedPackageModel>) msg.obj);
				mRedpackageNumText.setText(mRedPackageArrayList
						.size() + "个");
				if (mRedPackageArrayList.size() > 0) {
					mCompleteOrderGridViewAdapter.notifyDataSetChanged();
				}
			}

		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Built on the worker and handed over whole, so the adapter's list is only touched
				// on the main thread.
				ArrayList<RedPackageModel> list = new ArrayList<RedPackageModel>(); // 在主线程中交给列表
				rest.get("UserVoucherList", null, null);
				JSONObject result = rest.getResponseJSONObject();
				if (result != null) {
					try {
						if (result.has("Success")
								&& result.getString("Success").equals("1")) {
							// CallInfo is read as a string and parsed as a JSON array of voucher
							// objects.
							JSONArray jsonArray = new JSONArray(result
									.getString("CallInfo").toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject js = jsonArray.getJSONObject(i);
								RedPackageModel mRedPackageModel = new RedPackageModel();
								// Numeric fields arrive as strings; a non-numeric one throws
								// NumberFormatException, which ends the loop but keeps the
								// vouchers already added.
								mRedPackageModel
										.setId(Integer.valueOf(js
												.getString("id")));
								mRedPackageModel.setUserId(Integer.valueOf(js
										.getString("userid")));
								mRedPackageModel.setType(Integer.valueOf(js
										.getString("type")));
								mRedPackageModel.setStatus(Integer.valueOf(js
										.getString("status")));
								mRedPackageModel.setTitle(js
										.getString("title"));
								mRedPackageModel.setLimit(Integer.valueOf(js
										.getString("limit")));
								mRedPackageModel.setDiscount(Integer.valueOf(js
										.getString("discount")));
								mRedPackageModel.setStart(js.getString("start"));
								mRedPackageModel.setExpired(js
										.getString("expired"));
								// Keeps only vouchers whose limit is at most the cart total; with
								// a total of 49, a voucher with limit 50 is dropped and one with
								// limit 49 is kept.
								if (mRedPackageModel.getLimit() <= BaseShopCart.getInstance().getTotal()) {
									list.add(mRedPackageModel);
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted even when the request fails, handing over an empty or partial list.
				handler.obtainMessage(1, list).sendToTarget();
			}
		}).start();
		
		// Created after the thread starts, but the handler can only run once this main-thread task
		// ends, so the list and adapter exist by then.
		mRedPackageArrayList = new ArrayList<RedPackageModel>();
		mCompleteOrderGridViewAdapter = new CompleteOrderGridViewAdapter(
				CompleteOrderActivity.this, mRedPackageArrayList);
		mRedpackageGridView.setAdapter(mCompleteOrderGridViewAdapter);
		mRedpackageGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Walks the grid's children: the tapped one records its voucher id and is
				// highlighted, and every other child is painted white.
				for (int i = 0; i < parent.getCount(); i++) {
					View v = parent.getChildAt(i);
					if (position == i) {
						voucherId = mRedPackageArrayList.get(position).getId();
						view.setBackgroundColor(getResources().getColor(
								R.color.welcome_bg));
					} else {
						v.setBackgroundColor(getResources().getColor(
								R.color.color_white));
					}
				}
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		mBackImageView = (ImageView) findViewById(R.id.back);
		mWXRadioButton = (RadioButton) findViewById(R.id.completeorder_wx);
		mZFBRadioButton = (RadioButton) findViewById(R.id.completeorder_zfb);
		mRedpackageLayout = (RelativeLayout) findViewById(R.id.completeorder_redpackage);
		mRedpackageGridView = (MyGridView) findViewById(R.id.completeorder_redpackageGridView);
		mRedpackageNumText = (TextView) findViewById(R.id.redpackageNum);
		mPriceTotalTextView = (TextView) findViewById(R.id.completeorder_money_total);
		mReductionPriceTextView = (TextView) findViewById(R.id.completeorder_reduction_money);
		mGivingTextView = (TextView) findViewById(R.id.completeorder_giving);
		mNewUser = (RelativeLayout) findViewById(R.id.newUser);
		mTotalTextView = (TextView) findViewById(R.id.completeorder_total);
		mEditText = (EditText) findViewById(R.id.completeorder_edit);
		mConfirmButton = (Button) findViewById(R.id.completeorder_confirm);

		mTimeImg = (ImageView) findViewById(R.id.time_right);
		mPickupDayText = (TextView) findViewById(R.id.pickup_day);

		mContactEdit = (EditText) findViewById(R.id.contact);
		mPhoneNumberEdit = (EditText) findViewById(R.id.phonenumber);

		mSiteNameTextView = (TextView) findViewById(R.id.sitename);
		mSiteAddressTextView = (TextView) findViewById(R.id.siteaddress);

		// 设置监听事件
		mBackImageView.setOnClickListener(this);
		mConfirmButton.setOnClickListener(this);
		mWXRadioButton.setOnClickListener(this);
		mZFBRadioButton.setOnClickListener(this);
		mRedpackageLayout.setOnClickListener(this);
		mTimeImg.setOnClickListener(this);

		BaseSharedPreferences mSharedPreferences = new BaseSharedPreferences(
				CompleteOrderActivity.this);

		mRest = new Rest(mSharedPreferences.getUserId() + "",
				mSharedPreferences.getUserPrivateKey());
		// Phone and pickup site are prefilled from shared preferences; the site name is what the
		// update request sends as address.
		mPhoneNumberEdit.setText(mSharedPreferences.getUserPhoneNumber());
		mSiteNameTextView.setText(mSharedPreferences.getDistributerName());
		mSiteAddressTextView.setText(mSharedPreferences
				.getDistributerAddress());

		// Default pickup day depends on the current hour: "14" gives 明日取货 (tomorrow), and "15" or
		// later gives 后日取货 (the day after).
		if (Integer.valueOf(GetSimpleDateUtil.getNowTime("hour")) < 15) {
			mPickupDayText.setText("明日取货");
		} else {
			mPickupDayText.setText("后日取货");
		}
		mOrderId = mSharedPreferences.getOrderSharePreference();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.time_right:
			initPopuWindow();
			break;
		case R.id.completeorder_wx:
			setRadioPayChecked(mWXRadioButton);
			// Both channels send the same payment code; only mPayType differs.
			PaymentNum = "2";
			mPayType = "wxapp";
			break;
		case R.id.completeorder_zfb:
			setRadioPayChecked(mZFBRadioButton);
			PaymentNum = "2";
			mPayType = "taobao";
			break;
		case R.id.completeorder_redpackage:
			// flag turns false even when no voucher exists, so the tap after the "no voucher"
			// toast only hides the grid.
			if (flag) {
				if (mRedPackageArrayList.size() > 0) {
					mRedpackageGridView.setVisibility(View.VISIBLE);
				} else {
					ToastUtils.showToast(
							CompleteOrderActivity.this, "不好意思，您当前没有可用红包。");
				}
				flag = false;
			} else {
				mRedpackageGridView.setVisibility(View.GONE);
				flag = true;
			}
			break;
		case R.id.completeorder_confirm:

			// Validation order: contact must be non-blank, then the pickup date is resolved, then
			// the phone is checked with UserLoginActivity.isMobile.
			mContactStr = mContactEdit.getText().toString().trim();
			if ("".equals(mContactStr)) {
				ToastUtils.showToast(
						CompleteOrderActivity.this, "请确定联系人！");
				return;
			}
			if ("明日取货".equals(mPickupDayText.getText()
					.toString())) {
				// The date is picked by comparing the label text, so these strings must match
				// those set in initView and the popup.
				mPickUpTimes = GetSimpleDateUtil.getTomorrowDate();
			} else {
				mPickUpTimes = GetSimpleDateUtil.getTheDayDate();

			}
			if (UserLoginActivity.isMobile(mPhoneNumberEdit.getText()
					.toString()) == false) {

				ToastUtils.showToast(
						CompleteOrderActivity.this, "手机号有误,请重新输入!");
				return;

			} else {
				mPayFlag = "update";
				mDialog.setMessage("提交订单...");
				mDialog.showDialog();
				// Guards against a second submit while a request thread is still pending.
				if (mThread == null) {
					mThread = new Thread(mRunnable);
					mThread.start();
				}
			}

			break;
		default:
			break;
		}

	}

	// 显示订单价格与赠品
	private void showOrderPrice() {

		// Reads the static order model on ShopCartActivity, which must be set before this screen
		// opens; a missing gift shows "无" (none).
		mPriceTotalTextView.setText(ShopCartActivity.mOrderModel
				.getPrice()+"");
		mReductionPriceTextView.setText(ShopCartActivity.mOrderModel
				.getDiscount());
		mTotalTextView.setText(ShopCartActivity.mOrderModel.getCustprice());
		if(ShopCartActivity.mOrderModel.getGift().isEmpty()){
			mGivingTextView.setText("无");
		}else{
			mGivingTextView.setText(ShopCartActivity.mOrderModel
					.getGift());
		}
	}

	/**
	 * 设置支付方式被选中的效果
	 */
	private void setRadioPayChecked(RadioButton radioButton) {
		// Enforces single selection by hand: clear both buttons, then check the chosen one.
		mWXRadioButton.setChecked(false);
		mZFBRadioButton.setChecked(false);
		radioButton.setChecked(true);
	}

	/**
	 * 设置时间被选中的效果
	 * 
	 * @param radioButton
	 *            将被选中的RadioButton
	 */
	private void setRadioTimeChecked(RadioButton radioButton) {
		// Same manual single selection for the three pickup buttons in the popup.
		mTomorrowRadioBtn.setChecked(false);
		mTomorrowRadioBtn2.setChecked(false);
		mTomorrowAfterRadioBtn.setChecked(false);
		radioButton.setChecked(true);
	}

	private void initPopuWindow() {
		// A new popup view is inflated on each open, so the popup fields always point to the popup
		// currently shown.
		View view = LayoutInflater.from(CompleteOrderActivity.this).inflate(
				R.layout.popuwindow_choose_time, null);
		mTimerBgRelativeLayout = (RelativeLayout) view
				.findViewById(R.id.timer_bg);
		mTimerLinearLayout = (LinearLayout) view.findViewById(R.id.timer_liner);

		mBeforeLayout = (RelativeLayout) view.findViewById(R.id.before);
		mAfterLayout = (RelativeLayout) view.findViewById(R.id.after);
		mTomorrowRadioBtn = (RadioButton) view.findViewById(R.id.tomorrow);
		mTomorrowRadioBtn2 = (RadioButton) view.findViewById(R.id.tomorrow2);
		mTomorrowAfterRadioBtn = (RadioButton) view
				.findViewById(R.id.tomorrowafter);
		mClosePop = (ImageView) view.findViewById(R.id.close);

		setOpenAnimation();// 设置打开的动画效果

		mPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// A background drawable is set so that outside touches and the back key can dismiss the
		// popup.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAtLocation(view, Gravity.BOTTOM
				| Gravity.RIGHT, 0, 0);

		mTimerBgRelativeLayout.setOnClickListener(new closePopuWindow());
		mClosePop.setOnClickListener(new closePopuWindow());
		mTomorrowRadioBtn.setOnClickListener(new ChooseTimeOnClickListener());
		mTomorrowRadioBtn2.setOnClickListener(new ChooseTimeOnClickListener());
		mTomorrowAfterRadioBtn
				.setOnClickListener(new ChooseTimeOnClickListener());

		// From 15:00 on only the later options are shown and the label is forced to 后日取货.
		if (Integer.valueOf(GetSimpleDateUtil.getNowTime("hour")) >= 15) {
			mBeforeLayout.setVisibility(View.GONE);
			mAfterLayout.setVisibility(View.VISIBLE);
			mPickupDayText.setText("后日取货");
		} else {
			mBeforeLayout.setVisibility(View.VISIBLE);
			mAfterLayout.setVisibility(View.GONE);
		}

		// Pre-checks the popup button that matches the current label.
		if ("明日取货".equals(mPickupDayText.getText().toString())) {
			setRadioTimeChecked(mTomorrowRadioBtn);
		} else {
			setRadioTimeChecked(mTomorrowAfterRadioBtn);
		}
	}

	/**
	 * 设置弹出框的动画效果
	 */
	private void setOpenAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Slides the panel up from one full height of itself below its place to its final position
		// over 500 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);

		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);
		mTimerLinearLayout.startAnimation(animationSet);
	}

	/**
	 * 设置弹出框消失的动画效果
	 */
	private void setCloseAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		// Reverse slide, from its place down by one full height.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				1.0f);

		translateAnimation.setDuration(500);

		animationSet.addAnimation(translateAnimation);

		mTimerLinearLayout.startAnimation(animationSet);

		// The dimmed background is hidden at once, while the panel is still sliding out.
		mTimerBgRelativeLayout.setVisibility(View.GONE);
		// 开线程，等500毫秒在移除view
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				mPopupWindow.dismiss();

			}

		};
		// Sleeps as long as the 500 ms animation, then dismisses the popup through the main-thread
		// handler, since the worker may not touch views.
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	/**
	 * 关闭取货时间弹出框
	 */
	private class closePopuWindow implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			setCloseAnimation();
		}
	}

	/**
	 * 取货时间选择的监听事件
	 */
	private class ChooseTimeOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tomorrow:
				setRadioTimeChecked(mTomorrowRadioBtn);
				mPickupDayText.setText("明日取货");
				break;
			case R.id.tomorrow2:
				// After 15:00 this button just unchecks itself; it never changes the pickup label.
				if (Integer.valueOf(GetSimpleDateUtil.getNowTime("hour")) >= 15)
					mTomorrowRadioBtn2.setChecked(false);
				break;
			case R.id.tomorrowafter:
				setRadioTimeChecked(mTomorrowAfterRadioBtn);
				mPickupDayText.setText("后日取货");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 点击页面其它地方收起键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch-down, hides the keyboard when the touch lands outside the focused
		// EditText, and the event is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			// Edges are exclusive: a touch exactly on the field's border counts as outside and
			// hides the keyboard; a focused view that is not an EditText never does.
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideSoftInput(IBinder token) {
		// Skips views with no window token, where there is no window to hide input from.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
