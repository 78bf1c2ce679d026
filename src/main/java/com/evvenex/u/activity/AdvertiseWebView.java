/*
 * Shows a web page whose address comes from the "Url" extra under a title from the "title" extra,
 * with a progress bar tracking the load. The WebView is configured on each onStart but loads only
 * while it has no URL; links open inside the same view, and the back key walks its history before
 * closing the screen.
 */
package com.evvenex.u.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evvenex.u.R;

public class AdvertiseWebView extends Activity {
	private WebView webView;
	private ProgressBar progressBar;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.webview);
		initViews();
	}
	
	private void initViews(){
		webView = (WebView) findViewById(R.id.webView);
		progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		url = getIntent().getStringExtra("Url");
		((TextView) findViewById(R.id.title_text)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.back).setOnClickListener( new BackClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		configureWebView();
	}
	
	private void configureWebView(){
		webView.requestFocus();
		webView.getSettings().setSupportZoom(true);
	    webView.getSettings().setBuiltInZoomControls(true);
	    webView.getSettings().setJavaScriptEnabled(true);
	    // Cached copies are used whenever present, even if expired; the network is used only
	    // otherwise.
	    webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);  
	    webView.setWebChromeClient(new ProgressWebChromeClient());
	    if (webView.getUrl() == null) { // 回到页面时不重新加载原网址
			webView.loadUrl(url);
	    }
	    webView.setWebViewClient(new UrlLoadingWebViewClient());
	}
	
	private class UrlLoadingWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading here and returning true keeps every followed link inside this view.
			view.loadUrl(url);
			return true;
		}
	}
	
	private class ProgressWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; a later load below 100 shows it again before setting the
			// value.
			if (newProgress == 100) {
				System.out.println("页面加载完成！");
				progressBar.setVisibility(View.GONE);// 加载完网页进度条消失
			} else {
				if(View.GONE == progressBar.getVisibility()){
					progressBar.setVisibility(View.VISIBLE);// 开始加载网页时显示进度条
				}
				progressBar.setProgress(newProgress);// 设置进度值
				System.out.println("页面加载中...");
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// With history, back goes one page back and is consumed; otherwise the screen finishes
			// and false is returned, as for every other key.
			if(webView.canGoBack()){
				webView.goBack();	//网页回退
				return true;
			}else{
				finish();
			}
		}
		return false;
	}
}
