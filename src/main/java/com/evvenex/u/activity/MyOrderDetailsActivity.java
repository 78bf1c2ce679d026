/*
 * Shows one order's details in a two-page ViewPager: a status timeline page with pay, cancel and
 * call actions, and an information page with the goods list plus delivery, payment and price
 * fields. onCreate builds the views and a Rest client from stored credentials, and reads the order
 * id from shared preferences. onResume then fetches the order on a worker thread, fills an
 * OrderModel and posts to a Handler that updates the views on the main thread. The pay and cancel
 * dialogs follow the same pattern: a worker thread calls Rest.put, stores the outcome in a field,
 * and a Handler reads that field once the message arrives.
 */
package com.evvenex.u.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.adapter.OrderDetailsAdapter;
import com.evvenex.u.adapter.OrderStateAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.util.BaseListViewHeigthUtil;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.GetStatesPositionUtil;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.widget.RoundImageView;
import com.evvenex.u.wx.PayWX;
import com.evvenex.u.zfb.PayZFB;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class MyOrderDetailsActivity extends Activity {
	/**
	 * Source of the user id and private key for the Rest client, and of the current order id.
	 */
	private BaseSharedPreferences pres;

	/**
	 * Left margin that centres the cursor image within one half of the screen width; computed in
	 * initImageView.
	 */
	private int offset = 0;// 动画图片偏移量
	/**
	 * Page the cursor currently sits under; onPageSelected animates from this index and then
	 * updates it.
	 */
	private int currIndex = 0;// 当前页卡编号
	private int bmpW;// 动画图片宽度
	private ImageView cursor;// 动画图片

	// Tab选项卡
	private TextView myorderdetails_state, myorderdetails_information,
			mContactMerchantsTextView;
	/**
	 * Two pages are shown; MyOnClickListener passes index 0 or 1 to this pager.
	 */
	private ViewPager viewPager; // 对应的viewPager
	/**
	 * Holds view1 at index 0 and view2 at index 1, the same order the tab listeners and the
	 * page-change listener assume.
	 */
	private List<View> views;// 对应的视图

	// 两个页卡
	private View view1, view2;

	// 打电话
	private String mPhoneNumber = "4000-123-456"; // 商家电话

	// 订单详情
	private ArrayList<OrderModel> mArrayList;
	/**
	 * Timeline adapter over mArrayList, which holds the same OrderModel once per reached state, so
	 * the row count equals the number of timeline entries.
	 */
	private OrderStateAdapter mAdapter;
	private ListView mOrderStateListView;
	private TextView mOrderNumTextView, mCallBtn;
	private LoadingAnim mDialog;
	private Rest mRest;
	/**
	 * Read once in onCreate and used by the detail load and the prepay request; the cancel request
	 * re-reads the preference instead.
	 */
	private int mOrderId;
	private LinearLayout mOrderCodeLayout, mBottomLayout;

	// 底部按钮
	private TextView mPayNowBtn, mCancelOrderBtn;

	private ListView mGoodsListView; // 商品列表
	private TextView mDiscountTxt, mRedPackageTxt,
			mTotalPriceTxt, mOrderPriceTxt; // 金额计算
	private TextView mNameTxt, mShopPhoneNumberTxt, mDeliveryTxt,
			mPaymentTxt, mSiteNameTxt, mSiteAddressTxt, mSvTimeTxt; // 收货信息
	private TextView mInsertTimeTxt2, mOrderCodeTxt, // 订单信息
			mRemarkTxt; //订单备注
	private RoundImageView mIconImg; // 商家图标
	private TextView mShopNameTxt, mOrderNumTxt, mPayPrcieTxt,
			mInsertTimeTxt; // 订单基本信息
	
	/**
	 * One OrderModel per element of the order's itemList JSON array, rebuilt by setOrderDetails.
	 */
	private ArrayList<OrderModel> mOrderDetailsList;
	private OrderDetailsAdapter mDetailsAdapter;
	/**
	 * mTransactionId is written by the prepay worker thread and read by its Handler; null or empty
	 * there means prepay did not succeed.
	 */
	private String mTransactionId, mReasonStr;
	/**
	 * Parsed from the order's price field on the load thread and handed to the payment classes as
	 * a string.
	 */
	private float mPayPrice;

	// 支付方式
	private String mPayType = "wxapp";
	
	//取消订单
	private boolean mCancelOrder = false;

	/** 当前实例，供其他页面关闭本页 */
	public static MyOrderDetailsActivity CloseActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorderdetails);

		// Lets other screens close this one; onDestroy clears it only if it still points at this
		// instance, so a newer instance that overwrote it keeps its own reference.
		CloseActivity = this;
		mDialog = new LoadingAnim(this, false);
		pres = new BaseSharedPreferences(this);

		// The user id is turned into a string; every request on this screen goes through this one
		// client.
		mRest = new Rest(pres.getUserId() + "", pres.getUserPrivateKey());
		mOrderId = pres.getOrderSharePreference();

		// Order matters: initImageView must set offset and bmpW before initViewPager creates
		// MyOnPageChangeListener, whose field initializers read them, and initViewPager must
		// inflate view1 and view2 before initView1TimeLine and initView2 look up children inside
		// them.
		initView();
		initImageView();
		initViewPager();
		initView1TimeLine();
		initView2();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the foreground, so the timeline and buttons are rebuilt from
		// fresh server data each time.
		loadOrderDetails();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (CloseActivity == this) {
			CloseActivity = null;
		}
	}

	/**
	 * 请求数据
	 */
	@SuppressLint("HandlerLeak")
	private void loadOrderDetails() {
		// The loading dialog is shown before the thread starts and dismissed in the Handler's
		// success branch; the failure branch finishes the activity.
		mDialog.showDialog();
		// Shared between the worker thread, which writes it, and the Handler, which reads it only
		// after the worker sends its message. itemList is set after every other field is parsed,
		// so a non-null item list means those fields parsed without an exception.
		final OrderModel orderModel = new OrderModel();
		// Created here on the main thread (onResume), so handleMessage runs on the main thread and
		// may touch views.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				if (orderModel.getItemList() != null) { // 加载成功
					setInitView(orderModel); // 设置控件的值
					setOrderDetails(orderModel.getItemList()); // 设置商品列表的值

					// 订单状态
					int status = orderModel.getStatus();
					int has_deliveried = orderModel.getHas_deliveried();
					int has_paid = orderModel.getHas_paid();
					int has_dispatched = orderModel.getHas_dispatched();

					// 时间线
					mArrayList.clear();
					// The row count comes from GetStatesPositionUtil using the four status values.
					// mArrayList is cleared first so a reload does not append to the previous
					// timeline.
					for (int i = 0; i < GetStatesPositionUtil.getOrderStatesCount(
							status, has_deliveried, has_paid, has_dispatched); i++) {
						mArrayList.add(orderModel);
					}
					mOrderNumTextView.setText(orderModel.getOrdercode() + "");
					mDialog.dismissDialog();

					// Status 1 with nothing delivered, paid or dispatched shows the bottom bar
					// with the red pay label. Status 1 with has_paid 1 and the others 0 (for
					// example 1,0,1,0) shows the bottom bar with the green contact label. Every
					// other combination hides the bar and shows only the call button.
					if (status == 1 && has_deliveried == 0 && has_paid == 0
							&& has_dispatched == 0) {
						//显示为待付款
						mCallBtn.setVisibility(View.GONE);
						mBottomLayout.setVisibility(View.VISIBLE);
						// This label text is also the switch BottomClickListener tests to choose
						// between the payment dialog and the call dialog.
						mPayNowBtn.setText("立即支付");
						mPayNowBtn.setBackground(getResources().getDrawable(R.drawable.redbtn));
					} else if (status == 1 && has_deliveried == 0
							&& has_paid == 1 && has_dispatched == 0) {
						//显示联系商家
						mCallBtn.setVisibility(View.GONE);
						mBottomLayout.setVisibility(View.VISIBLE);
						mPayNowBtn.setText("联系商家");
						mPayNowBtn.setBackground(getResources().getDrawable(R.drawable.greenbtn));
						mCallBtn.setOnClickListener(new CallPhoneBtn());
					}else{
						//只显示电话按钮
						mCallBtn.setVisibility(View.VISIBLE);
						mBottomLayout.setVisibility(View.GONE);
						mCallBtn.setOnClickListener(new CallPhoneBtn());
					}
					
					mOrderCodeLayout.setVisibility(View.VISIBLE);
					
					// mArrayList was refilled in place, so the adapter holding the same list only
					// needs to be notified.
					mAdapter.notifyDataSetChanged();
				} else {
					// Reached when the response was null, Success was not "1", or any field failed
					// to parse.
					ToastUtils.showToast(MyOrderDetailsActivity.this,
							"查询订单详情失败");
					finish();
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// GET on UserOrderDetails with the order id as a string; the parsed body is read
				// next and may be null.
				mRest.get("UserOrderDetails", mOrderId + "", null);
				JSONObject jObject = mRest.getResponseJSONObject();

				if (jObject != null) {
					try {
						// Success is compared as the string "1"; a missing key or any other value
						// leaves orderModel empty.
						if (jObject.has("Success")
								&& jObject.getString("Success").equals("1")) {

							JSONObject object = jObject
									.getJSONObject("CallInfo");

							// Numeric fields arrive as strings and are parsed with Integer or
							// Long.valueOf; a non-numeric value throws NumberFormatException,
							// caught below, before itemList is set, so the Handler takes its
							// failure branch.
							orderModel.setId(Integer.valueOf(object
									.getString("id")));
							orderModel.setOrdercode(Long.valueOf(object
									.getString("ordercode")));
							orderModel.setUserid(Integer.valueOf(object
									.getString("userid")));
							orderModel.setInserttime(object
									.getString("inserttime"));
							orderModel.setStatus(Integer.valueOf(object
									.getString("status")));
							orderModel.setPayment(Integer.valueOf(object
									.getString("payment")));
							orderModel.setDelivery(Integer.valueOf(object
									.getString("delivery")));
							orderModel
									.setHas_deliveried(Integer.valueOf(object
											.getString("has_deliveried")));
							orderModel.setHas_paid(Integer.valueOf(object
									.getString("has_paid")));
							orderModel.setHas_dispatched(Integer.valueOf(object
									.getString("has_dispatched")));
							orderModel.setSiteid(Integer.valueOf(object
									.getString("siteid")));
							orderModel.setOrder_contact(object
									.getString("order_contact"));
							orderModel.setOrder_tel(Long.valueOf(object
									.getString("order_tel")));
							orderModel.setOrder_domain(object
									.getString("order_domain"));
							orderModel.setOrder_address(object
									.getString("order_address"));
							orderModel.setClientid(object.getString("clientid"));
							orderModel.setClientname(object
									.getString("clientname"));
							orderModel.setContact(object.getString("contact"));
							orderModel.setLogo(object.getString("logo"));
							orderModel.setTel(object.getString("tel"));
							orderModel.setPushid(object.getString("pushid"));
							orderModel.setAddress(object.getString("address"));
							orderModel.setStime(object.getString("stime"));
							orderModel.setEtime(object.getString("etime"));
							orderModel.setScore(object.getString("score"));
							orderModel.setSvtime(object.getString("svtime"));
							orderModel.setConfirmtime(object.getString("confirmtime"));
							orderModel.setDeliverytime(object
									.getString("deliverytime"));
							orderModel.setRemark(object.getString("remark"));
							orderModel.setIsappraise(object
									.getString("isappraise"));
							orderModel.setPresell_discount(object
									.getString("presell_discount"));
							orderModel.setPrice(object.getString("price"));
							orderModel.setDiscount(object.getString("discount"));
							orderModel.setGift(object.getString("gift"));
							orderModel.setVoucher(object.getString("voucher"));
							orderModel.setVoucherid(object.getString("voucherid"));
							orderModel.setPayprice(object.getString("payprice"));
							orderModel.setCustprice(object.getString("custprice"));
							orderModel.setOrdercount(object
									.getString("ordercount"));
							// Kept as raw JSON text; setOrderDetails parses it on the main thread.
							orderModel.setItemList(object.getString("itemList"));
							
							//支付金额
							mPayPrice = Float.valueOf(orderModel.getPrice());
							
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Sent on every path, including a null response or a caught exception, so the
				// Handler runs exactly once per load.
				handler.sendEmptyMessage(1);
			}
		}).start();

	}

	/**
	 * 设置RadioButton是否被选择
	 * 
	 * @param mRadioButton
	 */
	private void setRadioPayChecked(RadioButton mRadioButton) {
		// Unchecks both, then checks the given one, so exactly one is selected. mPay_WX and
		// mPay_ZFB are assigned when the pay dialog is built and must be set before this is
		// called.
		mPay_WX.setChecked(false);
		mPay_ZFB.setChecked(false);
		mRadioButton.setChecked(true);
	}

	/**
	 * 支付方式选择控件
	 */
	private RadioButton mPay_WX, mPay_ZFB;

	/**
	 * 初始化头标
	 */
	private void initView() {
		myorderdetails_state = (TextView) findViewById(R.id.myorderdetails_state);
		myorderdetails_information = (TextView) findViewById(R.id.myorderdetails_information);
		mContactMerchantsTextView = (TextView) findViewById(R.id.myorderdetails_contact);

		// The on-screen back arrow goes through backType, the same as the hardware back key.
		findViewById(R.id.myorderdetails_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backType();
			}
		});

		// The contact label opens the same call confirmation as the timeline's call button.
		mContactMerchantsTextView.setOnClickListener(new CallPhoneBtn());
		// Tab 0 is the timeline page and tab 1 the information page.
		myorderdetails_state.setOnClickListener(new MyOnClickListener(0));
		myorderdetails_information.setOnClickListener(new MyOnClickListener(1));

		// 开始在第一页
		setTitlesColorBlack();
		// Starts with the first tab highlighted to match page 0 being shown.
		setTitlesColorGreen(myorderdetails_state);

	}

	/**
	 * 初始化动画
	 */
	private void initImageView() {
		cursor = (ImageView) findViewById(R.id.myorderdetails_cursor);
		// 获取图片宽度
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();
		// 获取分辨率宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Worked example: a 1080-pixel screen and a 100-pixel image give (540 - 100) / 2 = 220,
		// centring the cursor in the left half.
		offset = (screenW / 2 - bmpW) / 2;

		Matrix matrix = new Matrix();
		// Places the cursor image at offset before any page change animates it.
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.myorderdetails_vPager);
		// 用到的样式视图
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; MyViewPagerAdapter attaches them to the pager as pages are
		// created.
		view1 = inflater.inflate(R.layout.myorderdetails_pager1, null);
		view2 = inflater.inflate(R.layout.myorderdetails_pager2, null);
		views.add(view1);
		views.add(view2);

		// 给适配器添加
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		viewPager.setCurrentItem(0);
		// Created after initImageView, so its offset-based fields see real values.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化时间线数据
	 */
	private void initView1TimeLine() {
		// Looked up inside view1 rather than the activity layout because these controls belong to
		// the first page.
		mOrderCodeLayout = (LinearLayout) view1.findViewById(R.id.orderCodeLayout);
		mPayNowBtn = (TextView) view1.findViewById(R.id.payNow);
		mCancelOrderBtn = (TextView) view1.findViewById(R.id.cancelOrder);
		mCallBtn = (TextView) view1.findViewById(R.id.call);
		mBottomLayout = (LinearLayout) view1.findViewById(R.id.bottomLayout);

		// 时间线
		mOrderNumTextView = (TextView) view1.findViewById(R.id.orderNum);
		mOrderStateListView = (ListView) view1.findViewById(R.id.myOrderState);

		mArrayList = new ArrayList<OrderModel>();
		// The adapter keeps this list reference, so later loads must clear and refill it rather
		// than replace it.
		mAdapter = new OrderStateAdapter(this, mArrayList);
		mOrderStateListView.setAdapter(mAdapter);
		
		//底部监听
		mPayNowBtn.setOnClickListener(new BottomClickListener());
		mCancelOrderBtn.setOnClickListener(new BottomClickListener());
	}

	/**
	 * 初始化页面2的控件
	 */
	private void initView2() {
		mGoodsListView = (ListView) view2.findViewById(R.id.goodsListView);
		mDiscountTxt = (TextView) view2.findViewById(R.id.discount);
		mRedPackageTxt = (TextView) view2.findViewById(R.id.redpackage);
		mTotalPriceTxt = (TextView) view2.findViewById(R.id.totalPrice);
		mOrderPriceTxt = (TextView) view2.findViewById(R.id.orderPrice);
		mOrderCodeTxt = (TextView) view2.findViewById(R.id.orderCode);
		mNameTxt = (TextView) view2.findViewById(R.id.userName);
		mShopPhoneNumberTxt = (TextView) view2.findViewById(R.id.phoneNumber);
		mDeliveryTxt = (TextView) view2.findViewById(R.id.delivery);
		mPaymentTxt = (TextView) view2.findViewById(R.id.payment);
		mSiteNameTxt = (TextView) view2.findViewById(R.id.deliveryAddress);
		mSiteAddressTxt = (TextView) view2.findViewById(R.id.address);
		mSvTimeTxt = (TextView) view2.findViewById(R.id.svtime);
		mInsertTimeTxt2 = (TextView) view2.findViewById(R.id.inserttime2);
		mRemarkTxt = (TextView) view2.findViewById(R.id.remark);

		// 给listview添加头部，显示商家和订单概要
		View view_head = LayoutInflater.from(this).inflate(
				R.layout.myorderdetails_pager2_header, null);
		// Added before setAdapter; older Android versions reject addHeaderView after an adapter is
		// set.
		mGoodsListView.addHeaderView(view_head);

		mIconImg = (RoundImageView) view_head.findViewById(R.id.shopIcon);
		mShopNameTxt = (TextView) view_head.findViewById(R.id.shopName);
		mOrderNumTxt = (TextView) view_head.findViewById(R.id.goodsNum);
		mPayPrcieTxt = (TextView) view_head.findViewById(R.id.price);
		mInsertTimeTxt = (TextView) view_head.findViewById(R.id.insertTime);

		mOrderDetailsList = new ArrayList<OrderModel>();
		// Like the timeline, the adapter keeps this list, so setOrderDetails clears and refills it
		// in place.
		mDetailsAdapter = new OrderDetailsAdapter(this, mOrderDetailsList);
		mGoodsListView.setAdapter(mDetailsAdapter);

	}

	/**
	 * 加入商品清单
	 */
	private void setOrderDetails(String itemList) {
		try {
			// Cleared first so a reload does not duplicate items; if parsing throws, the list can
			// be left partly filled and the adapter is not notified.
			mOrderDetailsList.clear();
			JSONArray jsonArray = new JSONArray(itemList);
			for (int i = 0; i < jsonArray.length(); i++) {
				OrderModel orderModel = new OrderModel();

				JSONObject object = jsonArray.getJSONObject(i);
				orderModel.setItemImgurl(object.getString("imgurl"));
				orderModel.setItemSkuname(object.getString("skuname"));
				// The item's spec value is stored through the avgweight setter.
				orderModel.setItemAvgweight(object.getString("spec"));
				orderModel.setItemTotal(object.getString("total"));
				orderModel.setItemOrdercount(object.getString("ordercount"));
				mOrderDetailsList.add(orderModel);
			}
			mDetailsAdapter.notifyDataSetChanged();
			// Recomputes the ListView height from its rows after the data changed, so the height
			// follows the new row count.
			BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(mGoodsListView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置订单信息
	 */
	private void setInitView(OrderModel orderModel) {
		//显示基本商品信息
		ImageLoader.getInstance().displayImage(
				orderModel.getLogo(),
				mIconImg,
				ImageLoaderUtil.getDisplayImageOptionsoptions());
		// Header row: shop logo, name, item count, price and order time.
		mShopNameTxt.setText(orderModel.getClientname());
		mOrderNumTxt.setText(orderModel.getOrdercount());
		mPayPrcieTxt.setText(orderModel.getPrice());
		mInsertTimeTxt.setText(orderModel.getInserttime());
		
		//显示商品金额
		mDiscountTxt.setText(orderModel.getDiscount());
		mTotalPriceTxt.setText(orderModel.getPrice());
		mRedPackageTxt.setText(orderModel.getVoucher());
		// The order price field shows custprice, while the total field above shows price.
		mOrderPriceTxt.setText(orderModel.getCustprice());
		
		//显示订单信息
		mOrderCodeTxt.setText(orderModel.getOrdercode()+"");
		mNameTxt.setText(orderModel.getOrder_contact());
		mShopPhoneNumberTxt.setText(orderModel.getOrder_tel()+"");
		// Delivery code 1 shows the self-pickup label; any other value shows the home-delivery
		// label.
		if(orderModel.getDelivery() == 1){
			mDeliveryTxt.setText("到店自提");
		}else{
			mDeliveryTxt.setText("配送上门");
		}
		// Payment code 2 shows the online-payment label; any other value shows the
		// cash-on-delivery label.
		if(orderModel.getPayment() == 2){
			mPaymentTxt.setText("在线支付");
		}else{
			mPaymentTxt.setText("货到付款");
		}
		mSiteNameTxt.setText(orderModel.getOrder_address());
		// The whole address goes into the site-name field, so the second address line is cleared
		// and hidden.
		mSiteAddressTxt.setText("");
		mSiteAddressTxt.setVisibility(View.GONE);
		
		mSvTimeTxt.setText(orderModel.getSvtime());
		mInsertTimeTxt2.setText(orderModel.getInserttime());
		mRemarkTxt.setText(orderModel.getRemark());
	}
	
	/**
	 * 设置两个标题字体颜色为黑色
	 */
	private void setTitlesColorBlack() {
		// Resets both tabs before setTitlesColorGreen highlights the active one.
		myorderdetails_state.setTextColor(getResources().getColor(R.color.color_black));
		myorderdetails_information.setTextColor(getResources().getColor(R.color.color_black));
	}

	/**
	 * 点击对应title颜色变化
	 * 
	 * @param mTextView
	 */
	private void setTitlesColorGreen(TextView mTextView) {
		mTextView.setTextColor(getResources().getColor(R.color.color_gr));
	}

	/**
	 * 点击监听
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Page index this tab selects.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};

	/**
	 * 切换页面
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		/**
		 * Distance between cursor positions of adjacent pages: with offset 220 and bmpW 100 this
		 * is 540, half of a 1080-pixel screen. Field initializers run at construction, so offset
		 * and bmpW must already be set.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量

		public void onPageSelected(int arg0) {
			// Moves from the current page's position to the new one, e.g. page 0 to 1 animates x
			// from 0 to 540.
			Animation animation = new TranslateAnimation(one * currIndex, one
					* arg0, 0, 0);
			currIndex = arg0;
			// Without fill-after the cursor would jump back to its starting spot when the
			// animation ends.
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(500);
			cursor.startAnimation(animation);

			if (viewPager.getCurrentItem() == 0) {
				// 第一个
				setTitlesColorBlack();
				setTitlesColorGreen(myorderdetails_state);
			} else if (viewPager.getCurrentItem() == 1) {
				// 第二个
				setTitlesColorBlack();
				setTitlesColorGreen(myorderdetails_information);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	/**
	 * 适配器
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view instance that instantiateItem added for this position.
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Returns the page view itself as the key object, which isViewFromObject matches by
			// identity.
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * 处理返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through backType, and the event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backType();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * When the launching intent carries PaySuccessIntent equal to "PaySuccess", the existing order
	 * list is finished through its static reference and a new MyOrderActivity is started; in every
	 * case this screen finishes.
	 */
	private void backType() {
		// 处理返回
		if (!"".equals(getIntent().getStringExtra("PaySuccessIntent")) && "PaySuccess".equals(getIntent().getStringExtra("PaySuccessIntent"))) {
			// 关闭原订单列表
			if (MyOrderActivity.FinishActivity != null) {
				MyOrderActivity.FinishActivity.finish();
			}
			// 重新打开订单列表
			Intent intent = new Intent(MyOrderDetailsActivity.this, MyOrderActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 底部按钮监听器
	 */
	class BottomClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Shared by the pay/contact button and the cancel button; the view id selects the
			// action.
			switch (v.getId()) {
			case R.id.payNow:
				// Chooses by label text set in the load Handler: the pay label opens the payment
				// dialog, and any other label opens the call confirmation.
				if("立即支付".equals(mPayNowBtn.getText().toString())){
					//立即支付付款
					View layout = getLayoutInflater().inflate(R.layout.dialog_paynow, null);
					LayoutParams mLayoutParams = new LayoutParams(
							LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					layout.setLayoutParams(mLayoutParams);

					// Centred dialog that the back key can close but a touch outside cannot.
					final Dialog mDistributerDialog = new Dialog(MyOrderDetailsActivity.this,
							R.style.distributerDialog);
					mDistributerDialog.setContentView(layout);

					Window dialogWindow = mDistributerDialog.getWindow();
					dialogWindow.getAttributes().gravity = Gravity.CENTER;
					mDistributerDialog.setCanceledOnTouchOutside(false);
					mDistributerDialog.setCancelable(true);
					mDistributerDialog.show();

					// 微信支付
					mPay_WX = (RadioButton) layout.findViewById(R.id.pay_wx);
					mPay_WX.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							setRadioPayChecked(mPay_WX);
							mPayType = "wxapp";
						}
					});

					// 支付宝支付
					mPay_ZFB = (RadioButton) layout.findViewById(R.id.pay_zfb);
					mPay_ZFB.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							setRadioPayChecked(mPay_ZFB);
							mPayType = "taobao";
						}
					});

					// 默认选中微信支付
					setRadioPayChecked(mPay_WX);
					mPayType = "wxapp";

					Button PayNowBtn = (Button) layout.findViewById(R.id.paynowBtn);
					PayNowBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							@SuppressLint("HandlerLeak")
							final Handler handler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									mDialog.dismissDialog();
									mDistributerDialog.dismiss();

									// A missing transaction id shows a failure toast. Otherwise
									// mPayType "wxapp" goes to PayWX, and any other value to
									// PayZFB.
									if ("".equals(mTransactionId)
											|| mTransactionId == null) {
										ToastUtils
												.showToast(MyOrderDetailsActivity.this,
														"调prepay接口失败。");
									} else if ("wxapp".equals(mPayType)) {
										// 微信支付
										PayWX payWX = new PayWX(
												MyOrderDetailsActivity.this,
												mPayPrice + "", mTransactionId);
										payWX.getPayWX();
									} else {
										// 支付宝支付
										PayZFB payZFB = new PayZFB(
												MyOrderDetailsActivity.this,
												"示例商城订单", "测试商品", mPayPrice + "",
												mTransactionId);
										payZFB.getPayZFB();
									}
								}
							};
							mDialog.showDialog();
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Cleared before the request so a failed attempt cannot reuse
									// an id from an earlier prepay.
									mTransactionId = null;
									ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
									// PUT on UserOrder with action prepay and the chosen platform;
									// mPayType is read when the thread runs.
									postParameters.add(new BasicNameValuePair("action","prepay"));
									postParameters.add(new BasicNameValuePair("platform",mPayType));
									mRest.put("UserOrder", mOrderId + "", null,
											postParameters);
									JSONObject jObject = mRest
											.getResponseJSONObject();
									if (jObject != null) {
										try {
											if (jObject.has("Success")
													&& jObject.getString(
															"Success").equals(
															"1")) {
												// Only a Success of "1" yields a transaction id,
												// taken from CallInfo.
												mTransactionId = jObject
														.getJSONObject(
																"CallInfo")
														.getString(
																"transaction_id");
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// Sent on every path, so the loading dialog and the pay dialog
									// are always dismissed.
									handler.sendEmptyMessage(1);
								}
							}).start();
						}
					});
				}else{
					//联系商家
					new AlertDialog.Builder(MyOrderDetailsActivity.this)
					.setMessage(mPhoneNumber)
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Dashes are stripped before parsing, e.g. "4000-123-456"
									// becomes 4000123456; any other non-digit character makes
									// Long.valueOf throw.
									long mTel = Long.valueOf(mPhoneNumber
											.replace("-", ""));
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + mTel));
									// ACTION_CALL dials without showing the dialer and needs the
									// CALL_PHONE permission.
									startActivity(intent);
								}
							}).show();
				}
				break;
			case R.id.cancelOrder:
				//取消订单
				View layout = getLayoutInflater().inflate(R.layout.dialog_cancelorder, null);
				LayoutParams mLayoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layout.setLayoutParams(mLayoutParams);

				final Dialog mDistributerDialog = new Dialog(MyOrderDetailsActivity.this,
						R.style.distributerDialog);
				mDistributerDialog.setContentView(layout);

				Window dialogWindow = mDistributerDialog.getWindow();
				dialogWindow.getAttributes().gravity = Gravity.CENTER;
				mDistributerDialog.setCanceledOnTouchOutside(false);
				mDistributerDialog.setCancelable(true);
				mDistributerDialog.show();

				// 编辑原因
				final EditText ReasonEditText = (EditText) layout.findViewById(R.id.editReason);

				//确定按钮
				Button ConfirmBtn = (Button) layout.findViewById(R.id.confirmBtn);
				ConfirmBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						@SuppressLint("HandlerLeak")
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								// mCancelOrder is set by the worker only when Success is "1"; on
								// success the screen finishes, and in both cases both dialogs are
								// dismissed.
								if (mCancelOrder) {
									ToastUtils.showToast(MyOrderDetailsActivity.this, "取消订单成功");
									finish();
								} else {
									ToastUtils.showToast(MyOrderDetailsActivity.this, "取消订单失败");
								}
								mDialog.dismissDialog();
								mDistributerDialog.dismiss();
							}
						};
						mDialog.showDialog();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// PUT on UserOrder with action cancel and the reason text as
								// typed, empty if nothing was entered.
								ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
								postParameters.add(new BasicNameValuePair(
										"action", "cancel"));
								postParameters.add(new BasicNameValuePair(
										"reason", ReasonEditText.getText()
												.toString()));
								// The order id is re-read from preferences here rather than taken
								// from mOrderId.
								BaseSharedPreferences pres = new BaseSharedPreferences(
										MyOrderDetailsActivity.this);
								mRest.put(
										"UserOrder",
										pres.getOrderSharePreference() + "",
										null, postParameters);
								JSONObject jObject = mRest
										.getResponseJSONObject();
								
								if (jObject != null) {
									try {
										if (jObject.has("Success")
												&& jObject.getString("Success")
														.equals("1")) {
											mCancelOrder = true;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								// Sent on every path, so the Handler always reports an outcome.
								handler.sendEmptyMessage(1);
							}
						}).start();
					}
				});
				
				//取消按钮
				Button CancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
				// Only closes the reason dialog; no request is made.
				CancelBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						mDistributerDialog.dismiss();
					}
				});
				break;
			}
		}
	}
	
	/**
	 * 拨打商家电话
	 */
	class CallPhoneBtn implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Same confirmation as the contact branch in BottomClickListener, showing mPhoneNumber
			// with cancel and call buttons.
			new AlertDialog.Builder(MyOrderDetailsActivity.this)
					.setMessage(mPhoneNumber)
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Same dash stripping and parsing as the contact branch:
									// "4000-123-456" dials 4000123456.
									long mTel = Long.valueOf(mPhoneNumber
											.replace("-", ""));
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + mTel));
									startActivity(intent);
								}
							}).show();
		}
	}
	
}
