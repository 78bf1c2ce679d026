/*
 * Collects a contact name, phone number, region and detailed address, validates them, and submits
 * either an update or a new address on a worker thread; the result arrives at a Handler that
 * closes the loading dialog and reports success or failure. An Address passed under the "KEY"
 * extra prefills the form. Tapping the region field opens a full-screen popup with province, city
 * and area tabs. Each tab tap moves an animated indicator and may reload the region list through
 * loadRegions, whose JSON answer parseRegions turns into the shared cities list. tabIndex,
 * parentCode and the indicator coordinates are shared by the popup methods.
 */
package com.evvenex.u.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvenex.u.R;
import com.evvenex.u.adapter.CityAdapter;
import com.evvenex.u.model.Address;
import com.evvenex.u.model.City;
import com.evvenex.u.util.BeanActivity;
import com.evvenex.u.util.LoadingDialog2;
import com.evvenex.u.util.ToastUtil;
import com.evvenex.u.widget.EditTextWithDel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BeanActivity implements View.OnClickListener{

	private EditTextWithDel contactEdit, telEdit, addressEdit, codeEdit;
	TextView cityEdit;
	/**
	 * Indicator position before and after the last tab switch; animateIndicator copies target into
	 * start before measureTab sets the new target, so each animation runs from the old tab to the
	 * new one. All four are 0 before the first measurement.
	 */
	private int startX, startY, targetX, targetY;
	private ImageView cursorImage;
	
	/**
	 * Address being edited, read from the "KEY" extra; null means the form creates a new address.
	 */
	Address editAddress;
	String provinceName = "", regionName = "", cityName = "", telNumber = "", contactName = "";
	String detailAddress;
	
	TextView provinceText, cityText, areaText;
	Context context;
	PopupWindow popupWindow;
	RelativeLayout backgroundLayout;
	LinearLayout cityLayout;
	ListView listView;
	List<City> cities;
	CityAdapter cityAdapter;
	/**
	 * Selected popup tab: 1 province, 2 city, 3 area; any other value leaves the highlight and
	 * target position unchanged.
	 */
	int tabIndex = 1;
	/**
	 * Parent code passed to loadRegions when the city tab is reopened.
	 */
	String parentCode = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addaddress);
		// Must be set before any toast, dialog or popup code below uses it.
		context = this;
		editAddress = (Address) getIntent().getSerializableExtra("KEY");
		initViews();
		fillForm();
	}
	
	private void initViews(){
		findViewById(R.id.back).setOnClickListener(this);
		contactEdit = (EditTextWithDel) findViewById(R.id.add_contact_edit);
		telEdit = (EditTextWithDel) findViewById(R.id.add_tel_edit);
		
		cityEdit = (TextView) findViewById(R.id.add_city_edit);
		
		addressEdit = (EditTextWithDel) findViewById(R.id.add_address_edit);
		codeEdit = (EditTextWithDel) findViewById(R.id.add_code_edit);
		
		findViewById(R.id.save_btn).setOnClickListener(this);
		cityEdit.setOnClickListener(this);
	}
	
	private void fillForm(){
		// Only contact, phone and detail address are prefilled; the region text and code field
		// keep their layout defaults. Any non-null address hides the editor views, whatever
		// isEditor returns.
		if(editAddress != null){
			contactEdit.setText(editAddress.getContact());
			telEdit.setText(editAddress.getTel());
			addressEdit.setText(editAddress.getAddress());
			//代表是编辑某地址
			findViewById(R.id.editor_view).setVisibility(View.GONE);
			findViewById(R.id.editor_layout).setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.add_city_edit:
			showCityPicker();
			break;
		case R.id.save_btn:
			// Checks run in order and only the first failure is shown: empty contact, invalid
			// phone, missing region, empty detail address.
			contactName = contactEdit.getText().toString().trim();
			telNumber = telEdit.getText().toString().trim();
			regionName = cityEdit.getText().toString();
			detailAddress = addressEdit.getText().toString().trim();
			if("".equals(contactName)){
				ToastUtil.show(context, "请输入联系人！！！");
			}else if(!isValidPhone(telNumber)){
				ToastUtil.show(context, "请输入正确的手机号！！！");
			}else if("".equals(regionName) && (editAddress == null || !editAddress.isEditor())){
				ToastUtil.show(context, "请选择区域！！！");
			}else if("".equals(detailAddress)){
				ToastUtil.show(context, "请输入详细地址！！！");
			}else{
				// The same isEditor check picks the path, so a supplied address whose isEditor is
				// false is still submitted as a new one.
				if(editAddress != null && editAddress.isEditor()){
					submitEdit();
				}else{
					submitNew();
				}
			}
			break;
		}
	}
	
	/**
	 * 修改某条地址
	 */
	final void submitEdit(){
		// The dialog is shown before the thread starts and handed to the callback, which dismisses
		// it when the result message arrives. The Handler is built here on the UI thread, so its
		// handleMessage runs on that thread and may touch views.
		LoadingDialog2 loadingDialog = new LoadingDialog2(context, false, false);
		loadingDialog.setMessage("正在提交，请稍候...");
		loadingDialog.show();
		final EditCallback handler = new EditCallback( this, loadingDialog);
		Thread thread = new Thread(new EditThread(this, handler));
		thread.start();
	}
	
	/**
	 * 添加新地址
	 */
	final void submitNew(){
		// Same flow as submitEdit; NewCallback inherits EditCallback's result handling unchanged.
		LoadingDialog2 loadingDialog = new LoadingDialog2(context, false, false);
		loadingDialog.setMessage("正在提交，请稍候...");
		loadingDialog.show();
		final NewCallback handler = new NewCallback( this, loadingDialog);
		Thread thread = new Thread(new NewThread(this, handler));
		thread.start();
	}
	
	/**
	 * Returns 1 when Success is the string "1", and -1 for null JSON or any other Success value,
	 * e.g. {"Success":"0"} gives -1; 0 comes back only if getString throws.
	 */
	private int parseResult(JSONObject json){
		int resultFlag = 0;
		try {
			if(json != null){
				if(json.has("Success") && json.getString("Success").equals("1")){
					resultFlag = 1;
				}else{
					resultFlag = -1;
				}
			}else{
				resultFlag = -1;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 显示地区选择框
	 */
	@SuppressLint("NewApi")
	private void showCityPicker(){
		// Views and list are bound and the slide-in and layout listener attached before the popup
		// is created and shown; provinces are requested last with no parent code.
		View layout = LayoutInflater.from(context).inflate(R.layout.popuwindow_bookingorder_checked_city, null);
		initPopupViews(layout);
		initListView(layout);
		slideInPopup();
		addLayoutListener();
		// The popup fills the screen; the empty BitmapDrawable background is what lets the
		// outside-touch and focus settings below close it on a tap outside.
		popupWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// 点击其他地方消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//点击外部可取消
		popupWindow.setOutsideTouchable(true);
		// 设置触摸或点击事件均可获取用户的输入
		popupWindow.setFocusable(true);
		popupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
		// Only the province tab is revealed here; city and area stay hidden as set in
		// initPopupViews.
		provinceText.setVisibility(View.VISIBLE);
		loadRegions(null, "getProvinces", "");
	}
	
	private void initPopupViews(View layout){
		backgroundLayout = (RelativeLayout) layout.findViewById(R.id.background_layout);
		cityLayout = (LinearLayout) layout.findViewById(R.id.city_layout);
		cursorImage = (ImageView) layout.findViewById(R.id.cursor_imageview);
		provinceText = (TextView) layout.findViewById(R.id.province_text);
		// All three tabs start invisible on every opening.
		provinceText.setVisibility(View.INVISIBLE);
		cityText = (TextView) layout.findViewById(R.id.city_text);
		cityText.setVisibility(View.INVISIBLE);
		areaText = (TextView) layout.findViewById(R.id.area_text);
		areaText.setVisibility(View.INVISIBLE);
		// Each opening resets to the first tab; the indicator animates from the previous
		// targetX/targetY, which persist across openings.
		tabIndex = 1;	//切换到第一个tab
		animateIndicator();
		provinceText.setOnClickListener(new CityTabClickListener());
		cityText.setOnClickListener(new CityTabClickListener());
		areaText.setOnClickListener(new CityTabClickListener());
	
		backgroundLayout.setOnClickListener(new BackgroundClickListener(this));
	}
	
	private void initListView(View layout){
		listView = (ListView) layout.findViewById(R.id.listview);
		// A fresh list per popup; parseRegions clears and refills it.
		cities = new ArrayList<City>();
		cityAdapter = new CityAdapter(context, new CityAdapterCallback(this));
		listView.setAdapter(cityAdapter);
	}
	
	/**
	 * 设置指示条状态
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	final void animateIndicator(){
		// The old target must be saved first, because selectTab overwrites targetX/targetY with
		// the new tab's position.
		startX = targetX;
		startY = targetY;
		switch(tabIndex){
		case 1:
			selectTab(provinceText);
			break;
		case 2:
			selectTab(cityText);
			break;
		case 3:
			selectTab(areaText);
			break;
		}
		// Deltas are in pixels; setFillAfter keeps the cursor at the new tab after the 300 ms run
		// instead of snapping back. Example: moving from a tab at x=0 to one at x=180 slides the
		// cursor 180 px right.
		TranslateAnimation animation = new TranslateAnimation(startX, targetX, startY, targetY);
		animation.setDuration(300);
		animation.setFillAfter(true);
		cursorImage.startAnimation(animation);
	}
	
	/**
	 * 高亮选中的tab，显示“请选择”，并让指示条对齐该tab
	 * @param textView
	 */
	@SuppressWarnings("deprecation")
	private void selectTab(TextView textView){
		// Every tab is reset to black before the chosen one is colored, so exactly one is
		// highlighted; its label is replaced with the prompt text, which measureTab then measures.
		provinceText.setTextColor(context.getResources().getColor(R.color.color_black));
		cityText.setTextColor(context.getResources().getColor(R.color.color_black));
		areaText.setTextColor(context.getResources().getColor(R.color.color_black));
		textView.setTextColor(context.getResources().getColor(R.color.welcome_bg));
		textView.setText("请选择");
		measureTab(textView);
	}
	
	private void measureTab(TextView textView){
		// UNSPECIFIED specs measure the label at its natural width, e.g. a label needing 120 px
		// gives the cursor a 120 px width regardless of the tab's laid-out size.
		textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int textViewWidth = textView.getMeasuredWidth();
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.width = textViewWidth;
		cursorImage.setLayoutParams(params);
		
		// getX/getY are relative to the tab's parent and include any translation; they are 0 until
		// the tab has been laid out.
		targetX = (int) textView.getX();
		targetY = (int) textView.getY();
	}
	
	/***
	 * 监听布局变化
	 */
	private void addLayoutListener(){
		// A new listener is attached on every opening and is called on each global layout pass of
		// the background's view tree.
		backgroundLayout.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
	}
	
	private void slideInPopup(){
		AnimationSet animationSet = new AnimationSet(true);
		// Slides cityLayout from one full own height below its place up into place over 500 ms.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(500);
		animationSet.addAnimation(animation);
		cityLayout.startAnimation(animationSet);
	}
	
	final void slideOutPopup(){
		AnimationSet animationSet = new AnimationSet(true);
		// Reverse of slideInPopup: from its place down by one own height.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		animation.setDuration(500);
		animationSet.addAnimation(animation);
		cityLayout.startAnimation(animationSet);
		// The background is hidden at once while the panel is still animating; the rest is handed
		// to DismissCallback through a worker thread.
		backgroundLayout.setVisibility(View.GONE);
		DismissCallback handler = new DismissCallback(this);
		Thread thread = new Thread(new DismissThread(this, handler));
		thread.start();
	}
	
	class CityTabClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			// Returning to provinces hides the deeper tabs and clears the chosen region and city
			// names before reloading.
			case R.id.province_text:
				cityText.setVisibility(View.INVISIBLE);
				areaText.setVisibility(View.INVISIBLE);
				tabIndex = 1;
				animateIndicator();
				regionName = "";	//重新指向了省
				cityName = "";
				loadRegions(null, "getProvinces", "");
				break;
			// Reopening the city tab hides the area tab, clears the names and reloads cities under
			// parentCode.
			case R.id.city_text:
				areaText.setVisibility(View.INVISIBLE);
				tabIndex = 2;
				animateIndicator();
				regionName = "";
				cityName = "";
				loadRegions(parentCode, "getCity", ""); 
				break;
			// The area tab only moves the indicator; the list shown is not reloaded.
			case R.id.area_text:
				tabIndex = 3;
				animateIndicator();
				break;
			}
		}
	}
	
	final void loadRegions(String code, String command, String characters){
		// A new Handler and thread per call; the command travels with both so the callback can
		// hand it to parseRegions.
		RegionLoadCallback handler = new RegionLoadCallback(this, command);
		Thread thread = new Thread(new RegionLoadThread(this, command, characters, code, handler));
		thread.start();
	}
	
	final int parseRegions(JSONObject json, String command){
		int sucess = 0;
		// Cleared first, so a failure leaves the list empty, unless the error happens mid-loop,
		// when entries parsed before it stay.
		cities.clear();
		try {
			// CallInfo is read as text and parsed again as a JSONArray; each element becomes one
			// City.
			if(json != null && json.has("Success") && json.getString("Success").equals("1")){
				sucess = 1;
				JSONArray jsonArray = new JSONArray(json.getString("CallInfo").toString());
				for(int i = 0; i < jsonArray.length(); i++){
					JSONObject object = jsonArray.getJSONObject(i);
					City city = new City();
					// getArea rows use different key names from province and city rows; a missing
					// key throws and the result becomes 0.
					if("getArea".equals(command)){
						city.setId(object.getString("id"));
						city.setRegionCode(object.getString("RegionCode"));
						city.setName(object.getString("RegionName"));
						city.setParentid(object.getString("Parentid"));
						city.setIsdel(object.getString("IsDel"));
						city.setRemark(object.getString("Remark"));
						city.setParentcode(object.getString("Parentcode"));
						city.setPpcode(object.getString("ppCode"));
						city.setActive(object.getString("active"));
					}else{
						city.setId(object.getString("id"));
						city.setPid(object.getString("pid"));
						city.setCode(object.getString("code"));
						city.setPcode(object.getString("pcode"));
						city.setName(object.getString("name"));
						city.setRemark(object.getString("remark"));
						city.setPpcode(object.getString("ppcode"));
						city.setActive(object.getString("active"));
						city.setIsdel(object.getString("isdel"));
					}
					cities.add(city);
				}
			}else if(json != null && json.has("Success") && json.getString("Success").equals("-1")){
				sucess = -1;
			}else{
				sucess = 0;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			sucess = 0;
		}
		return sucess;
	}
	
	public static boolean isValidPhone(String telNumber){
		// Requires exactly 11 digits: 1, then one of 3, 4, 5, 7, 8, then nine more. matches tests
		// the whole string, so "13812345678" passes while "12812345678" or a 12-digit value fails;
		// null and empty return false before matching.
		return !TextUtils.isEmpty(telNumber) && telNumber.matches("[1][34578]\\d{9}");
	}
	
	/**
	 * 修改地址的结果: 成功则回到地址列表
	 */
	static class EditCallback extends Handler {
		/**
		 * The activity is used to parse the response, show toasts and finish; the dialog is the
		 * one submitEdit or submitNew showed.
		 */
		private AddAddressActivity mActivity;
		private LoadingDialog2 mDialog;

		EditCallback(AddAddressActivity activity, LoadingDialog2 dialog) {
			mActivity = activity;
			mDialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mDialog.dismiss();
			// msg.obj must be a JSONObject or null, or the cast throws; on 1 the screen closes, on
			// -1 or 0 the same connection-error toast is shown.
			if (mActivity.parseResult((JSONObject) msg.obj) == 1) {
				ToastUtil.show(mActivity, "保存成功！");
				mActivity.finish();
			} else {
				ToastUtil.show(mActivity, "网络连接错误，保存失败！");
			}
		}
	}

	/**
	 * 新增地址的结果
	 */
	static class NewCallback extends EditCallback {
		/**
		 * Adds nothing, so new-address results get the same dismissal, toast and finish as edits.
		 */
		NewCallback(AddAddressActivity activity, LoadingDialog2 dialog) {
			super(activity, dialog);
		}
	}
}
