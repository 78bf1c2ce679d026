/*
 * Fragment that loads a product list in the background and shows it in a ListView. onCreateView
 * builds the views in initView, then loadData hides the background layout, shows the loading
 * dialog and starts a thread with a ProductLoadCallback handler. The handler expects a message
 * whose obj is a JSONObject. It parses that object into the shared products list on the main
 * thread, refreshes the adapter, closes the dialog and shows the background again. initView must
 * run before loadData, because loadData and the handler use the views, list and adapter it
 * creates.
 */
package com.evvenex.u.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.ProductAdapter;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.LoadingDialog;
import com.evvenex.u.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingFragment extends Fragment {
	Context context;
	LoadingDialog loadingDialog;
	LinearLayout backgroundLayout;
	ListView bookingListView;
	List<ProductModel> products;
	ProductAdapter productAdapter;
	/**
	 * Holds the last value passed to onHiddenChanged; it starts as false.
	 */
	private boolean hidden = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_booking, container, false);
		context = getActivity();
		loadingDialog = new LoadingDialog(context, false);
		// Order matters: loadData uses backgroundLayout, and the handler later uses products and
		// productAdapter, all of which initView sets.
		initView(view);
		loadData();
		return view;
	}

	private void initView(View view) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display curScreen = windowManager.getDefaultDisplay();
		// Screen width in pixels, used below as the footer width in place of MATCH_PARENT.
		int width = curScreen.getWidth();
		backgroundLayout = (LinearLayout) view.findViewById(R.id.background_layout);
		bookingListView = (ListView) view.findViewById(R.id.booking_listview);
		View footerView = new View(context);
		footerView.setBackgroundColor(context.getResources().getColor(R.color.color_F0));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		params.width = width;
		// Layout params are in pixels, so the blank footer is 100 px tall whatever the screen
		// density, leaving space below the last row.
		params.height = 100;
		footerView.setLayoutParams(params);
		bookingListView.addFooterView(footerView);
		// A transparent selector means pressed rows show no highlight.
		bookingListView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		products = new ArrayList<ProductModel>();
		// The same list object is later cleared and refilled in place by parseProducts, then
		// announced through notifyDataSetChanged.
		productAdapter = new ProductAdapter(context, products);
		bookingListView.setAdapter(productAdapter);
		bookingListView.setOnItemClickListener(new ProductItemClickListener(this));
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 加载数据
	 */
	final void loadData() {
		// Hidden while loading; the handler makes it visible again whatever the result.
		backgroundLayout.setVisibility(View.GONE);
		// 显示ProgressDialog
		loadingDialog.show();
		// The handler is built here on the main thread, so handleMessage runs on the main thread
		// where views may be changed.
		final ProductLoadCallback callback = new ProductLoadCallback(this);
		new Thread(new ProductLoadRunnable(this, callback)).start();
	}

	/**
	 * 解析json数据 转换成ProductModel
	 * 
	 * @return 0: 不成功 1:成功 -1:ERROR
	 */
	private int parseProducts(JSONObject jsonObj) {
		// Returns 1 when Success is "1", -1 when it is "-1", and 0 for null input, a missing key,
		// any other value, or a parse failure. The list is cleared first, so any non-1 result
		// shows no old items. If an item fails midway, the items parsed before it stay in the
		// list.
		int status = 0;
		products.clear();
		try {
			// getString turns a numeric 1 into "1", so both a number and a string match.
			if (jsonObj != null && jsonObj.has("Success") && jsonObj.getString("Success").equals(1 + "")) {
				status = 1;
				// CallInfo is read as text and parsed again, so it works whether the field holds
				// an array or a string of array text.
				JSONArray goods = new JSONArray(jsonObj.getString("CallInfo").toString());
				// 解析json数据
				for (int i = 0; i < goods.length(); i++) {
					JSONObject o = goods.getJSONObject(i);
					ProductModel productModel = new ProductModel();

					// Integer.valueOf throws NumberFormatException on non-numeric text, for
					// example "12a", and the catch below then turns the result into 0.
					productModel.setId(Integer.valueOf(o.getString("id")));
					productModel.setSkuid(Integer.valueOf(o.getString("skuid")));
					productModel.setSkuname(o.getString("skuname"));
					productModel.setPrice(o.getString("price"));
					productModel.setBrandid(Integer.valueOf(o.getString("brandid")));
					productModel.setBrandname(o.getString("brandname"));
					productModel.setAvgweight(o.getString("avgweight"));
					productModel.setAvgnum(o.getString("avgnum"));
					productModel.setAvgprice(o.getString("avgprice"));
					productModel.setSpec(o.getString("spec"));
					productModel.setFeature(o.getString("feature"));
					productModel.setDealydelierydays(o.getString("dealydelierydays"));
					productModel.setRemark(o.getString("remark"));
					productModel.setImgurl(o.getString("imgurl"));
					productModel.setFirstcode(o.getString("firstcode"));
					productModel.setOnsale(Integer.valueOf(o.getString("onsale")));
					productModel.setSaleprice(o.getString("saleprice"));
					productModel.setSaleamount(Integer.valueOf(o.getString("saleamount")));
					productModel.setSalestart(o.getString("salestart"));
					productModel.setSaleexpired(o.getString("saleexpired"));
					productModel.setSelledNum(o.getString("selledNum"));
					productModel.setCashBack(o.getString("cashBack"));
					products.add(productModel);
				}
			} else if (jsonObj != null && jsonObj.has("Success") && jsonObj.getString("Success").equals(-1 + "")) {
				status = -1;
			}
		} catch (NumberFormatException e) {
			status = 0;
			e.printStackTrace();
		} catch (JSONException e) {
			status = 0;
			e.printStackTrace();
		}
		return status;
	}


	/**
	 * 预售商品加载完成
	 */
	static class ProductLoadCallback extends Handler {
		/**
		 * Holds a strong reference to the fragment and reads its fields directly.
		 */
		private BookingFragment mFragment;

		ProductLoadCallback(BookingFragment fragment) {
			mFragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any result other than 1, including -1, shows the same network error toast.
			if (mFragment.parseProducts((JSONObject) msg.obj) != 1) {
				ToastUtil.show(mFragment.context, "网络连接错误，加载失败！");
			}
			// These three steps run on success and failure alike, so the dialog is always
			// dismissed.
			mFragment.productAdapter.notifyDataSetChanged();
			mFragment.loadingDialog.dismiss();
			mFragment.backgroundLayout.setVisibility(View.VISIBLE);
		}
	}
}
