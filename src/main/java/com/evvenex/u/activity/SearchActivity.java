/*
 * Searches the products of the shop held in Fragment1.mShopModel for names containing the typed
 * text. The search button starts mRunnable on a worker thread, which fetches the shop's whole
 * product list and keeps matching id and name pairs in mTmpList. mHandler, on the main thread,
 * copies them into mResultList and into the name list that backs the adapter. Tapping a row opens
 * GoodsDetailsActivity with that product's id.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.evvenex.u.R;
import com.evvenex.u.fragment.Fragment1;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.ProductModel;
import com.evvenex.u.util.LoadingAnim;
import com.evvenex.u.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品搜索: 在当前店铺的商品中按名称查找
 */
public class SearchActivity extends Activity {
	private EditText mSearchEdit;
	private Button mSearchBtn;
	private ListView mListView;
	private ArrayAdapter<String> mAdapter;
	private ArrayList<String> mNameList;
	/**
	 * Kept index-aligned with mNameList, so the position of a tapped row picks the matching
	 * product id.
	 */
	private ArrayList<ProductModel> mResultList;
	private ArrayList<ProductModel> mTmpList;
	private LoadingAnim mDialog;
	/**
	 * Non-null while a search runs; a second tap then only shows the dialog and starts no new
	 * thread, and the handler sets it back to null.
	 */
	private Thread mThread;
	private String mSearchStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		mDialog = new LoadingAnim(this, false);
		initView();
	}

	private void initView() {
		mSearchEdit = (EditText) findViewById(R.id.searchname);
		mSearchBtn = (Button) findViewById(R.id.searchBtn);
		mListView = (ListView) findViewById(R.id.searchafter);
		mNameList = new ArrayList<String>();
		mResultList = new ArrayList<ProductModel>();
		mAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mNameList);
		mListView.setAdapter(mAdapter);

		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchStr = mSearchEdit.getText().toString().trim();
				// The input is trimmed, so text of only spaces also counts as empty.
				if (mSearchStr.isEmpty()) {
					ToastUtils.showToast(SearchActivity.this, "请输入搜索内容");
				} else {
					mDialog.showDialog();
					if (mThread == null) {
						mThread = new Thread(mRunnable);
						mThread.start();
					}
				}
			}
		});

		// 点击商品,跳转到商品详情
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						GoodsDetailsActivity.class);
				intent.putExtra("productId", mResultList.get(position).getId());
				startActivity(intent);
			}
		});
	}

	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Results go into a local list published in one assignment at the end; with no shop,
			// or a missing or unsuccessful reply, it stays empty and the not-found toast follows.
			ArrayList<ProductModel> tmpList = new ArrayList<ProductModel>();
			if (Fragment1.mShopModel != null) {
				Rest rest = new Rest();
				rest.get("UserShopProductList", "?sid="
						+ Fragment1.mShopModel.getId(), null);
				JSONObject result = rest.getResponseJSONObject();
				if (result != null) {
					try {
						if (result.has("Success")
								&& result.getString("Success").equals("1")) {
							JSONArray jsonArray = new JSONArray(result
									.getString("CallInfo").toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								// contains is case-sensitive and matches anywhere in the name,
								// e.g. a search for 12 matches A12B.
								JSONObject js = jsonArray.getJSONObject(i);
								// 名称中含有搜索内容的商品
								if (js.getString("skuname").contains(mSearchStr)) {
									ProductModel model = new ProductModel();
									model.setId(Integer.valueOf(js.getString("id")));
									model.setSkuname(js.getString("skuname"));
									tmpList.add(model);
								}
							}
						}
					} catch (NumberFormatException e) {
						// A bad id or missing field stops the loop, but products matched before it
						// are still kept and shown.
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			mTmpList = tmpList;
			// Sent on every path, so the loading dialog always closes.
			mHandler.sendEmptyMessage(1);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reset first so the next tap can start a fresh search thread.
			mThread = null;
			mDialog.dismissDialog();
			mResultList.clear();
			mResultList.addAll(mTmpList);
			mNameList.clear();
			for (int i = 0; i < mResultList.size(); i++) {
				mNameList.add(mResultList.get(i).getSkuname());
			}
			mAdapter.notifyDataSetChanged();
			// Runs after the list is refreshed, so an empty result both clears the old rows and
			// shows the toast.
			if (mResultList.isEmpty()) {
				ToastUtils.showToast(SearchActivity.this, "没有找到相关商品");
			}
		}
	};
}
