/*
 * Shows one product's booking page and lets the user place a booking order for it. onCreate reads
 * the product id, binds views and creates the banner and image-url lists, then loadProduct starts
 * a ProductLoadThread holding a ProductLoadCallback. That Handler expects the JSON response in
 * msg.obj, parses it into the shared product and imageUrls fields, and then fills the texts,
 * banner and detail images or shows the empty layout. The plus and minus buttons change quantity,
 * and the buy button either prompts for login or calls submitOrder. submitOrder's SubmitThread is
 * paired with SubmitCallback, which parses the order and opens the next screen. The nested Handler
 * and listener classes hold the activity and read its fields directly.
 */
package com.evvenex.u.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evvenex.u.R;
import com.evvenex.u.common.ThumbnailUtils;
import com.evvenex.u.model.Advertise;
import com.evvenex.u.model.OrderModel;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.DisplayImageOptionsFactory;
import com.evvenex.u.util.ImageLoaderHelper;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.LoadingDialog2;
import com.evvenex.u.util.ShareUtils;
import com.evvenex.u.util.ToastUtil;
import com.evvenex.u.viewpager.DecoratorViewPager;
import com.evvenex.u.viewpager.ViewPagerAdapter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsActivity extends BeanActivity implements
		ViewPager.OnPageChangeListener {

	/**
	 * Filled from the "ProductId" intent extra, which is 0 when the extra is absent.
	 */
	int productId;
	int displayWidth = 0;
	private int displayHeight = 0;
	Context context;
	BaseSharedPreferences preferences;
	ProductModel product;
	String errorMessage;
	/**
	 * Starts at 1, and the reduction button keeps it at 1 or above; every button click writes it
	 * to productNumText.
	 */
	int quantity = 1;

	RelativeLayout backgroundLayout;
	TextView productNameText, priceText, originalPriceText, cashBackText,
			soldText, courierText;
	private TextView productNumText;
	private LinearLayout imagesLayout, presellNullLayout;
	private RelativeLayout contentLayout;
	private List<String> imageUrls;
	/**
	 * Milliseconds PollHandler waits before advancing the pager again.
	 */
	private final long refreshDelay = 3000;
	private final int defaultIndex = 0;

	DecoratorViewPager viewPager;
	private int dotSize, dotMargin;

	private ViewPagerAdapter pagerAdapter;
	private ArrayList<Advertise> advertises; // 滚动图片消息实体集合
	private ImageView[] dotViews;
	private LinearLayout dotLayout; // 轮播位置点布局
	/**
	 * Two rows, each holding one ImageView per advertise, handed together to ViewPagerAdapter.
	 */
	private ImageView[][] pageImageViews;
	private ImageView adImageView;// 动态/静态图片的区分选择控件
	private int screenWidth;

	/**
	 * Keeps the activity and advances viewPager each time it receives a message.
	 */
	Handler handler = new PollHandler(this);

	/**
	 * The order of steps matters: initViewPager creates advertises and initImageList creates
	 * imageUrls before loadProduct starts, because the load callback adds to both lists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {// 重写onCreate方法
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookingdetails);
		context = this;
		preferences = new BaseSharedPreferences(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// 为获取屏幕宽、高
		displayWidth = wm.getDefaultDisplay().getWidth();
		displayHeight = wm.getDefaultDisplay().getHeight();
		// 获取传递过来的参数
		productId = getIntent().getIntExtra("ProductId", 0);
		// 初始化view控件
		initViews();
		// 初始化view分布
		initViewPager();
		// 初始化分布图商品详情
		initImageList();
		// 加载订购商品具体内容
		loadProduct();
	}

	/**
	 * 获取控件显示内容
	 */
	private void initViews() {
		backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
		productNameText = (TextView) findViewById(R.id.product_name_text);
		priceText = (TextView) findViewById(R.id.price_text);
		originalPriceText = (TextView) findViewById(R.id.original_price_text);
		cashBackText = (TextView) findViewById(R.id.cash_back_text);
		soldText = (TextView) findViewById(R.id.sold_text);
		courierText = (TextView) findViewById(R.id.courier_text);
		productNumText = (TextView) findViewById(R.id.product_num_text);
		presellNullLayout = (LinearLayout) findViewById(R.id.ly_presellNull);

		// Bound to the same background_layout id as backgroundLayout, so showEmptyView hides that
		// same container.
		contentLayout = (RelativeLayout) findViewById(R.id.background_layout);
		(findViewById(R.id.back)).setOnClickListener(new ButtonClickListener());
		(findViewById(R.id.add_btn))
				.setOnClickListener(new ButtonClickListener());
		(findViewById(R.id.reduction_btn))
				.setOnClickListener(new ButtonClickListener());
		(findViewById(R.id.booking_buy_btn))
				.setOnClickListener(new ButtonClickListener());
	}

	/**
	 * 初始化显示布局
	 */
	private void initImageList() {
		imagesLayout = (LinearLayout) findViewById(R.id.images_layout);
		imageUrls = new ArrayList<String>();
	}

	/**
	 * 加载订购商品具体内容
	 */
	final void loadProduct() {
		// Content stays hidden until ProductLoadCallback parses a successful response and makes it
		// visible again.
		backgroundLayout.setVisibility(View.GONE);
		LoadingDialog loadingDialog = new LoadingDialog(context, false);
		loadingDialog.showLoading();
		ProductLoadCallback callback = new ProductLoadCallback(this, loadingDialog);
		// The request runs on a new thread, while the callback Handler is created here on the main
		// thread, so its handleMessage can touch views.
		new Thread(new ProductLoadThread(this, callback)).start();
	}

	/**
	 * 显示加载为空的布局
	 */
	final void showEmptyView() {
		presellNullLayout.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
	}

	/**
	 * 解析订购商品产品返回json内容
	 * 
	 * @param result
	 *            json对象
	 * @return 1 成功，-1 失败，0 其他
	 */
	private int parseProductResponse(JSONObject result) {
		// Stays 0 when result is null, has no Success key, or Success is neither "1" nor "-1"; for
		// example, {"Success":"-1","ErrorMsg":"x"} returns -1 and sets errorMessage to "x".
		int r = 0;
		try {
			if (result != null
					&& result.has("Success")
					&& result.getString("Success").equals("1")) {
				String callInfoJson = result.getString("CallInfo").toString();
				// Set before any field is read, so if a later getString or Integer.valueOf throws,
				// the catch resets it to 0, while product may already hold a partly filled model.
				r = 1;
				product = new ProductModel();
				// CallInfo is read as a string and parsed again, which accepts either a nested
				// object or a JSON-encoded string.
				JSONObject objectArray = new JSONObject(callInfoJson);
				product.setId(Integer.valueOf(objectArray.getString("id")));
				product.setSkuid(Integer.valueOf(objectArray.getString("skuid")));
				product.setSalesataus(objectArray.getString("salesataus"));
				product.setSkuname(objectArray.getString("skuname"));
				product.setPrice(objectArray.getString("price"));
				product.setBrandid(Integer.valueOf(objectArray
						.getString("brandid")));
				product.setBrandname(objectArray.getString("brandname"));
				product.setAvgweight(objectArray.getString("avgweight"));
				product.setAvgnum(objectArray.getString("avgnum"));
				product.setAvgprice(objectArray.getString("avgprice"));
				product.setSpec(objectArray.getString("spec"));
				product.setFeature(objectArray.getString("feature"));
				// The client id is taken from the "shopid" key.
				product.setClientid(Integer.valueOf(objectArray
						.getString("shopid")));
				product.setFoodtechnology(objectArray
						.getString("foodtechnology"));
				product.setStoragemethod(objectArray
						.getString("storagemethod"));
				product.setPackagegrade(objectArray.getString("packagegrade"));
				product.setDealydelierydays(objectArray
						.getString("dealydelierydays"));
				product.setImgurl(objectArray.getString("imgurl"));
				product.setFirstcode(objectArray.getString("firstcode"));
				product.setOnsale(Integer.valueOf(objectArray
						.getString("onsale")));
				product.setSaleprice(objectArray.getString("saleprice"));
				product.setSaleamount(Integer.valueOf(objectArray
						.getString("saleamount")));
				product.setSalestart(objectArray.getString("salestart"));
				product.setSaleexpired(objectArray.getString("saleexpired"));
				product.setRemark(objectArray.getString("remark"));
				// 已出售
				product.setSelledNum(objectArray.getString("selledNum"));
				// 返现
				product.setCashBack(objectArray.getString("cashBack"));
				JSONArray imageListJson = new JSONArray(
						objectArray.getString("imageList"));
				// Cleared so that parsing a second response replaces the urls instead of appending
				// to them.
				imageUrls.clear();
				for (int i = 0; i < imageListJson.length(); i++) {
					JSONObject sJsonObject = imageListJson.getJSONObject(i);
					imageUrls.add(sJsonObject.getString("imgurl"));
				}
			} else if (result != null && result.has("Success")
					&& result.getString("Success").equals("-1")) {
				r = -1;
				if (result.has("ErrorMsg")) {
					errorMessage = result.optString("ErrorMsg");
				}
			}
		} catch (NumberFormatException e) {
			r = 0;
			e.printStackTrace();
		} catch (JSONException e) {
			r = 0;
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * 添加商品图片
	 */
	final void addProductImages() {
		// Adds one full-size ImageView per url to imagesLayout, in list order, and hands each view
		// to an ImageLoadCallback along with its url.
		for (int i = 0; i < imageUrls.size(); i++) {

			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			imageView.setLayoutParams(params);
			ImageLoaderHelper.loadImage(imageUrls.get(i),
					new ImageLoadCallback(this, imageView));
			imagesLayout.addView(imageView);
			recycleImage(imageView);
		}
	}

	/**
	 * 图片释放
	 */
	private void recycleImage(ImageView imageView) {
		// Takes the view's drawable as a BitmapDrawable, detaches it, and recycles its bitmap; a
		// null view or a view without a drawable is left untouched.
		if (imageView != null && imageView.getDrawable() != null) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) imageView
					.getDrawable();
			final Bitmap bitmap = bitmapDrawable.getBitmap();
			// The view lets go of the drawable before its bitmap is recycled, so the view is not
			// left holding the recycled bitmap.
			imageView.setImageDrawable(null);
			if (bitmap != null) {
				bitmap.recycle();
			}
			System.gc();
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The dialog passed to SubmitCallback is dismissed there after the response is parsed.
		LoadingDialog2 dialog = new LoadingDialog2(context,false,true);
		dialog.setLoadingText("正在提交...");
		dialog.showLoading();
		SubmitCallback callback = new SubmitCallback(this, dialog);
		new Thread(new SubmitThread(this, callback)).start();
	}

	/**
	 * Returns 1 for Success "1" with a CallInfo other than "[null]", returns -1 only for Success
	 * "-1" with ErrorCode "2002", and returns 0 in every other case.
	 */
	private int parseOrderResponse(JSONObject result) {
		int r = 0;
		try {
			if (result != null && result.has("Success")) {
				if (result.getString("Success").equals("1")) {
					r = 1;
					// A CallInfo whose text is exactly "[null]" is treated as a failed order and
					// falls to the else branch, which returns 0.
					if (!"[null]".equals(result.get("CallInfo").toString())) {

						JSONArray parentjson = new JSONArray(result.getString(
								"CallInfo").toString());

						// A single OrderModel is overwritten for each array element, so the id
						// saved after the loop comes from the last element.
						OrderModel order = new OrderModel();

						for (int i = 0; i < parentjson.length(); i++) {
							JSONObject objectArray = parentjson
									.getJSONObject(i);

							order.setGift(objectArray.getString("gift"));
							order.setPayment(Integer.valueOf(objectArray
									.getString("payment")));
							order.setStatus(Integer.valueOf(objectArray
									.getString("status")));
							order.setOrdercount(objectArray
									.getString("ordercount"));
							order.setTel(objectArray.getString("tel"));
							order.setCustprice(Float.valueOf(objectArray
									.getString("custprice")));
							order.setUserid(Integer.valueOf(objectArray
									.getString("userid")));
							order.setContact(objectArray.getString("contact"));
							order.setDiscount(Float.valueOf(objectArray
									.getString("discount")));
							order.setAppointment(objectArray
									.getString("appointment"));
							order.setClientid(objectArray.getString("clientid"));
							order.setId(Integer.valueOf(objectArray
									.getString("id")));
							order.setPrice(Float.valueOf(objectArray
									.getString("price")));
							order.setAddress(objectArray.getString("address"));
							order.setDistributerid(objectArray
									.getString("distributerid"));
							order.setDomain(objectArray.getString("domain"));
							order.setDelivery_fee(objectArray
									.getString("delivery_fee"));
							order.setSiteid(Integer.valueOf(objectArray
									.getString("siteid")));
							order.setDelivery(Integer.valueOf(objectArray.getString("delivery")));
							order.setOrdercode(Long.valueOf(objectArray.getString("ordercode")));
						}
						// Only the order id is stored in preferences; the rest of the model is
						// discarded.
						preferences.setOrderSharePreference(order.getId());
					} else {
						r = 0;
					}

				} else if (result.has("Success")
						&& result.getString("Success").equals("-1")) {
					r = 0;
					if (result.has("ErrorCode")
							&& result.getString("ErrorCode").equals("2002")) {
						// Returns at once; SubmitCallback treats -1 as an expired login and sends
						// the user to the login screen.
						return -1;
					}
				}
			}
		} catch (JSONException e) {
			r = 0;
			e.printStackTrace();
		}
		return r;
	}

	/**
	 * After every click, including back and buy, productNumText is refreshed with the current
	 * quantity.
	 */
	class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add_btn:
				quantity++;
				break;
			case R.id.reduction_btn:
				// Clamps at 1: a quantity of 1 stays 1, while 3 becomes 2.
				quantity = (quantity <= 1 ? 1 : quantity - 1);
				break;
			case R.id.booking_buy_btn:
				// This static login flag is also cleared by SubmitCallback when the server reports
				// an expired login.
				if (!MyApplication.LoginFlag) {
					new AlertDialog.Builder(context)
							.setTitle("提示")
							.setMessage("检测到您还没有登录,不能下单,是否立即登陆？")
							.setPositiveButton("是",new LoginPromptListener(this))
							.setNegativeButton("否", null)
							.show();
				} else {
					submitOrder();
				}
				break;

			case R.id.back:
				finish();
				break;
			default:
				break;
			}
			productNumText.setText(quantity + "");

		}

	}

	private void initViewPager() {
		// 首先计算dot点的尺寸，并设置dotLayout布局的参数
		screenWidth = this.getResources().getDisplayMetrics().widthPixels;

		// Sizes are scaled against a 1080-pixel-wide baseline; at 720 pixels the scale is
		// 0.666667, giving dotSize (int)11.33 = 11 and dotMargin (int)6.000003 = 6.
		dotSize = (int) (17.0 * computeScale(screenWidth, 1080, 6));
		dotMargin = (int) (9 * computeScale(screenWidth, 1080, 6));

		viewPager = (DecoratorViewPager) findViewById(R.id.viewPager);
		adImageView = (ImageView) findViewById(R.id.imageview); // 动态和静态图片之间的切换控件
		viewPager.setNestedpParent((ViewGroup) viewPager.getParent());
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(this);
		advertises = new ArrayList<Advertise>();
	}

	/**
	 * 设置广告图片
	 */
	final void setupBanner() {
		// Builds a single banner entry from the product's main image with an empty title and url,
		// so on the first load advertises holds one entry and setupPagerAdapter takes the
		// single-image branch.
		Advertise advertise = new Advertise();
		advertise.setTitle("");
		advertise.setUrl("");
		advertise.setImageUrl(product.getImgurl());
		advertises.add(advertise);
		addDots();
		// 设置viewpager的适配器
		setupPagerAdapter();
	}

	// 用来计算适配屏幕，平板的宽度
	public double computeScale(int currentScreenWidth, int baseScreeWidth,
			int scaleSize) {
		// The ints pass through Double.toString into BigDecimal so that the quotient is rounded
		// half up to scaleSize decimals; a base width of 0 makes divide throw ArithmeticException.
		BigDecimal currentScreenWidthB = new BigDecimal(
				Double.toString(currentScreenWidth));
		BigDecimal baseScreenWidthB = new BigDecimal(
				Double.toString(baseScreeWidth));
		double scale = currentScreenWidthB.divide(baseScreenWidthB, scaleSize,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		return scale;
	}

	/**
	 * Adds one dot per advertise, margined on all four sides, and marks the first dot as selected;
	 * with an empty list nothing is added and dotViews keeps its previous value.
	 */
	private void addDots() {
		// 根据滚动图片集合的大小设置
		if (advertises.size() > 0) {
			dotViews = new ImageView[advertises.size()];
			for (int i = 0; i < advertises.size(); i++) {
				ImageView view = new ImageView(context);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						new ViewGroup.LayoutParams(dotSize, dotSize));
				layoutParams.leftMargin = dotMargin;
				layoutParams.rightMargin = dotMargin;
				layoutParams.topMargin = dotMargin;
				layoutParams.bottomMargin = dotMargin;
				view.setLayoutParams(layoutParams);
				view.setImageResource(R.drawable.page_p);
				dotLayout.addView(view);
				dotViews[i] = view;
			}
			dotViews[0].setImageResource(R.drawable.page_l);
		}

	}

	private void setupPagerAdapter() {
		// With a single image the pager is hidden and a static ImageView shows it, and clicking it
		// opens the ad page.
		if (advertises.size() == 1) {
			adImageView.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
			loadAdImage(0, adImageView);
			adImageView.setOnClickListener(new AdClickListener(this));
		} else if (advertises.size() == 0) {// 集合等于0的时候就直接显示占位图
			adImageView.setVisibility(View.VISIBLE);
			adImageView.setImageResource(R.drawable.loadingbg_homepage);
			viewPager.setVisibility(View.GONE);
		} else {
			// Both rows load the same images by index j, so each advertise has two views.
			pageImageViews = new ImageView[2][];
			pageImageViews[0] = new ImageView[advertises.size()];
			pageImageViews[1] = new ImageView[advertises.size()];
			ImageView imageView = null;
			for (int i = 0; i < pageImageViews.length; i++) {
				for (int j = 0; j < pageImageViews[i].length; j++) {
					imageView = new ImageView(context);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					loadAdImage(j, imageView);
					pageImageViews[i][j] = imageView;
				}
			}

			pagerAdapter = new ViewPagerAdapter(context, pageImageViews,
					advertises);
			viewPager.setAdapter(pagerAdapter);
			// 默认放在中间位置
			viewPager.setCurrentItem(advertises.size() * 50);
		}
	}

	/**
	 * 加载详情页的图片
	 */
	private void loadAdImage(int position, ImageView imageView) {

		// Loads the image url of the advertise at the given position into the given view; the
		// listener receives the same view.
		ImageLoader.getInstance().displayImage(
				advertises.get(position).getImageUrl(),
				imageView,
				DisplayImageOptionsFactory.create(),
				new AdImageLoadListener(this, imageView));
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Maps the pager position onto an advertise index; with 3 ads, position 151 selects dot 1.
	 */
	@Override
	public void onPageSelected(int position) {
		// 显示底部轮播图片点显示
		updateDots(position % advertises.size());
	}

	/**
	 * 轮播图片下方若图片有多张 以圆点来区分
	 */
	private void updateDots(int position) {
		// Only the dot at the given index gets page_l, and all the others get page_p.
		for (int i = 0; i < dotViews.length; i++) {
			if (i == position) {
				dotViews[i].setImageResource(R.drawable.page_l);
			} else {
				dotViews[i].setImageResource(R.drawable.page_p);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the product detail image views added by addProductImages.
		imagesLayout.removeAllViews();
	}

	/** 微信分享部分 */
	private void shareToWeChat() {
		// Builds a webpage message titled with the product's skuname and carrying the launcher
		// icon as its thumbnail, then sends it only when ShareUtils reports that WeChat is
		// installed and shows a toast otherwise.
		final IWXAPI api = WXAPIFactory.createWXAPI(
				BookingDetailsActivity.this, "YOUR_WECHAT_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.shop.example/";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = product.getSkuname();
		msg.description = "鲜店，新鲜菜，放心肉！";
		msg.thumbData = ThumbnailUtils.bitmapToBytes(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.ic_launcher), true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransactionId("webpage");
		req.message = msg;
		req.scene = 0;
		if (!ShareUtils.isWeChatInstalled(context)) {// 微信客户端不存在
			ToastUtil.showToast(context, "您未安装微信客户端");
		} else {
			api.sendReq(req);
		}

	}

	/**
	 * The prefix followed by the current time in milliseconds, or just the milliseconds when the
	 * prefix is null.
	 */
	private String buildTransactionId(String str) {
		return (str == null) ? String.valueOf(System.currentTimeMillis())
				: (str + System.currentTimeMillis());
	}


	/**
	 * 轮播自动翻页
	 */
	static class PollHandler extends Handler {
		/**
		 * Holds a strong reference to the activity, which handleMessage reads directly.
		 */
		private BookingDetailsActivity mActivity;

		PollHandler(BookingDetailsActivity activity) {
			mActivity = activity;
		}

		/**
		 * Each message moves the pager forward one page and queues another empty message after
		 * refreshDelay, so once started it keeps advancing every 3000 ms.
		 */
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mActivity.viewPager.setCurrentItem(mActivity.viewPager.getCurrentItem() + 1);
			sendEmptyMessageDelayed(0, mActivity.refreshDelay);
		}
	}

	/**
	 * 商品详情加载完成: 显示商品, 不存在则显示空页面
	 */
	static class ProductLoadCallback extends Handler {
		private BookingDetailsActivity mActivity;
		private LoadingDialog mDialog;

		ProductLoadCallback(BookingDetailsActivity activity, LoadingDialog dialog) {
			mActivity = activity;
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			BookingDetailsActivity a = mActivity;
			// Parsing runs here on the main thread, and the dialog is dismissed before either
			// outcome is shown.
			int result = a.parseProductResponse((JSONObject) msg.obj);
			mDialog.dismiss();
			if (result == 1) {
				ProductModel p = a.product;
				a.productNameText.setText(p.getSkuname());
				// While onsale is 1 the sale price is shown; otherwise the regular price is shown,
				// and the original-price line always shows the regular price.
				a.priceText.setText("￥" + (p.getOnsale() == 1 ? p.getSaleprice() : p.getPrice()));
				a.originalPriceText.setText("原价￥" + p.getPrice());
				a.cashBackText.setText("返现" + p.getCashBack() + "元");
				a.soldText.setText("已售" + p.getSelledNum() + "份");
				a.courierText.setText(p.getDealydelierydays() + "天后发货");
				a.productNumText.setText(a.quantity + "");
				// setupBanner reads product.getImgurl(), so it must run after the successful parse
				// above.
				a.setupBanner();
				a.addProductImages();
				a.backgroundLayout.setVisibility(View.VISIBLE);
			} else {
				// errorMessage is set only by a Success "-1" response that carries ErrorMsg; other
				// failures go straight to the empty view.
				if (a.errorMessage != null) {
					ToastUtil.show(a, a.errorMessage);
				}
				a.showEmptyView();
			}
		}
	}

	/**
	 * 预约下单完成: 去完善预约信息
	 */
	static class SubmitCallback extends Handler {
		private BookingDetailsActivity mActivity;
		private LoadingDialog2 mDialog;

		SubmitCallback(BookingDetailsActivity activity, LoadingDialog2 dialog) {
			mActivity = activity;
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A result of 1 opens the booking completion screen, -1 clears the login flag and
			// opens login, and 0 shows a retry message.
			int result = mActivity.parseOrderResponse((JSONObject) msg.obj);
			mDialog.dismiss();
			if (result == 1) {
				mActivity.startActivity(new Intent(mActivity, CompleteBookingOrderActivity.class));
			} else if (result == -1) {// 登录失效
				MyApplication.LoginFlag = false;
				ToastUtil.show(mActivity, "登录已失效，请重新登录！");
				mActivity.startActivity(new Intent(mActivity, UserLoginActivity.class));
			} else {
				ToastUtil.show(mActivity, "预约失败，请稍后重试！");
			}
		}
	}

	/**
	 * 点击轮播图片: 打开广告页面
	 */
	static class AdClickListener implements View.OnClickListener {
		private BookingDetailsActivity mActivity;

		AdClickListener(BookingDetailsActivity activity) {
			mActivity = activity;
		}

		@Override
		public void onClick(View v) {
			// Always opens the first advertise; this listener is attached only in the single-image
			// branch of setupPagerAdapter.
			Advertise advertise = mActivity.advertises.get(0);
			mActivity.startActivity(new Intent(mActivity, AdvertiseWebView.class)
					.putExtra("Url", advertise.getUrl()).putExtra("title", advertise.getTitle()));
		}
	}

	/**
	 * 未登录: 去登录
	 */
	class LoginPromptListener implements DialogInterface.OnClickListener {

		LoginPromptListener(ButtonClickListener listener) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Only opens the login screen; nothing here places the order, so the user must press
			// buy again after logging in.
			startActivity(new Intent(BookingDetailsActivity.this, UserLoginActivity.class));
		}
	}
}
