/*
 * Runs the launch screen: it fades in a logo, checks connectivity, gets a network-based position
 * through the AMap location SDK, asks the REST "SiteList" call for nearby sites and then opens
 * HomePageActivity. Control moves from the animation's end to Determine_Network and, 1.5 s later,
 * to initPositioning, which starts an 8-tick countdown and location updates. A good fix in
 * onLocationChanged stops the countdown and runs mRunnable on a worker thread, whose result comes
 * back through mHandler. If the countdown ends with no coordinates, handler offers a retry or
 * going on without a site; on first launch GuideViewPager is opened over this screen.
 */
package com.evvenex.u.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.evvenex.u.R;
import com.evvenex.u.http.Rest;
import com.evvenex.u.model.CityModel;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.NetworkUtility;
import com.evvenex.u.util.ProgressDialog;
import com.evvenex.u.util.ToastUtils;
import com.evvenex.u.widget.GuideViewPager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * (项目启动页)
 */
@SuppressLint("HandlerLeak")
public class WelcomeActivity extends Activity implements AMapLocationListener {
	/**
	 * Ticks left before positioning counts as failed; the timer task lowers it once per second and
	 * clearTimer puts it back to 8. Being static, it is shared by every instance of this activity.
	 */
	protected static int LocationTime = 8;
	/**
	 * Message code mRunnable posts to mHandler once the site request ends, whether parsing worked
	 * or not.
	 */
	private static final int SITEID_CODE = 1;
	private Context mContext;
	private BaseSharedPreferences mSharedPreferences;
	/**
	 * 0.0 in either coordinate means "no fix yet"; the countdown handler tests for it.
	 */
	private double mLatitude = 0.0;
	private double mLongitude = 0.0;
	private int mCityId = 0;
	/**
	 * Set while a site request thread runs; onLocationChanged starts one only when this is null,
	 * and mHandler clears it.
	 */
	private Thread mThread;
	private Rest mRest;
	private ProgressDialog mDialog;
	/**
	 * Sites parsed by the last request; mHandler treats null as a failed load.
	 */
	private ArrayList<CityModel> mArrayList;
	private Timer timer;
	private TimerTask task;
	private String mAddress;
	private boolean User_First_Flag; // 判断是否是第一次开启应用
	private LocationManagerProxy mLocationManagerProxy;
	private ImageView mImageView;
	/**
	 * Receives each timer tick on the main thread and acts only when the counter is exactly 0.
	 * Example: the first tick comes after 1 ms and gives 7, each later one comes 1000 ms apart, so
	 * the eighth gives 0 about 7 s after positioning starts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				if (LocationTime == 0) {
					if (mLatitude == 0.0 || mLongitude == 0.0) {
						// Stops the countdown and location updates before asking, so no more ticks
						// arrive while the dialog is open.
						clearTimer();
						new AlertDialog.Builder(WelcomeActivity.this)
								.setTitle("提示").setMessage("定位失败，是否重新定位")
								.setCancelable(false)
								.setNegativeButton("取消", new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Going on without a fix clears the stored shop preference
										// before opening the home page.
										mSharedPreferences
												.clearSharePreference(BaseSharedPreferences.ShopSharePreference);
										Intent intent = new Intent(
												WelcomeActivity.this,
												HomePageActivity.class);
										startActivity(intent);
										finish();
									}
								})
								.setPositiveButton("重新定位",
										new OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												mDialog.setMessage("正在定位,请稍等...");
												mDialog.showDialog();
												// A retry starts a new countdown and location
												// request from zeroed coordinates.
												initPositioning();
											}
										}).show();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Runs on mThread, off the main thread. mArrayList is replaced only when Success is "1" and
	 * CallInfo has entries; otherwise it keeps its earlier value.
	 */
	Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("cityId", mCityId + ""));
			postParameters.add(new BasicNameValuePair("name", ""));
			postParameters
					.add(new BasicNameValuePair("lat", mLatitude + ""));
			postParameters.add(new BasicNameValuePair("lon", mLongitude + ""));
			mRest.get("SiteList", "", postParameters);
			JSONObject result = mRest.getResponseJSONObject();
			try {
				if (null != result && result.has("Success")) {
					if (result.getString("Success").equals("1")) {
						JSONArray callInfo = result.getJSONArray("CallInfo");
						if (callInfo.length() > 0) {
							mArrayList = new ArrayList<CityModel>();
							for (int i = 0; i < callInfo.length(); i++) {
								CityModel model = new CityModel();
								JSONObject data = callInfo.getJSONObject(i);
								// Numeric fields arrive as strings; a non-numeric one throws
								// NumberFormatException and the whole result is dropped.
								model.setmCommunityId(Integer.valueOf(data
										.getString("id")));
								model.setProvinceid(Integer.valueOf(data
										.getString("provinceid")));
								model.setCityid(Integer.valueOf(data
										.getString("cityid")));
								model.setDomainname(data
										.getString("domainname"));
								model.setSearchkeyname(data
										.getString("searchkeyname"));
								model.setAddress(data.getString("address"));
								model.setLat(data.getString("lat"));
								model.setLon(data.getString("lon"));
								mArrayList.add(model);
							}
						}
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mArrayList = null; // 数据有误: 按加载失败处理
			} catch (JSONException e) {
				e.printStackTrace();
				mArrayList = null;
			}
			// Posted after every run, including after an exception, so the main thread can close
			// the dialog and clear mThread.
			mHandler.sendEmptyMessage(SITEID_CODE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// City id sent as the cityId parameter of the site request.
		mCityId = 25;
		mRest = new Rest();
		mDialog = new ProgressDialog(this, false, false);
		mSharedPreferences = new BaseSharedPreferences(this);
		// Defaults to true when the key was never written, so the guide opens while this activity
		// stays beneath it.
		User_First_Flag = getSharedPreferences("FIRST_FLAG", MODE_PRIVATE).getBoolean(
				"FIRST", true);
		if (User_First_Flag) {
			Intent intent = new Intent(this, GuideViewPager.class);
			startActivity(intent);
		}
		mImageView = (ImageView) findViewById(R.id.imageView);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return from the guide with GuideViewPager.isBack set, the launch screen closes
		// instead of going on.
		if (GuideViewPager.isBack) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fades the logo from 10% to full opacity over 1500 ms; positioning starts only from
		// onAnimationEnd, and this is set up again on each resume.
		AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
		animation.setDuration(1500);
		mContext = getApplicationContext();
		animation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (Determine_Network()) {
					mDialog.setMessage("正在定位,请稍等...");
					mDialog.showDialog();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Skips positioning if the activity began finishing during the 1.5 s
							// delay, for example after Back.
							if (isFinishing()) return; // 已离开启动页则不再定位
							initPositioning();
						}
					}, 1500);
				}
			}
		});
		mImageView.setAnimation(animation);
	}
	
	/**
	 * 获取定时器
	 */
	private void getObtainTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				LocationTime--;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 1, 1000);
	}

	/**
	 * 关闭定时器
	 */
	private void clearTimer() {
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

	/**
	 * The null check lets this run when positioning never started or was already torn down.
	 */
	private void setRemoveLocation() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(this);
			mLocationManagerProxy.destory();
		}
		mLocationManagerProxy = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearTimer();
	}

	/**
	 * 判断网络(0代表未知,-1代表无连接,1代表Wi-Fi,2代表蓝牙,3代表移动网络)
	 */
	private boolean Determine_Network() {
		boolean isTrue = false;
		switch (NetworkUtility.getNetworkType(mContext)) {
		case -1:
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("当前网络连接不可用,请退出确认网络！")
					.setPositiveButton("确认退出", new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).show();
			break;
		case 0:
			Toast.makeText(this, "当前网络连接未知！", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(this, "当前处于Wi-Fi网络,正在加载中...", Toast.LENGTH_SHORT)
					.show();
			isTrue = true;
			break;
		case 2:
			Toast.makeText(this, "当前处于蓝牙网络,正在加载中...", Toast.LENGTH_SHORT)
					.show();
			isTrue = true;
			break;
		case 3:
			// Mobile subtypes 1 to 3 get a named toast; any other subtype goes on without one.
			switch (NetworkUtility.getNetworkSubType(mContext)) {
			case 1:
				Toast.makeText(this, "当前处于2G网络,正在加载中...", Toast.LENGTH_SHORT)
						.show();
				isTrue = true;
				break;
			case 2:
				Toast.makeText(this, "当前处于3G网络,正在加载中...", Toast.LENGTH_SHORT)
						.show();
				isTrue = true;
				break;
			case 3:
				Toast.makeText(this, "当前处于4G网络,正在加载中...", Toast.LENGTH_SHORT)
						.show();
				isTrue = true;
				break;
			default:
				isTrue = true;
				break;
			}
			break;
		default:
			isTrue = true;
			break;
		}
		return isTrue;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the launch screen at once and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 基本定位
	 */
	private void initPositioning() {
		// Zeroing first keeps coordinates from an earlier attempt from hiding a timeout in this
		// one.
		mLatitude = mLongitude = 0.0; // 每次定位重新开始,到时未定位才算失败
		getObtainTimer();
		mLocationManagerProxy = LocationManagerProxy.getInstance(WelcomeActivity.this);
		// Uses the network provider only, with GPS turned off, and passes 1000 and 15 as the time
		// and distance arguments.
		mLocationManagerProxy.setGpsEnable(false);
		mLocationManagerProxy.requestLocationData("network", 1000, 15, this);
	}

	/**
	 * The platform Location callbacks are empty; only the AMap overload below acts on fixes.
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
	public void onLocationChanged(AMapLocation location) {
		// Only a non-null location whose error code is 0 counts as a fix; anything else is logged
		// and the countdown keeps running.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			clearTimer();
			mAddress = location.getAddress();
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			mDialog.dismissDialog();
			mDialog.setMessage("正在获取附近小区...");
			mDialog.showDialog();
			// Guards against a second site request while one is already running.
			if (mThread == null) {
				mThread = new Thread(mRunnable);
				mThread.start();
			}
		} else {
			Log.e("TAG", "Location ERR:" + (location == null ? "null" : location.getAMapException().getErrorCode()));
		}
	}
	
	/**
	 * Main-thread receiver for SITEID_CODE, handling both a loaded and a failed site list.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SITEID_CODE:
				mDialog.dismissDialog();
				mThread = null;
				if (null != mArrayList) {
					mSharedPreferences.clearSharePreference(BaseSharedPreferences.ShopSharePreference);
					// Stores the first site's community id as the shop preference before opening
					// the home page.
					mSharedPreferences.setShopSharePreference(mArrayList.get(0).getmCommunityId());
					Intent intent = new Intent(WelcomeActivity.this,HomePageActivity.class);
					startActivity(intent);
					finish();
				} else {
					// On failure, Cancel clears the shop preference and opens the home page;
					// Reload restarts positioning from the start.
					ToastUtils.showToast(WelcomeActivity.this, "获取附近小区失败");
					new AlertDialog.Builder(WelcomeActivity.this)
					.setTitle("提示")
					.setMessage("数据加载失败,是否重新定位加载?")
					.setNegativeButton("取消",
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mSharedPreferences.clearSharePreference(BaseSharedPreferences.ShopSharePreference);
									Intent intent = new Intent(WelcomeActivity.this,HomePageActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.setPositiveButton("重新加载",
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mDialog.setMessage("正在定位,请稍等...");
									mDialog.showDialog();
									initPositioning();
								}
							}).show();
				}
				break;
			}
		}
	};
}
