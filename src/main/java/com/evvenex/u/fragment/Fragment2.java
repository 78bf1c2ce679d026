/*
 * Shows one shop's products grouped by brand in two panes: a left list of brand names and a right
 * pinned-header expandable list of each brand's products, with both adapters backed by the same
 * mData list. onCreateView reads the shop id from Fragment1.mShopModel, wires both lists and calls
 * loadData. For a non-zero shop id, loadData clears the shared cart and starts mRunnable on a
 * worker thread, which fetches and parses the product list and posts it to mHandler. On the main
 * thread, mHandler rebuilds mData through initData, refreshes both adapters, and then either
 * offers a retry dialog or expands every group and jumps to the brand saved in preferences.
 * mThread acts as a guard so that a new fetch starts only while no thread is stored in it; the
 * handler resets it to null.
 */
package com.evvenex.u.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.ChangeAddressActivity;
import com.evvenex.u.adapter.LeftAdapter;
import com.evvenex.u.adapter.RightAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.BrandModel;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.widget.PinnedHeaderExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment2 extends Fragment implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener {
	private Context mContext;

	private PinnedHeaderExpandableListView mRightListView;
	private ListView mLeftListView;

	private RightAdapter mRightAdapter;
	private LeftAdapter mLeftAdapter;

	/**
	 * Brand groups shared by both adapters; initData refills this same instance in place, so the
	 * adapters created with it see the new contents after notifyDataSetChanged.
	 */
	private ArrayList<BrandModel> mData;

	/**
	 * Non-null while a fetch is running; loadData and the retry button start a thread only when it
	 * is null, and mHandler clears it on every result.
	 */
	private Thread mThread;
	private LoadingAnim mDialog;
	private LinearLayout mProductListNullLayout;
	private LinearLayout mPruductListLayout;
	private TextView mChooseAddressText;

	private BaseSharedPreferences mSharedPreferences;

	/**
	 * Zero means no shop is chosen, in which case loadData shows the empty layout and fetches
	 * nothing.
	 */
	private int mShopId = 0;
	/**
	 * When false, the next onResume scrolls the right list to the brand stored in preferences and
	 * then sets it back to true; otherwise onResume only refreshes the right adapter.
	 */
	private boolean mHideFlag = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mData = new ArrayList<BrandModel>();
		// mShopId is set only here, so a shop chosen later is picked up only when the view is
		// created again.
		if (Fragment1.mShopModel != null) {
			mShopId = Fragment1.mShopModel.getId();
		}
		mContext = getActivity();
		mSharedPreferences = new BaseSharedPreferences(mContext);
		View view = inflater.inflate(R.layout.fragment2, container, false);
		mDialog = new LoadingAnim(mContext, false);
		mProductListNullLayout = (LinearLayout) view
				.findViewById(R.id.productListNull);
		mPruductListLayout = (LinearLayout) view
				.findViewById(R.id.pruductList);
		mChooseAddressText = (TextView) view.findViewById(R.id.chooseAddress);
		mChooseAddressText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						ChangeAddressActivity.class);
				startActivity(intent);
			}
		});

		mLeftListView = (ListView) view.findViewById(R.id.myLeftListView);
		mLeftAdapter = new LeftAdapter(mContext, mData);
		mLeftListView.setAdapter(mLeftAdapter);
		mLeftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A left row's position equals its group index because both adapters share mData;
				// the group is expanded first so its products are open when the right list jumps
				// to it.
				mRightListView.expandGroup(position);
				mRightListView.setSelectedGroup(position);
			}
		});

		mRightListView = (PinnedHeaderExpandableListView) view
				.findViewById(R.id.myRightListView);
		mRightAdapter = new RightAdapter(mContext, mData);
		mRightListView.setAdapter(mRightAdapter);
		// loadData runs after both adapters exist, since mHandler notifies them when the result
		// arrives.
		loadData();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Becoming visible clears mHideFlag so the onResume call below scrolls to the saved brand;
		// hiding leaves the flag as it is, so onResume just refreshes the adapter.
		if (!hidden) {
			mHideFlag = hidden;
		}
		onResume();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!mHideFlag) {
			// The right adapter maps the saved brand id to its group index.
			int selectedGroupPosition = mRightAdapter
					.getGroupPositionByid(mSharedPreferences
							.getSeletedBrandSharePreference());
			mRightListView.setSelectedGroup(selectedGroupPosition);
			mHideFlag = true;
		} else {
			mRightAdapter.notifyDataSetChanged();
		}
	}

	private void loadData() {
		// Items in the shared cart are dropped before loading, so they do not carry over into this
		// shop's list.
		if (BaseShopCart.getInstance().getItemAmount() > 0)
			BaseShopCart.getInstance().clear();
		if (mShopId == 0) {
			mProductListNullLayout.setVisibility(View.VISIBLE);
			mPruductListLayout.setVisibility(View.GONE);
		} else {
			mProductListNullLayout.setVisibility(View.GONE);
			mPruductListLayout.setVisibility(View.VISIBLE);
			// mHandler dismisses this dialog whether the fetch succeeds or fails.
			mDialog.showDialog();
			if (mThread == null) {
				mThread = new Thread(mRunnable);
				mThread.start();
			}
		}
	}

	Runnable mRunnable = new Runnable() {
		public void run() {
			Rest rest = new Rest();
			// The request runs synchronously on this worker thread, with the shop id passed as the
			// sid query parameter.
			rest.get("UserShopProductList", "?sid=" + mShopId, null);
			JSONObject result = rest.getResponseJSONObject();
			ArrayList<ProductModel> tmpList = new ArrayList<ProductModel>();
			if (result != null) {
				try {
					// Only a response whose Success field is the string 1 is parsed; any other
					// response leaves tmpList empty, which mHandler treats as a failure.
					if (result.has("Success")
							&& result.getString("Success").equals("1")) {
						// CallInfo holds the product array as a string, so it is parsed a second
						// time into a JSONArray.
						JSONArray jsonArray = new JSONArray(result.getString(
								"CallInfo").toString());
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = jsonArray.getJSONObject(i);
							ProductModel model = new ProductModel();
							// Numeric fields arrive as strings and go through Integer.valueOf; a
							// non-numeric value throws NumberFormatException, which the catch
							// below handles.
							model.setId(Integer.valueOf(js.getString("id")));
							model.setSkuid(Integer.valueOf(js.getString(
									"skuid")));
							model.setSkuname(js.getString("skuname"));
							model.setPrice(js.getString("price"));
							model.setBrandid(Integer.valueOf(js.getString(
									"brandid")));
							model.setBrandname(js.getString("brandname"));
							model.setAvgweight(js.getString("avgweight"));
							model.setAvgnum(js.getString("avgnum"));
							model.setAvgprice(js.getString("avgprice"));
							model.setSpec(js.getString("spec"));
							model.setRemark(js.getString("remark"));
							model.setImgurl(js.getString("imgurl"));
							model.setFirstcode(js.getString("firstcode"));
							model.setOnsale(Integer.valueOf(js.getString(
									"onsale")));
							model.setSaleprice(js.getString("saleprice"));
							model.setSaleamount(Integer.valueOf(js.getString("saleamount")));
							model.setSalestart(js.getString("salestart"));
							model.setSaleexpired(js.getString("saleexpired"));
							// The client id comes from Fragment1's shop model at parse time, not
							// from mShopId.
							model.setClientid(Fragment1.mShopModel.getId());
							tmpList.add(model);
						}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
					tmpList.clear(); // 读不全的列表当作加载失败
				}
			}
			// 在主线程中更新列表数据
			mHandler.obtainMessage(0, tmpList).sendToTarget();
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing mThread before anything else lets the retry button start a new fetch.
			mThread = null;
			mDialog.dismissDialog();
			if (getActivity() == null) {
				return; // 已离开页面
			}
			initData((ArrayList<ProductModel>) msg.obj);
			mRightAdapter.notifyDataSetChanged();
			mLeftAdapter.notifyDataSetChanged();
			// An empty list covers a network failure, an unsuccessful response, a parse error and
			// a shop with no products alike; each of these gets the retry dialog.
			if (mData.size() == 0) {
				new AlertDialog.Builder(getActivity())
						.setTitle("提示")
						.setMessage("数据加载失败,是否重新加载?")
						.setNegativeButton("取消", null)
						.setPositiveButton("重新加载",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										mDialog.showDialog();
										if (mThread == null) {
											mThread = new Thread(mRunnable);
											mThread.start();
										}
									}
								}).show();
			} else {
				View view_footer = LayoutInflater.from(mContext).inflate(
						R.layout.fragment2_footer, null);
				mRightListView.addFooterView(view_footer);
				// Every group is expanded first, then the list jumps to the brand saved in
				// preferences.
				deployExpandableListView(mData.size());
				int selectedGroupPosition = mRightAdapter.getGroupPositionByid(mSharedPreferences.getSeletedBrandSharePreference());
				mRightListView.setSelectedGroup(selectedGroupPosition);
			}
		}
	};

	private void deployExpandableListView(int expandableListSize) {
		mRightListView.setOnHeaderUpdateListener(this);
		mRightListView.setOnChildClickListener(this);
		mRightListView.setOnGroupClickListener(this, true);
		// Removing the group indicator hides the default expand arrow; the loop below opens every
		// group so that all products show at once.
		mRightListView.setGroupIndicator(null);
		for (int i = 0; i < expandableListSize; i++) {
			mRightListView.expandGroup(i);
		}
	}

	@Override
	public View getPinnedHeader() {
		// A new header view is inflated each time the list asks for one; updatePinnedHeader fills
		// in its text.
		View headerView = getActivity().getLayoutInflater()
				.inflate(R.layout.merchants_header_item2, null);
		headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return headerView;
	}

	@Override
	public void updatePinnedHeader(View headerView, int groupIndex) {
		TextView firstVisibleGroupTextView = (TextView) headerView
				.findViewById(R.id.header);
		// The pinned header shows the name of the group at the top of the right list, and the left
		// list highlights the same index, keeping the two panes in step while scrolling.
		BrandModel brand = (BrandModel) (mRightAdapter.getGroup(groupIndex));
		firstVisibleGroupTextView.setText(brand.getBrandName());
		mLeftAdapter.setSelected(groupIndex);
	}

	/**
	 * A visible row is taken from the list's children, offset by the first visible position, while
	 * an off-screen row is built by the adapter with no recycled view. For example, with rows 10
	 * to 14 on screen, pos 12 returns child 2 and pos 20 gets a newly built view.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition
				+ listView.getChildCount() - 1;
		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
			long arg3) {
		// Returning false lets the list handle the click as usual; only the left highlight
		// changes.
		mLeftAdapter.setSelected(arg2);
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView arg0, View arg1, int arg2,
			int arg3, long arg4) {
		// arg2 is the group position, so tapping a product highlights its brand on the left.
		mLeftAdapter.setSelected(arg2);
		return false;
	}

	/**
	 * Groups products by brand id in first-seen order: each product joins the existing BrandModel
	 * with the same id or starts a new one. For example, brand ids 5, 7, 5 give two groups, brand
	 * 5 with two products and brand 7 with one. Each product is checked against every group found
	 * so far.
	 */
	private void initData(ArrayList<ProductModel> mArrayList) {
		mData.clear();
		int num = 1;
		for (int i = 0; i < mArrayList.size(); i++) {
			ProductModel tmpProduct = mArrayList.get(i);
			boolean isAddedFlag = false;
			for (int j = 0; j < mData.size(); j++) {
				if (mData.get(j).getBrandId() == tmpProduct.getBrandid()) {
					mData.get(j).addProduct(tmpProduct);
					isAddedFlag = true;
					break;
				}
			}
			if (!isAddedFlag) {
				BrandModel tmpBrand = new BrandModel(tmpProduct.getBrandid(), tmpProduct.getBrandname());
				mData.add(tmpBrand);
				// num grows by one each time a brand is added and starts at 1 after the clear, so
				// it always equals the new size here and the new brand receives the product that
				// created it.
				if (mData.size() == num) {
					mData.get(num - 1).addProduct(tmpProduct);
					num++;
				}

			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The saved brand is cleared on every pause, so onResume and the load handler jump only to
		// a brand stored after that.
		mSharedPreferences.clearSharePreference(BaseSharedPreferences.SelectedBrandSharePreference);
	}
}
