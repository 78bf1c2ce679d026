/*
 * Lets the user switch the current shop community by picking an open city from a popup, searching
 * sites by name in that city, or locating the device and listing nearby sites. Clicks set
 * mQueryType and start mRunnable on a worker thread, which makes a blocking Rest request, parses
 * the response into shared fields (mFoundList, mFoundCities, mCallInfo) and posts a code to
 * mHandler. mHandler copies the results into the adapter lists on the main thread, dismisses the
 * progress dialog and clears mThread so the next query can start. Location runs through AMap with
 * a one-second timer countdown that offers a retry when it runs out without coordinates. Choosing
 * a site saves its id and name to shared preferences, records it in the local history table, and
 * restarts HomePageActivity.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evvenex.u.R;
import com.evvenex.u.adapter.DistributerAdapter;
import com.evvenex.u.adapter.OpenCityAdapter;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.CityModel;
import com.evvenex.u.sql.RecordManger;
import com.evvenex.u.util.BaseListViewHeigthUtil;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ProgressDialog;
import com.evvenex.u.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAddressActivity extends Activity implements AMapLocationListener {
	/**
	 * Message codes 1, 2 and 3, used by the worker thread when it posts to mHandler; the location
	 * timer also posts SEARCHCITY_CODE, but to the separate handler.
	 */
	private static final int SEARCHCITY_CODE = 1;
	private static final int POSITIONING_CODE = SEARCHCITY_CODE + 1;
	private static final int SEARCHSITELIST_CODE = POSITIONING_CODE + 1;
	private ImageView mBack, mPositioning, mClearEdittextBtn;
	private TextView mMyCity;
	private Button mSearchBtn;
	private EditText mSearchEditText;
	private LinearLayout mQueryOpenCityLayout, mSearchLayout, mRecordLayout;
	private ListView mDistributerListView, mRecordListView;
	private ProgressDialog mDialog;
	private RelativeLayout relative;
	private DistributerAdapter mDistributerAdapter, mRecordAdapter;
	private OpenCityAdapter mOpenCityAdapter;
	private Rest mRest;
	private LocationManagerProxy mLocationManagerProxy;
	private FrameLayout popu_openCity;
	private PopupWindow popupWindow;
	/**
	 * mDistributerArrayList backs the result list and is changed only in mHandler;
	 * mOpenCityArrayList is created anew each time the city popup opens; mRecordArrayList is
	 * reloaded from the history table in onResume.
	 */
	private ArrayList<CityModel> mDistributerArrayList, mOpenCityArrayList,
			mRecordArrayList;
	/**
	 * mHandler treats a non-null, non-empty mCallInfo as a successful site query, which is why the
	 * worker nulls it before each request.
	 */
	private JSONArray mCallInfo;
	/**
	 * mFoundList is one reused list that the site branches clear before refilling; mFoundCities is
	 * replaced on every open-city query.
	 */
	private ArrayList<CityModel> mFoundList = new ArrayList<CityModel>(), mFoundCities; // 子线程查到的,在主线程中交给列表
	/**
	 * mRunnable acts on the values "OpenCity", "SearchSiteList" and "SiteList"; each is set just
	 * before a worker is started.
	 */
	private String mCity, mSearchStr, mQueryType;
	private AlertDialog mAlertDialog;
	private double mLatitude, mLongitude;
	/**
	 * Non-null while a query runs; click handlers start a worker only when it is null, and
	 * mHandler resets it, so a request made while one runs starts no second thread.
	 */
	private Thread mThread;
	/**
	 * mCityId goes with the location search and mChooseCityID with the name search; only
	 * mChooseCityID changes, when a city is picked in the popup.
	 */
	private int mCityId = 0, mChooseCityID = 25;
	private RecordManger mRecordManger;
	/**
	 * Timer ticks left before a location attempt counts as failed; it is static, so every instance
	 * shares it, and clearTimer puts it back to 8.
	 */
	private static int LocationTime = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeaddress);
		mCityId = 25;
		initView();
		initListView();
		initRecordListView();
	}

	private void initView() {
		relative = (RelativeLayout) findViewById(R.id.relative);
		mBack = (ImageView) findViewById(R.id.search_back);
		mMyCity = (TextView) findViewById(R.id.search_city);
		mQueryOpenCityLayout = (LinearLayout) findViewById(R.id.queryopencity);
		mPositioning = (ImageView) findViewById(R.id.positioning);
		mSearchEditText = (EditText) findViewById(R.id.search_edit);
		mClearEdittextBtn = (ImageView) findViewById(R.id.search_clear);
		mSearchBtn = (Button) findViewById(R.id.search_btn);

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Keeps mSearchStr in step with the field and shows the clear icon only while there is
		// text; the search button reads mSearchStr, not the EditText.
		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mSearchEditText.getText().toString().isEmpty()) {
					mClearEdittextBtn.setVisibility(View.INVISIBLE);
				} else {
					mClearEdittextBtn.setVisibility(View.VISIBLE);
				}
				mSearchStr = mSearchEditText.getText().toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// One listener class serves all four views by switching on the view id.
		mSearchBtn.setOnClickListener(new QueryOpenCityClickListener());
		mClearEdittextBtn.setOnClickListener(new QueryOpenCityClickListener());
		mQueryOpenCityLayout.setOnClickListener(new QueryOpenCityClickListener());
		mPositioning.setOnClickListener(new QueryOpenCityClickListener());
		mRest = new Rest();
		mDialog = new ProgressDialog(ChangeAddressActivity.this, true, false);
	}

	private void initListView() {
		mSearchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		mDistributerListView = (ListView) findViewById(R.id.search_distributer);
		mDistributerArrayList = new ArrayList<CityModel>();
		mDistributerAdapter = new DistributerAdapter(ChangeAddressActivity.this,
				mDistributerArrayList);
		mDistributerListView.setAdapter(mDistributerAdapter);
		mDistributerListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Adds the site to history only when no record already has its community
						// id; with an empty history the loop is skipped and it is added directly.
						boolean IsAddRecordFlag = true;
						if (mRecordArrayList.size() > 0) {
							for (int i = 0; i < mRecordArrayList.size(); i++) {
								if (mRecordArrayList.get(i).getmCommunityId() == mDistributerArrayList.get(position).getmCommunityId()) {
									IsAddRecordFlag = false;
									break;
								}
							}
							if (IsAddRecordFlag) {
								mRecordManger.add(mDistributerArrayList.get(position).getmCommunityId(),mDistributerArrayList.get(position).getDomainname(), mDistributerArrayList.get(position).getAddress());
							}
						} else {
							mRecordManger.add(mDistributerArrayList.get(position).getmCommunityId(),mDistributerArrayList.get(position).getDomainname(), mDistributerArrayList.get(position).getAddress());
						}

						// The old home page is finished through its static reference before the
						// new shop id and name are saved and a fresh HomePageActivity is started.
						HomePageActivity.mCloseActivity.finish();

						BaseSharedPreferences sharedPreferences = new BaseSharedPreferences(ChangeAddressActivity.this);
						sharedPreferences.setShopSharePreference(mDistributerArrayList.get(position).getmCommunityId());
						sharedPreferences.setShopNameSharePreference(mDistributerArrayList.get(position).getDomainname());
						Intent intent = new Intent(ChangeAddressActivity.this,HomePageActivity.class);
						startActivity(intent);

						// The distributer and selected-brand preferences are cleared on every
						// switch, after the new shop id and name have been written.
						sharedPreferences.clearSharePreference(BaseSharedPreferences.DistributerSharePreference);
						sharedPreferences.clearSharePreference(BaseSharedPreferences.SelectedBrandSharePreference);
						finish();
					}
				});
	}

	private void initRecordListView() {
		mRecordLayout = (LinearLayout) findViewById(R.id.recordLayout);
		mRecordListView = (ListView) findViewById(R.id.recordListView);
		mRecordArrayList = new ArrayList<CityModel>();
		mRecordAdapter = new DistributerAdapter(ChangeAddressActivity.this,
				mRecordArrayList);
		// The manager must exist before onResume queries it and before item clicks add to it;
		// onCreate runs this before onResume.
		mRecordManger = new RecordManger(ChangeAddressActivity.this);
		mRecordListView.setAdapter(mRecordAdapter);

		findViewById(R.id.cleanHistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRecordManger.clearTable();
				// Calls onResume directly to reload from the now-empty table, which empties the
				// list and hides the record layout.
				onResume();
			}
		});

		mRecordListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same switch as a search result, but without a history insert since the
						// entry already comes from the history table.
						HomePageActivity.mCloseActivity.finish();

						BaseSharedPreferences sharedPreferences = new BaseSharedPreferences(ChangeAddressActivity.this);
						sharedPreferences.setShopSharePreference(mRecordArrayList.get(position).getmCommunityId());
						sharedPreferences.setShopNameSharePreference(mRecordArrayList.get(position).getDomainname());
						Intent intent = new Intent(ChangeAddressActivity.this,HomePageActivity.class);
						startActivity(intent);

						sharedPreferences.clearSharePreference(BaseSharedPreferences.DistributerSharePreference);
						sharedPreferences.clearSharePreference(BaseSharedPreferences.SelectedBrandSharePreference);
						finish();
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mRecordArrayList != null) {
			// The list is cleared and refilled in place because the adapter holds this same list
			// object.
			mRecordArrayList.clear();
		}
		mRecordArrayList.addAll(findRecords());
		mRecordAdapter.notifyDataSetChanged();
		// The record list is resized to its children's total height after every reload.
		BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(mRecordListView);
		if (mRecordArrayList.size() > 0) {
			mRecordLayout.setVisibility(View.VISIBLE);
		} else {
			mRecordLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * <p>
	 * Description: 从记录表中查询数据
	 * </p>
	 * @return 所查询到的数组
	 */
	public List<CityModel> findRecords() {
		return mRecordManger.query();
	}

	/**
	 * Schedules a new task after 1 ms and then every 1000 ms that decrements LocationTime and
	 * posts SEARCHCITY_CODE; the existing timer is reused if there is one. Starting from 8, the
	 * eighth tick, about 7 seconds in, brings it to 0.
	 */
	private void getObtainTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = SEARCHCITY_CODE;
				LocationTime--;
				handler.sendMessage(msg);
			}
		};
		timer.schedule(task, 1, 1000);
	}

	/**
	 * Runs on the main thread and acts only on the tick that reaches exactly 0 while a coordinate
	 * is still 0; a successful fix calls clearTimer first, which stops the ticks. On failure
	 * clearTimer stops location and the dialog's retry button calls initPositioning again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SEARCHCITY_CODE:
				if (LocationTime == 0&& (mLatitude == 0 || mLongitude == 0)) {
					clearTimer();
					new AlertDialog.Builder(ChangeAddressActivity.this)
							.setTitle("提示").setMessage("定位失败，是否重新定位")
							.setNegativeButton("取消", null)
							.setPositiveButton("重新定位", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mDialog.setMessage("正在定位,请稍等...");
									mDialog.showDialog();
									initPositioning();
								}
							}).show();
				}
				break;
			}
		};
	};

	/**
	 * Body of the worker thread: each branch posts its code to mHandler whether or not the request
	 * worked, so the progress dialog is dismissed and mThread reset. Parse errors are logged and
	 * whatever was parsed before them is kept.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			mCallInfo = null; // 每次查询重新开始
			if ("OpenCity".equals(mQueryType)) {
				mFoundCities = new ArrayList<CityModel>();
				// Expects Success "1" and a CallInfo array whose elements each hold a Children
				// string; the cities from every element's Children are flattened into
				// mFoundCities.
				mRest.get("CityList", "?city=1", null);
				JSONObject result = mRest.getResponseJSONObject();
				if (result != null) {
					try {
						if (result.has("Success")
								&& result.getString("Success").equals("1")) {
							JSONArray ja = result.getJSONArray("CallInfo");
							JSONArray jsonArray = null;
							for (int i = 0; i < ja.length(); i++) {
								String Children = ja.getJSONObject(i).getString(
										"Children");
								// Children is parsed as JSON text; numeric fields arrive as
								// strings, so a non-numeric id throws NumberFormatException and
								// stops parsing the rest.
								jsonArray = new JSONArray(Children);
							for (int j = 0; jsonArray != null && j < jsonArray.length(); j++) {
								JSONObject jsonObject = jsonArray.getJSONObject(j);
								CityModel medol_OpenCity = new CityModel();
								medol_OpenCity.setCityId(Integer.valueOf(jsonObject.getString("id")));
								medol_OpenCity.setRegionCode(jsonObject.getString("RegionCode"));
								medol_OpenCity.setRegionName(jsonObject.getString("RegionName"));
								medol_OpenCity.setParentid(Integer.valueOf(jsonObject.getString("Parentid")));
								medol_OpenCity.setRemark(jsonObject.getString("Remark"));
								medol_OpenCity.setPpCode(jsonObject.getString("ppCode"));
								mFoundCities.add(medol_OpenCity);
							}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(SEARCHCITY_CODE);
			} else if ("SearchSiteList".equals(mQueryType)) {
				// Name search in the chosen city with coordinates fixed at 0; for city 25 and name
				// abc the query string is ?cityId=25&name=abc&lat=0&lon=0.
				mRest.get("SiteList", "?cityId=" + mChooseCityID + "&name="
						+ Uri.encode(mSearchStr) + "&lat=0&lon=0", null);
				JSONObject result = mRest.getResponseJSONObject();
				if (result != null) {
					try {
						if (result.has("Success")
								&& result.getString("Success").equals("1")) {
							mCallInfo = result.getJSONArray("CallInfo");

							// In this branch mFoundList is cleared only after a successful
							// response, and mHandler copies whatever it holds into the visible
							// list.
							if (mDistributerArrayList != null) {
								mFoundList.clear();
							}

							if (mCallInfo.length() > 0) {
								for (int i = 0; i < mCallInfo.length(); i++) {
									CityModel cityModel = new CityModel();
									JSONObject all = mCallInfo.getJSONObject(i);
									// id, provinceid and cityid are parsed as integers from their
									// string form; the other fields stay strings.
									cityModel.setmCommunityId(Integer.valueOf(all.getString("id")));
									cityModel.setProvinceid(Integer.valueOf(all.getString("provinceid")));
									cityModel.setCityid(Integer.valueOf(all.getString("cityid")));
									cityModel.setDomainname(all.getString("domainname"));
									cityModel.setSearchkeyname(all.getString("searchkeyname"));
									cityModel.setAddress(all.getString("address"));
									cityModel.setLat(all.getString("lat"));
									cityModel.setLon(all.getString("lon"));
									mFoundList.add(cityModel);
								}
							}
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mHandler.sendEmptyMessage(SEARCHSITELIST_CODE);
			} else if ("SiteList".equals(mQueryType)) {// 定位搜索
				// The location search sends the city id, an empty name and the fixed coordinates
				// as name-value pairs, with an empty query string.
				ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
				postParameters.add(new BasicNameValuePair("cityId", mCityId + ""));
				postParameters.add(new BasicNameValuePair("name", ""));
				postParameters.add(new BasicNameValuePair("lat", mLatitude + ""));
				postParameters.add(new BasicNameValuePair("lon", mLongitude + ""));
				mRest.get("SiteList", "", postParameters);
				JSONObject result = mRest.getResponseJSONObject();
				if (mDistributerArrayList != null) {
					mFoundList.clear(); // 没有找到时也不留上次的结果
				}
				if (result != null) {
				try {
					if (result.has("Success")&& result.getString("Success").equals("1")) {
						mCallInfo = result.getJSONArray("CallInfo");
						if (mCallInfo.length() > 0) {
							for (int i = 0; i < mCallInfo.length(); i++) {
								CityModel cityModel = new CityModel();
								JSONObject all = mCallInfo.getJSONObject(i);
								cityModel.setmCommunityId(Integer.valueOf(all.getString("id")));
								cityModel.setProvinceid(Integer.valueOf(all.getString("provinceid")));
								cityModel.setCityid(Integer.valueOf(all.getString("cityid")));
								cityModel.setDomainname(all.getString("domainname"));
								cityModel.setSearchkeyname(all.getString("searchkeyname"));
								cityModel.setAddress(all.getString("address"));
								cityModel.setLat(all.getString("lat"));
								cityModel.setLon(all.getString("lon"));
								mFoundList.add(cityModel);
							}
						}
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				mHandler.sendEmptyMessage(POSITIONING_CODE);
			}
		}
	};

	/**
	 * Slides the popup content up from one own height below into place over 300 ms.
	 */
	private void setOpenAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(300);
		animationSet.addAnimation(translateAnimation);
		popu_openCity.startAnimation(animationSet);
	}

	/**
	 * Runs the same upward slide as setOpenAnimation; its callers dismiss the popup right after
	 * starting it.
	 */
	private void setCloseAnimation() {
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(300);
		animationSet.addAnimation(translateAnimation);
		popu_openCity.startAnimation(animationSet);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Before the switch, every message copies mFoundList into the visible site list,
			// including the open-city code, where mFoundList still holds the last site results.
			mDistributerArrayList.clear();
			mDistributerArrayList.addAll(mFoundList);
			switch (msg.what) {
			case SEARCHCITY_CODE:
				// Appends to the list created when the popup opened; if nothing was found the list
				// stays empty and a failure toast is shown.
				mOpenCityArrayList.addAll(mFoundCities);
				if (mOpenCityArrayList.size() > 0) {
					mOpenCityAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.showToast(ChangeAddressActivity.this, "已开通城市查询失败。");
				}
				mDialog.dismissDialog();
				mThread = null;
				break;
			case POSITIONING_CODE:
				// A non-empty mCallInfo means the location search returned at least one site.
				if (mCallInfo != null && mCallInfo.length() > 0) {
					mSearchLayout.setVisibility(View.VISIBLE);
					mSearchLayout.setVisibility(View.VISIBLE);
					mDistributerAdapter.notifyDataSetChanged();
					BaseListViewHeigthUtil.setListViewHeightBasedOnChildren(mDistributerListView);
				} else {
					ToastUtils.showToast(ChangeAddressActivity.this, "定位获取小区失败");
				}
				mDistributerAdapter.notifyDataSetChanged();
				mDialog.dismissDialog();
				mThread = null;
				break;
			case SEARCHSITELIST_CODE:
				if (mCallInfo != null && mCallInfo.length() > 0) {
					mSearchLayout.setVisibility(View.VISIBLE);
					mDistributerAdapter.notifyDataSetChanged();
					BaseListViewHeigthUtil
							.setListViewHeightBasedOnChildren(mDistributerListView);
				} else {
					mSearchLayout.setVisibility(View.GONE);
					// With no matches, the results are hidden and a custom dialog with a close
					// button and a phone field is shown; submit toasts when the field is empty and
					// otherwise closes the dialog.
					mAlertDialog = new AlertDialog.Builder(ChangeAddressActivity.this).create();
					mAlertDialog.show();
					Window window = mAlertDialog.getWindow();
					window.setContentView(R.layout.dialog_search_no);
					ImageView dialog_dismiss = (ImageView) window.findViewById(R.id.searchcity_dialog_close);

					dialog_dismiss.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAlertDialog.dismiss();
						}
					});

					final EditText phonenumberStr = (EditText) window.findViewById(R.id.searchcity_dialog_phonenumber);
					Button searchcity_dialog_submit = (Button) window.findViewById(R.id.searchcity_dialog_submit);

					searchcity_dialog_submit.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String str = phonenumberStr.getText().toString();
							if ("".equals(str) || str == null || str.isEmpty()) {
								ToastUtils.showToast(ChangeAddressActivity.this, "请输入手机号码提交!!!");
							} else {
								mAlertDialog.dismiss();
							}
						}
					});

					// Clears these window focus flags so the phone field in the custom layout can
					// take the soft keyboard, then asks for the keyboard to be shown.
					mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				}
				mDistributerAdapter.notifyDataSetChanged();
				mDialog.dismissDialog();
				mThread = null;
				break;
			default:
				break;
			}
		}
	};

	private void initPositioning() {
		mLatitude = mLongitude = 0; // 每次定位重新开始,到时未定位才算失败
		// The countdown is started before the request, so a missing fix is reported through
		// handler.
		getObtainTimer();
		mDialog.setMessage("正在定位当前位置...");
		mDialog.showDialog();
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);
		mLocationManagerProxy.setGpsEnable(false);
		// Network-only location; fixes arrive in onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData("network", -1, 15, this);
	}

	private void clearTimer() {
		// Shared by a successful fix, the timeout and onDestroy; the null checks let it run when
		// no timer or location request was ever started.
		LocationTime = 8;
		mDialog.dismissDialog();

		setRemoveLocation();

		if (task != null) {
			task.cancel();
			task = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private Timer timer;
	private TimerTask task;

	class QueryOpenCityClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.queryopencity:
				final View view = LayoutInflater.from(ChangeAddressActivity.this)
				.inflate(R.layout.popuwindow_opencity, null);

				popu_openCity = (FrameLayout) view.findViewById(R.id.popu_openCity);
				ListView openCity = (ListView) view.findViewById(R.id.openCity);
				// Each time the popup opens, a fresh list and adapter are built and a new city
				// query is started, and the list fills when SEARCHCITY_CODE reaches mHandler.
				mOpenCityArrayList = new ArrayList<CityModel>();
				mOpenCityAdapter = new OpenCityAdapter(ChangeAddressActivity.this,
						mOpenCityArrayList);
				openCity.setAdapter(mOpenCityAdapter);

				mDialog.setMessage("正在为您查询已开通城市...");
				mDialog.showDialog();
				mQueryType = "OpenCity";
				if (mThread == null) {
					mThread = new Thread(mRunnable);
					mThread.start();
				}
				setOpenAnimation();
				openCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						mMyCity.setText(mOpenCityArrayList.get(position).getRegionName());
						// The picked city id is used by later name searches.
						mChooseCityID = mOpenCityArrayList.get(position).getCityId();
						setCloseAnimation();
						popupWindow.dismiss();
					}
				});
				// Tapping the popup's root frame outside the list closes the popup.
				popu_openCity.setOnClickListener(new View.OnClickListener() { // 注意弹窗的点击事件
					@Override
					public void onClick(View v) {
						setCloseAnimation();
						popupWindow.dismiss();
					}
				});
				popupWindow = new PopupWindow(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
				// A background drawable is what lets outside touches dismiss a PopupWindow on
				// older platform versions.
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
				popupWindow.setOutsideTouchable(true);
				popupWindow.setFocusable(true);
				popupWindow.showAsDropDown(relative);

				break;
			case R.id.positioning: // 定位方式
				mQueryType = "Positioning";
				initPositioning();
				break;
			case R.id.search_clear:
				mSearchEditText.setText("");
				mClearEdittextBtn.setVisibility(View.INVISIBLE);
				break;
			case R.id.search_btn:
				// mSearchStr is null until the user types, and the null check comes after the
				// empty-string comparison.
				if ("".equals(mSearchStr) || mSearchStr == null|| mSearchStr.isEmpty()) {
					ToastUtils.showToast(ChangeAddressActivity.this, "请输入搜索内容!!!");
				} else {
					mDialog.setMessage("正在搜索" + mSearchStr + "...");
					mDialog.showDialog();
					mQueryType = "SearchSiteList";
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
	}

	/**
	 * The platform LocationListener callbacks inherited through AMapLocationListener are left
	 * empty; only the AMapLocation overload does anything.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 marks a usable fix; the timer and location updates are stopped first so the
		// countdown cannot report failure, then the coordinates that the location search sends are
		// stored.
		if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
			clearTimer();

			amapLocation.getAddress();
			mCity = amapLocation.getCity();
			mLatitude = amapLocation.getLatitude();
			mLongitude = amapLocation.getLongitude();
			
			mCity = "上海市";
			mDialog.setMessage("正在为您查询附近小区");
			mDialog.showDialog();
			mQueryType = "SiteList";
			if (mThread == null) {
				mThread = new Thread(mRunnable);
				mThread.start();
			}
		}
	}

	private void setRemoveLocation() {
		// Removes this listener and destroys the proxy; nulling the field makes initPositioning
		// fetch the instance again on the next attempt.
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer and any location callbacks so neither fires after the activity is gone.
		clearTimer();
	}

	// 点击其他地方隐藏输入法
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On each touch down, hides the keyboard when an EditText has focus and the touch falls
		// outside it; the event is still dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Compares the touch point with the view's window position, with strict edges. An EditText at
	 * (20,100) sized 300x40 spans x 20 to 320 and y 100 to 140, so a touch at (50,200) returns
	 * true.
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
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
		// The token is null when the view is not attached to a window, in which case there is
		// nothing to hide.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
