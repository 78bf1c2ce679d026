/*
 * Shows the shopping cart, shows its total next to the shop's minimum order price, and submits the
 * cart as an order. onCreate wires the buttons and calls initShopCartListView, which copies the
 * cart items into the list adapter and calls setPoorLayout to show either the shortfall or the
 * settle button. Tapping settle starts a worker thread that posts the order through Rest and
 * stores the reply in mResult. It then signals mHandler, which reads the reply on the main thread.
 * The public static views and price let the static setPoorLayout run from anywhere, but only after
 * onCreate has assigned them.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.ShopCartAdapter;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ProgressDialog;
import com.evvenex.u.util.ToastUtils;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 购物车页面
public class ShopCartActivity extends Activity {
	
	/**
	 * Points to the most recently created instance, so other code can reach this screen and finish
	 * it.
	 */
	public static ShopCartActivity FinishActivity;

	private static final int ORDER_CODE = 1;// 下单

	/**
	 * Process-wide cart singleton that supplies every item, quantity and total read here.
	 */
	private static BaseShopCart mCart = BaseShopCart.getInstance();

	private Rest mRest;
	/**
	 * Written by the worker thread before it sends ORDER_CODE, then read by mHandler once that
	 * message arrives.
	 */
	private JSONObject mResult;

	private ImageView mClearShopCartBtn; // 清空购物车按钮

	private TextView mGoShoppingBtn; // 去购物按钮

	private ListView mListView;
	private ArrayList<ProductModel> mShopCartArrayList;
	private ShopCartAdapter mShopCartAdapter;

	/**
	 * Copied from the shop model in onCreate and compared with the cart total in setPoorLayout.
	 */
	public static float mInitialPrice; // 配送起点价
	
	public static LinearLayout mPoorLayout;// 不够起送布局
	public static TextView mPoorPriceText; // 不够起送价格

	public static TextView mPriceText; // 购物车价格总计

	public static Button mSettlementBtn; // 结算按钮
	public static OrderModel mOrderModel;

	private LinearLayout mShopCartNullLayout;
	
	private BaseSharedPreferences mSharedPreferences;
	
	private ProgressDialog mDialog;
	/**
	 * Non-null while an order is being submitted: the settle listener starts a thread only when
	 * this is null, and the handler clears it, so repeated taps during a submit do not post twice.
	 */
	private Thread mThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopcart);
		FinishActivity = this; 

		// Fragment1.mShopModel must already be set when this screen opens.
		mInitialPrice = Fragment1.mShopModel.getMin_order();

		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mDialog = new ProgressDialog(ShopCartActivity.this, false, true);

		mPoorLayout=(LinearLayout)findViewById(R.id.poorLayout);
		mPoorPriceText = (TextView) findViewById(R.id.poorPrice);

		mShopCartNullLayout = (LinearLayout) findViewById(R.id.shopCartNull);
		mGoShoppingBtn = (TextView) findViewById(R.id.goShopping); // 去购物按钮

		mSettlementBtn = (Button) findViewById(R.id.settlement);
		mSettlementBtn.setOnClickListener(new SettlementOnClickListener());

		// Assigns mPriceText and mListView, then calls setPoorLayout, so it must run before
		// anything else calls setPoorLayout.
		initShopCartListView();

		mClearShopCartBtn = (ImageView) findViewById(R.id.clearShopCart);// 清空购物车按钮
		mClearShopCartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(ShopCartActivity.this)
						.setTitle("提示").setMessage("是否清空购物车?")
						.setNegativeButton("否", null)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// After the cart is cleared, setPoorLayout recomputes with a zero
								// total, so the shortfall shown becomes the full minimum price.
								mShopCartNullLayout.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
								mCart.clear();
								mShopCartAdapter.notifyDataSetChanged();
								ShopCartActivity.setPoorLayout();
							}
						}).show();

			}
		});

		mGoShoppingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回到主页面
				HomePageActivity.mCloseActivity.finish();
				BaseSharedPreferences sharedPreferences = new BaseSharedPreferences(
						ShopCartActivity.this);
				Intent intent = new Intent(ShopCartActivity.this,
						HomePageActivity.class);
				startActivity(intent);
				sharedPreferences
						.clearSharePreference(BaseSharedPreferences.SelectedBrandSharePreference);
				finish();

			}
		});

	}	

	// 显示购物车的商品列表
	private void initShopCartListView() {

		mPriceText = (TextView) findViewById(R.id.shopcart_price);
		mListView = (ListView) findViewById(R.id.shopcart_ListView);

		// 从购物车取出商品
		mShopCartArrayList = new ArrayList<ProductModel>();
		// Takes a one-time snapshot of the cart by index; later cart changes do not add rows to
		// this list.
		for (int i = 0; i < mCart.getItemAmount(); i++) {
			ProductModel p = mCart.getItem(i);
			mShopCartArrayList.add(p);

		}
		mShopCartAdapter = new ShopCartAdapter(this, mShopCartArrayList);
		mListView.setAdapter(mShopCartAdapter);

		setPoorLayout();
	}

	// 设置订单总价格
	public static void setPoorLayout() {

		// The total is rounded half-up to two decimals, so a total of 19.5 displays as "19.50".
		BigDecimal bd = new BigDecimal(mCart.getTotal());
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		mPriceText.setText(bd + "");

		// Example: minimum 20 and total 12.5 give a positive gap of 7.5, so the shortfall row
		// shows "7.50" and settle is hidden; a total of 20 or more hides the row and shows settle.
		if ((mInitialPrice - mCart.getTotal()) > 0) {

			mPoorLayout.setVisibility(View.VISIBLE);
			mSettlementBtn.setVisibility(View.GONE);
			double num = mInitialPrice - mCart.getTotal();
			BigDecimal bigDecimal = new BigDecimal(num);
			bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
			mPoorPriceText.setText(bigDecimal + "");

		} else {
			mPoorLayout.setVisibility(View.GONE);
			mSettlementBtn.setVisibility(View.VISIBLE);
		}
	}

	// ======================下单开始=========================================
	class SettlementOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			// A new Rest is built from the stored user id and private key on each tap; the worker
			// thread and handler then use these fields.
			mSharedPreferences = new BaseSharedPreferences(ShopCartActivity.this);
			mRest = new Rest(mSharedPreferences.getUserId()+"", mSharedPreferences.getUserPrivateKey());
						
			// An empty cart only shows a toast; a logged-out user is offered the login screen
			// instead of submitting.
			if(mCart.getItemAmount()>0){
			if (MyApplication.LoginFlag) {
				mDialog.setMessage("正在提交...");
				mDialog.showDialog();
				
				if (mThread == null) {
					mThread = new Thread(mRunnable);
					mThread.start();
				}

			} else {
				new AlertDialog.Builder(ShopCartActivity.this)
						.setTitle("提示")
						.setMessage("检测到您还没有登录,不能下单,是否立即登陆？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								Intent it = new Intent(ShopCartActivity.this,
										UserLoginActivity.class);
								startActivity(it);
							}
						}).setNegativeButton("否", null).show();
			}
			}else {
				ToastUtils.showToast(ShopCartActivity.this, "购物车为空");
			}

		}

	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			int clientid = 0;
			String str = "";

			// Builds "skuid,num;" for each item, and clientid keeps the last item's value; with
			// sku 101×2 and 205×1 under client 7, orderList becomes "7:101,2;205,1".
			for (int i = 0; i < mCart.getItemAmount(); i++) {
				clientid = mCart.getItem(i).getClientid();
				int skuid = mCart.getItem(i).getSkuid();
				int num = mCart.getProductAmount(mCart.getItem(i));
				str += skuid + "," + num + ";";
			}
			// Drops the trailing semicolon; this needs at least one item, which the settle
			// listener checks before starting the thread.
			String table = str.substring(0, str.length() - 1);

			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();

			postParameters.add(new BasicNameValuePair("siteId",
					mSharedPreferences.getSiteSharePreference() + ""));
			postParameters.add(new BasicNameValuePair("orderList", clientid
					+ ":" + table));
			postParameters.add(new BasicNameValuePair("channel", "Android"));

			// The blocking network call runs here on the worker thread, and the result is read
			// before the handler is signalled.
			mRest.post("UserOrder", null, null, postParameters);
			mResult = mRest.getResponseJSONObject();

			mHandler.sendEmptyMessage(ORDER_CODE);

		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views and open
	 * dialogs.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDER_CODE:
				try {
					// The reply's "Success" value picks the branch: "1" is an accepted order, "-1"
					// an expired login, and anything else, or no reply at all, a failure toast.
					if (mResult != null && mResult.has("Success")
							&& mResult.getString("Success").equals("1")) {
						ToastUtils.showToast(ShopCartActivity.this,"提交订单成功。");
						JSONArray jsonArray = new JSONArray(mResult.getString(
								"CallInfo").toString());

						mOrderModel = new OrderModel();
						// Each CallInfo element overwrites the same model, so with several
						// elements the last one supplies the stored order.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = jsonArray.getJSONObject(i);
							mOrderModel.setGift(js.getString("gift"));
							mOrderModel.setPayment(Integer.valueOf(js
									.getString("payment")));
							mOrderModel.setStatus(Integer.valueOf(js
									.getString("status")));
							mOrderModel
									.setOrdercount(js.getString("ordercount"));
							mOrderModel.setTel(js.getString("tel"));
							mOrderModel.setCustprice(js.getString("custprice"));
							mOrderModel.setUserid(Integer.valueOf(js
									.getString("userid")));
							mOrderModel.setContact(js.getString("contact"));
							mOrderModel.setDiscount(js.getString("discount"));
							mOrderModel.setAppointment(js
									.getString("appointment"));
							mOrderModel.setClientid(js.getString("clientid"));
							mOrderModel.setId(Integer.valueOf(js
									.getString("id")));
							mOrderModel.setPrice(js.getString("price"));
							mOrderModel.setAddress(js.getString("address"));
							mOrderModel.setDistributerid(js.getString("distributerid"));
							mOrderModel.setDomain(js.getString("domain"));
							mOrderModel.setDelivery_fee(js.getString("delivery_fee"));
							mOrderModel.setSiteid(Integer.valueOf(js.getString("siteid")));
							mOrderModel.setDelivery(Integer.valueOf(js.getString("delivery")));
							mOrderModel.setOrdercode(Long.valueOf(js.getString("ordercode")));
						}
						
						// The stored order id and the static mOrderModel are what the next screen
						// can read once it opens.
						mSharedPreferences.setOrderSharePreference(mOrderModel.getId());
						
						Intent intent = new Intent(ShopCartActivity.this,
								CompleteOrderActivity.class);	
						startActivity(intent);
					
					} else if (mResult != null && mResult.has("Success")	&& mResult.getString("Success").equals("-1")) {

						// The login flag is cleared at once; stored user data is cleared only if
						// the user agrees to log in again.
						MyApplication.LoginFlag = false;
						new AlertDialog.Builder(ShopCartActivity.this)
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
												Intent it = new Intent(ShopCartActivity.this,
														UserLoginActivity.class);
												startActivity(it);
											}
										}).setNegativeButton("否", null).show();
					} else {
						ToastUtils.showToast(ShopCartActivity.this,"提交订单失败!");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after every branch and after a caught JSONException, so settle can be
				// tapped again and the progress dialog closes.
				mThread=null;
				mDialog.dismissDialog();
				break;
			}
		}

	};

	// ======================下单结束=========================================

}
