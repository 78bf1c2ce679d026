/*
 * Logs a user in with a phone number and a four-digit code sent to that phone. A text watcher
 * keeps mPhoneNumber current as the field is edited. The code button starts a worker thread that
 * POSTs the number with device details, and the login button starts one that PUTs the number and
 * code. Each worker stores the reply in mResult and messages mHandler, which shows the outcome on
 * the main thread and clears mThread. After a code is sent, a Timer ticks once a second into a
 * second handler that counts mTimes down from 60 and resets the button at zero.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.common.MsgDigest;
import com.evvenex.u.http.Rest;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.ProgressDialog;
import com.evvenex.u.util.ToastUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends Activity implements View.OnClickListener {

	/** 获取验证码 **/
	private static final int OBTAIN_CODE = 1;
	/** 提交登陆 **/
	private static final int VALIDATION_CODE = 2;

	private Rest mRest;
	/**
	 * Non-null while a request is running; both buttons skip starting a thread when it is set, and
	 * mHandler sets it back to null after handling the reply.
	 */
	private Thread mThread;
	private BaseSharedPreferences mSharedPreferences;

	private ProgressDialog mDialog;
	/**
	 * The runnable assigns the reply before sending its message, so mHandler reads the reply for
	 * that request.
	 */
	private JSONObject mResult;
	private TimerTask task;
	private Timer timer;
	/**
	 * True when no countdown is running; getObtainTimer clears it and clearTimer sets it again, so
	 * taps on the code button during a countdown do nothing.
	 */
	private boolean mFiestGetObtainFlag = true;
	/**
	 * Seconds left in the countdown; the timer task decrements it and clearTimer restores 60.
	 */
	private int mTimes = 60;

	private LinearLayout mGetObtainLayout;
	private LinearLayout mGetObtainBtn;
	private EditText mLoginPhonenumberEditText;
	private TextView mGetObtainText;
	private TextView mGetObtainTime;
	private EditText mLoginValidationEditText;
	private Button mLoginButton;
	private LinearLayout mCallBtn;
	private TextView mCustomerPhoneNumberText;

	private ImageView mLoginBackImageView;

	/**
	 * Stays null until the user first edits the field, which isMobile treats as invalid.
	 */
	private String mPhoneNumber;
	private String mValidationNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userlogin);
		mSharedPreferences = new BaseSharedPreferences(this);
		initView();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
	    mLoginBackImageView = (ImageView) findViewById(R.id.login_back);
		mLoginPhonenumberEditText = (EditText) findViewById(R.id.login_phonenumber);
		mGetObtainBtn = (LinearLayout) findViewById(R.id.getObtainBtn);
		mGetObtainText = (TextView) findViewById(R.id.getObtainText);
		mGetObtainLayout = (LinearLayout) findViewById(R.id.getObtainLayout);
		mGetObtainTime = (TextView) findViewById(R.id.getObtainTime);
		mLoginValidationEditText = (EditText) findViewById(R.id.login_validation);
		mLoginButton = (Button) findViewById(R.id.login_btn);
		mCallBtn = (LinearLayout) findViewById(R.id.call);
		mCustomerPhoneNumberText = (TextView) findViewById(R.id.customer_phonenumber);

		mDialog = new ProgressDialog(this, false, false);
		mRest = new Rest();

		mLoginBackImageView.setOnClickListener(this);
		mGetObtainBtn.setOnClickListener(this);
		mLoginButton.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);

		mLoginPhonenumberEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mPhoneNumber = mLoginPhonenumberEditText.getText().toString()
						.trim();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.login_back:
		        this.finish();
		        break;
			case R.id.getObtainBtn:
				// 获取验证码
				if (mFiestGetObtainFlag) {
					// The number is checked before any thread starts, so an invalid number is
					// never sent.
					if (!isMobile(mPhoneNumber)) {
						ToastUtils.showToast(UserLoginActivity.this, "请输入正确的手机号。");
						return;
					}
					if (mThread == null) {
						mThread = new Thread(mRunnable);
						mThread.start();
						mDialog.setMessage("正在发送...");
						mDialog.showDialog();
					}
				}
				break;
			case R.id.login_btn:
				// 点击登陆
				mValidationNumber = mLoginValidationEditText.getText()
						.toString().trim();
				// The code must be exactly four characters after trimming; for example "123" or
				// "12345" is rejected with a toast and no request is made.
				if (!isMobile(mPhoneNumber)
						|| !(mValidationNumber.length() == 4)) {
					ToastUtils.showToast(UserLoginActivity.this, "请输入正确的手机号。");
					return;
				}
				if (mThread == null) {
					mThread = new Thread(runnable);
					mThread.start();
					mDialog.setMessage("正在提交验证，请稍候...");
					mDialog.showDialog();
				}
				break;
			case R.id.call:
				// 点击电话图标
				new AlertDialog.Builder(this)
						.setMessage(
								mCustomerPhoneNumberText.getText().toString())
						.setNegativeButton("取消", null)
						.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 按文本拨号,区号的0不丢
								String phoneNumber = mCustomerPhoneNumberText
										.getText().toString()
										.replace("-", "");
								Intent i = new Intent(Intent.ACTION_CALL, Uri
										.parse("tel:" + phoneNumber));
								startActivity(i);
							}
						}).show();
				break;
		}
	}

	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// The device ID from TelephonyManager is sent as IMEI, and Build.MODEL is sent as the
			// device field.
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			String device = tm.getDeviceId();
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("mobile", mPhoneNumber));
			postParameters.add(new BasicNameValuePair("device", Build.MODEL));
			postParameters.add(new BasicNameValuePair("IMEI", device));
			// This call blocks the worker thread; the reply is then taken from mRest as a JSON
			// object.
			mRest.post("UserCaptcha", null, null, postParameters);
			mResult = mRest.getResponseJSONObject();
			mHandler.sendEmptyMessage(OBTAIN_CODE);
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			postParameters.add(new BasicNameValuePair("mobile", mPhoneNumber));
			postParameters.add(new BasicNameValuePair("captcha",
					mValidationNumber));
			mRest.put("UserCaptcha", null, null, postParameters);
			mResult = mRest.getResponseJSONObject();
			mHandler.sendEmptyMessage(VALIDATION_CODE);
		}

	};

	/**
	 * Created as a field of the activity, so its messages are handled on the main thread, where
	 * the views can be updated.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case OBTAIN_CODE:
				try {
					// Success is compared as the string "1"; a null reply, a missing key or any
					// other value shows the failure toast.
					if (mResult != null && mResult.has("Success")
							&& mResult.getString("Success").equals("1")) {
						ToastUtils.showToast(UserLoginActivity.this, "发送成功,请注意查收。");
						mGetObtainText.setText("重新获取");
						mGetObtainLayout.setVisibility(View.VISIBLE);
						// Starts the countdown and clears mFiestGetObtainFlag, so the code button
						// is ignored until the countdown ends.
						getObtainTimer();
					} else {
						ToastUtils.showToast(UserLoginActivity.this,
								"发送失败,请确认手机号重新获取。");
					}
					mDialog.dismissDialog();
					mThread = null;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case VALIDATION_CODE:
				try {
					if (mResult != null && mResult.has("Success")
							&& mResult.getString("Success").equals("1")) {
						// The user id comes from the first entry of the CallInfo array, and an id
						// of 0 means the code was rejected.
						JSONArray mCallInfo = mResult.getJSONArray("CallInfo");
						String UserId = mCallInfo.getJSONObject(0).getString(
								"userid");
						if (Integer.valueOf(UserId) == 0) {
							ToastUtils
									.showToast(UserLoginActivity.this, "验证失败,请重新验证。");
						} else {
							ToastUtils.showToast(UserLoginActivity.this, "验证成功");
							// Saves the user id, the MD5 digest of the code, the phone number and
							// a logged-in flag, then sets the app-wide LoginFlag before closing
							// the screen.
							mSharedPreferences.setUserSharePreference(Integer
									.valueOf(UserId), MsgDigest
									.MD5(mValidationNumber), mPhoneNumber, true);
							MyApplication.LoginFlag = true;
							UserLoginActivity.this.finish();
						}
					} else {
						ToastUtils
								.showToast(UserLoginActivity.this, "请求失败,请重新验证。");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// These steps follow the try block, so the dialog closes and a new request is
				// allowed even after a JSONException.
				mDialog.dismissDialog();
				mThread = null;
				break;
			}
		};
	};

	/**
	 * 验证码计时器
	 */
	private void getObtainTimer() {
		// An existing Timer is reused, but each call schedules a new task on it.
		if (timer == null)
			timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = OBTAIN_CODE;
				mTimes--;
				handler.sendMessage(msg);
			}

		};
		// The first tick comes after 1 ms and then one every second; mTimes shows 59 at once and
		// reaches 0 on the sixtieth tick, about 59 seconds later.
		timer.schedule(task, 1, 1000);
		mFiestGetObtainFlag = false;
	}

	/**
	 * 计时器清空
	 */
	private void clearTimer() {
		// Restores the starting count and the flag so the next tap can send a new code, then
		// cancels and drops both the task and the timer.
		mTimes = 60;
		mFiestGetObtainFlag = true;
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
	 * 验证手机号码
	 */
	public static boolean isMobile(String mobiles) {
		boolean flag = false;
		// matches() needs the whole string to be a 1 followed by ten digits; "12345678901" passes,
		// while a leading space, a plus sign or a twelfth digit fails.
		Pattern pattern = Pattern.compile("1[0-9]{10}");
		if (mobiles != null && !mobiles.isEmpty()) {
			Matcher matcher = pattern.matcher(mobiles);
			if (matcher.matches()) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 计时器时时监控
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == OBTAIN_CODE) {
				mGetObtainTime.setText(String.valueOf(mTimes));
				if (mTimes <= 0) {
					mGetObtainText.setText("获取验证码");
					mGetObtainLayout.setVisibility(View.GONE);
					clearTimer();
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any running countdown so no more ticks are sent once the activity is gone.
		clearTimer();
	}

}
