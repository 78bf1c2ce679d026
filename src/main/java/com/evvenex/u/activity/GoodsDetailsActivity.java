/*
 * Shows one product's details, fetched by the id passed in the intent, and lets the user change
 * that product's count in the shared cart or go on to the cart. Each onResume calls loadData,
 * which starts a worker thread running mRunnable. The worker fetches and parses the product into
 * mProductModel and a list of image URLs, then posts message 1 to mHandler. On the main thread,
 * mHandler fills the image list and binds the fields, or offers a retry dialog. mThread stays
 * non-null while a fetch runs, and the handler clears it. onClick passes mProductModel to the
 * cart, so it assumes a load has filled it.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseListViewHeigthUtil;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.ImageLoaderUtil;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailsActivity extends Activity implements View.OnClickListener {
	private ListView mListView;
	private ArrayList<String> mImageList;
	private MyAdapter mAdapter;
	private Rest mRest;
	private ProductModel mProductModel;
	private int mProductId;
	private ImageView mImage;
	private int mWidth, mHeight;
	private TextView mNameText, mPriceText, mOldPriceText, mWeightText,
			mRemarkText,mProductNum;
	private ImageView mReductionBtn, mAddBtn, mShopCartImage;
	private RelativeLayout mShopCartNumBgLayout;
	private TextView mShopCartNumText;
	/**
	 * Cart singleton shared with other screens, so counts read here include items added elsewhere.
	 */
	private BaseShopCart mCart=BaseShopCart.getInstance();
	private LoadingAnim mLoadingAnim;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Screen width drives all image sizes: the top image is a square of half the width, and
		// list images are full width at 16:9.
		mWidth = wm.getDefaultDisplay().getWidth();
		mHeight = wm.getDefaultDisplay().getHeight();
		// 0 is the default when no id was passed, and loadData treats it as an error.
		mProductId = getIntent().getIntExtra("productId", 0);
		mLoadingAnim=new LoadingAnim(this, false);
		findViewById(R.id.back).setOnClickListener(
				new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();

					}
				});
		initView();
	}

	private void initView() {
		mImage = (ImageView) findViewById(R.id.image);
		mNameText = (TextView) findViewById(R.id.name);
		mPriceText = (TextView) findViewById(R.id.price);
		mOldPriceText = (TextView) findViewById(R.id.oldPrice);
		mWeightText = (TextView) findViewById(R.id.weight);
		mRemarkText = (TextView) findViewById(R.id.remark);
		mReductionBtn = (ImageView) findViewById(R.id.reductionBtn);
		mProductNum= (TextView) findViewById(R.id.productNum);
		mAddBtn = (ImageView) findViewById(R.id.addBtn);
		mShopCartNumBgLayout = (RelativeLayout) findViewById(R.id.shopcart_num_bg);
		mShopCartNumText = (TextView) findViewById(R.id.shopcart_num);
		mShopCartImage = (ImageView) findViewById(R.id.shopcart_image);
		mScrollView=(ScrollView) findViewById(R.id.scrollView);
		// Kept hidden until the handler has a parsed product, so empty fields are never shown.
		mScrollView.setVisibility(View.GONE);
		mScrollView.smoothScrollTo(0, 20);
		mAddBtn.setOnClickListener(this);
		mReductionBtn.setOnClickListener(this);
		mShopCartImage.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.imageListView);
		mImageList = new ArrayList<>();
		// The adapter keeps this same list object, so the handler's clear/addAll plus
		// notifyDataSetChanged updates the rows in place.
		mAdapter  = new MyAdapter(this,mImageList);
		mListView.setAdapter(mAdapter);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the home screen's cart badge, since the cart may have changed while another
		// screen was in front.
		HomePageActivity.setUpDateShopCartNum(BaseShopCart.getInstance().getItemAmount());
		// Runs on every resume, so coming back from the cart or login screen fetches the product
		// again.
		loadData();
	}
	private void loadData(){
		mLoadingAnim.showDialog();
		// With id 0 no request is made and no handler message will arrive, so the loading dialog
		// must be dismissed here.
		if (mProductId == 0) {
			ToastUtils.showToast(GoodsDetailsActivity.this, "产品id错误");
			mLoadingAnim.dismissDialog();
		} else {
			// If a fetch is already running, no second thread starts; that thread's message will
			// dismiss the dialog shown above.
			if (mThread == null) {
				mThread = new Thread(mRunnable);
				mThread.start();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reductionBtn:
			// Removing only when the count is positive keeps this product's count from going below
			// zero.
			if(mCart.getProductAmount(mProductModel)>0) {
				mCart.removeProduct(mProductModel);
			}
			// The badge is hidden once the whole cart is empty; otherwise it shows the cart's item
			// amount.
			if(mCart.getItemAmount() <= 0) {
				mShopCartNumBgLayout.setVisibility(View.GONE);
			} else {
				mShopCartNumText.setText(mCart.getItemAmount() + "");
			}
			mProductNum.setText(mCart.getProductAmount(mProductModel)+"");
			break;
		case R.id.addBtn:
			mCart.addProduct(mProductModel);
			if(mCart.getItemAmount()>0){
				mShopCartNumBgLayout.setVisibility(View.VISIBLE);
				mShopCartNumText.setText(mCart.getItemAmount()+"");
			}
			// amount unchanged after adding means the purchase limit was reached
			if(mCart.getProductAmount(mProductModel) ==Integer.valueOf(mProductNum.getText().toString())){
				ToastUtils.showToast(GoodsDetailsActivity.this, "此产品为促销产品,限购"+mProductModel.getSaleamount()+"件");
			}
			mProductNum.setText(mCart.getProductAmount(mProductModel)+"");
			break;
		case R.id.shopcart_image:
			// When not logged in, a dialog offers login: "是" opens UserLoginActivity and "否" just
			// closes the dialog.
			if(!MyApplication.LoginFlag) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("检测到您还没有登录,不能下单,是否立即登陆？").setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						Intent it = new Intent(GoodsDetailsActivity.this, UserLoginActivity.class);
						startActivity(it);
					}
				}).setNegativeButton("否", null).show();
			} else {
				// An empty cart gives a toast instead of opening ShopCartActivity.
				if(mCart.getItemAmount()==0){
					ToastUtils.showToast(GoodsDetailsActivity.this, "当前购物车为空。");
				} else {
					Intent intent = new Intent(GoodsDetailsActivity.this, ShopCartActivity.class);
					startActivity(intent);
				}

			}
			break;
		default:
			break;
		}
	}
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			ArrayList<String> images = new ArrayList<String>(); // 在主线程中交给列表
			mRest = new Rest();
			// Requests the "UserProductDetails" endpoint with the product id as a string; the
			// parsed reply is then read back from mRest.
			mRest.get("UserProductDetails", mProductId + "", null);
			JSONObject jsonObject = mRest.getResponseJSONObject();
			if (jsonObject != null) {
				try {
					// If Success is missing or not "1", mProductModel keeps its current value and
					// images stays empty.
					if (jsonObject.has("Success")
							&& jsonObject.getString("Success").equals("1")) {
						mProductModel = new ProductModel();
						// CallInfo arrives as a JSON string and is parsed a second time to reach
						// the product fields.
						JSONObject jsonObject2 = new JSONObject(
								jsonObject.getString("CallInfo"));
						// Numeric fields arrive as strings; a non-numeric value makes
						// Integer.valueOf throw NumberFormatException, which the catch below
						// handles.
						mProductModel.setId(Integer.valueOf(jsonObject2
								.getString("id")));
						mProductModel.setSkuid(Integer.valueOf(jsonObject2
								.getString("skuid")));
						mProductModel.setSkuname(jsonObject2
								.getString("skuname"));
						mProductModel.setPrice(jsonObject2.getString("price"));
						mProductModel.setBrandid(Integer.valueOf(jsonObject2
								.getString("brandid")));
						mProductModel.setBrandname(jsonObject2
								.getString("brandname"));
						mProductModel.setAvgweight(jsonObject2
								.getString("avgweight"));
						mProductModel
								.setAvgnum(jsonObject2.getString("avgnum"));
						mProductModel.setAvgprice(jsonObject2
								.getString("avgprice"));
						mProductModel.setSpec(jsonObject2.getString("spec"));
						mProductModel
								.setImgurl(jsonObject2.getString("imgurl"));
						mProductModel.setFirstcode(jsonObject2
								.getString("firstcode"));
						mProductModel.setOnsale(Integer.valueOf(jsonObject2
								.getString("onsale")));
						mProductModel.setSaleprice(jsonObject2
								.getString("saleprice"));
						mProductModel.setSaleamount(Integer
								.valueOf(jsonObject2.getString("saleamount")));
						mProductModel.setSalestart(jsonObject2
								.getString("salestart"));
						mProductModel.setSaleexpired(jsonObject2
								.getString("saleexpired"));
						mProductModel
								.setRemark(jsonObject2.getString("remark"));
						// The client id comes from the shop model held on Fragment1, not from the
						// response.
						mProductModel.setClientid(Fragment1.mShopModel
								.getId());
						// imageList is also a JSON string; each element's imgurl is appended in
						// response order.
						JSONArray jsonArray = new JSONArray(jsonObject2
								.getString("imageList"));
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject3 = jsonArray
									.getJSONObject(i);
							images.add(jsonObject3.getString("imgurl"));
						}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					mProductModel = null; // 读不全的商品当作加载失败
				}
			}
			// Sent on every path, including a null response or a parse failure, so the handler
			// always dismisses the loading dialog and clears mThread.
			mHandler.obtainMessage(1, images).sendToTarget();
		}
	};
	/**
	 * Set by loadData and cleared only by the handler; a non-null value blocks new fetches.
	 */
	private Thread mThread;
	private void setTopImageHeightAndWidth(ImageView image) {
		// The cast assumes the image sits inside a RelativeLayout. With a width of 1080 the image
		// becomes 540 by 540.
		RelativeLayout.LayoutParams linearParams = (android.widget.RelativeLayout.LayoutParams) image
				.getLayoutParams();
		linearParams.width = mWidth / 2;
		linearParams.height = mWidth / 2;
		image.setLayoutParams(linearParams);
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity and
	 * handleMessage runs on the UI thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cleared first so a later loadData, including a retry from the dialog below, can
				// start a new thread.
				mThread=null;
				mImageList.clear();
				mImageList.addAll((ArrayList<String>) msg.obj);
				mAdapter.notifyDataSetChanged();
				mLoadingAnim.dismissDialog();
				if (mProductModel != null) {
					mScrollView.setVisibility(View.VISIBLE);
					// The ListView sits inside a ScrollView, so its height is set from all its
					// rows after the data change, letting every image show in the scroll.
					BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(mListView);
					setTopImageHeightAndWidth(mImage);
					ImageLoader.getInstance()
							.displayImage(mProductModel.getImgurl(), mImage,ImageLoaderUtil.getDisplayImageOptionsoptions());
					mNameText.setText(mProductModel.getSkuname());
					// When onsale is 1, the plain price is hidden and the second line shows the
					// sale price followed by the original price.
					if(mProductModel.getOnsale()==1){
						mPriceText.setVisibility(View.GONE);
						mOldPriceText.setText("促销价"+mProductModel.getSaleprice()+"元/份  原价" + mProductModel.getPrice()+"元/份");
					} else {
						mPriceText.setText(mProductModel.getPrice()+"元/份");
						mOldPriceText.setVisibility(View.GONE);
					}
					mWeightText.setText(mProductModel.getSpec());
					mRemarkText.setText(mProductModel.getRemark().trim());
					if(mCart.getItemAmount()>0) {
						mShopCartNumBgLayout.setVisibility(View.VISIBLE);
						mShopCartNumText.setText(mCart.getItemAmount()+"");
						// Compares this product's skuid with cart items 0 up to getItemAmount. For
						// example, with cart items of skuid 5 and 7 and this product 7, i=0 writes
						// "0", then i=1 writes item 7's count and stops.
						for(int i=0;i<mCart.getItemAmount();i++){
							if(mProductModel.getSkuid()==mCart.getItem(i).getSkuid()){
								mProductNum.setText(mCart.getProductAmount(mCart.getItem(i))+"");
								break;
							}else{
								mProductNum.setText("0");
							}
						}
					} else {
						mProductNum.setText("0");
						mShopCartNumBgLayout.setVisibility(View.GONE);
					}
				} else if (!isFinishing()) {
					new AlertDialog.Builder(GoodsDetailsActivity.this).setTitle("提示")
							.setMessage("数据加载失败,是否重新加载?")
							.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									})
							.setPositiveButton("重新加载",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface arg0, int arg1) {
											// mThread was already cleared above, so this retry
											// starts a fresh fetch.
											loadData();
										}
									}).show();
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Backs the image ListView with the URL list shared with the handler, giving one full-width
	 * 16:9 image per URL.
	 */
	class MyAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<String> mArrayList;

		public MyAdapter(Context context, ArrayList<String> arayList) {
			this.mContext = context;
			this.mArrayList = arayList;
		}

		@Override
		public int getCount() {
			return mArrayList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArrayList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and reused through the ViewHolder tag, so findViewById runs
			// only for new rows.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.activity_goods_details_image_item, null);
				viewHolder.mImage = (ImageView)convertView.findViewById(R.id.image);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance()
					.displayImage(mArrayList.get(position),viewHolder.mImage , ImageLoaderUtil.getDisplayImageOptionsoptions());
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.mImage.getLayoutParams();  
	        linearParams.width = mWidth;
	        // Multiplying before dividing keeps the 9/16 ratio from truncating to 0. For example,
	        // a width of 1080 gives 9720/16 = 607.
	        linearParams.height = mWidth*9/16;
	        viewHolder.mImage.setLayoutParams(linearParams);
			// The scale animation is restarted every time a row is bound, including reused rows.
			Animation animation = AnimationUtils.	loadAnimation(mContext,R.anim.scale);
			viewHolder.mImage.startAnimation(animation);
			return convertView;
		}

		class ViewHolder {
			private ImageView mImage;
		}
	}
}
