/*
 * Shows the user account page: the login state, links to orders, red packets and common problems,
 * and a customer service call. Views are looked up and click listeners set in onActivityCreated,
 * once the fragment's view exists. onResume then switches between the login prompt and the stored
 * phone number based on MyApplication.LoginFlag, and passes the cart item count to
 * HomePageActivity. Orders and red packets open only for a logged-in user; otherwise the login
 * screen opens instead.
 */
package com.evvenex.u.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.activity.HomePageActivity;
import com.evvenex.u.activity.MyApplication;
import com.evvenex.u.activity.MyOrderActivity;
import com.evvenex.u.activity.ProblemsActivity;
import com.evvenex.u.activity.RedPackageActivity;
import com.evvenex.u.activity.UserLoginActivity;
import com.evvenex.u.util.BaseSharedPreferences;
import com.evvenex.u.util.BaseShopCart;

/**
 * Acts as the click listener for every tappable row and dispatches on the view id in onClick.
 */
public class Fragment3 extends Fragment implements View.OnClickListener {
	private LinearLayout mUserOrderLayout;
	private LinearLayout mUserRedPackageLayout;// 我的红包
	private LinearLayout mLoginBtn;// 登陆
	private TextView mLoginText;// 显示登陆字样
	private TextView mPhoneNumberText;// 显示登陆用户的帐号

	private LinearLayout mCallBtn;// 拨打电话
	private LinearLayout mProblemsBtn;// 常见问题
	private TextView mCustomerPhoneNumber; // 客服电话

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment3, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView relies on getView, so it has to run after onCreateView has returned the
		// inflated layout.
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so returning from the login screen shows the phone number
		// without recreating the fragment.
		if (MyApplication.LoginFlag) {
			mPhoneNumberText.setVisibility(View.VISIBLE);
			mLoginText.setVisibility(View.GONE);
			mPhoneNumberText.setText(new BaseSharedPreferences(getActivity())
					.getUserPhoneNumber());
		} else {
			mPhoneNumberText.setVisibility(View.GONE);
			mLoginText.setVisibility(View.VISIBLE);
		}
		// Pushes the current cart item count to HomePageActivity each time this page resumes.
		HomePageActivity.setUpDateShopCartNum(BaseShopCart.getInstance()
				.getItemAmount());
	}

	private void initView() {
		mUserOrderLayout = (LinearLayout) getView().findViewById(
				R.id.myorder);
		mUserRedPackageLayout = (LinearLayout) getView().findViewById(
				R.id.myredpackage);
		mLoginBtn = (LinearLayout) getView().findViewById(R.id.loginbtn);
		mLoginText = (TextView) getView().findViewById(R.id.logintext);
		mPhoneNumberText = (TextView) getView().findViewById(
				R.id.phonenumber);
		mCallBtn = (LinearLayout) getView().findViewById(R.id.call);
		mCustomerPhoneNumber = (TextView) getView().findViewById(
				R.id.customer_phonenumber);
		mProblemsBtn = (LinearLayout) getView().findViewById(
				R.id.problemsLayout);
		mUserOrderLayout.setOnClickListener(this);
		mUserRedPackageLayout.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		mCallBtn.setOnClickListener(this);
		mProblemsBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder:
			intentActivity(MyOrderActivity.class);
			break;
		case R.id.myredpackage:
			intentActivity(RedPackageActivity.class);
			break;
		case R.id.loginbtn:
			// Tapping the login row while already logged in does nothing.
			if (!MyApplication.LoginFlag) {
				Intent in = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(in);
			}
			break;
		case R.id.call:
			// The dialog shows the number as displayed, dashes included; the dashes are stripped
			// only when dialing.
			new AlertDialog.Builder(getActivity())
					.setMessage(mCustomerPhoneNumber.getText().toString())
					.setNegativeButton("取消", null)
					.setPositiveButton("呼叫",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									// keep as text so leading zeros of area codes survive
									String phoneNumber = mCustomerPhoneNumber
											.getText().toString()
											.replace("-", "");
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which on Android requires the CALL_PHONE permission.
									Intent intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse("tel:" + phoneNumber));
									getActivity().startActivity(intent);
								}
							}).show();
			break;
		case R.id.problemsLayout:
			Intent intent = new Intent(getActivity(), ProblemsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Routes the tap to the requested activity for a logged-in user and to the login screen
	 * otherwise.
	 */
	@SuppressWarnings("rawtypes")
	private void intentActivity(Class OtherActivity) {
		if (MyApplication.LoginFlag) {
			Intent is = new Intent(getActivity(), OtherActivity);
			startActivity(is);
		} else {
			Intent in = new Intent(getActivity(), UserLoginActivity.class);
			startActivity(in);
		}
	}
}
