/*
 * Shows an ordering web page in an in-app WebView; the page address comes from the "url" extra.
 * Back, refresh and forward image buttons control the WebView. Page start and finish events show
 * or hide a progress bar and swap the refresh icon. Links the page follows open in the same
 * WebView. Back steps through the page history and closes the activity once there is no earlier
 * page.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvenia.mobiletv.R;

public class OnlineBookActivity extends Activity implements View.OnClickListener{
	WebView webView;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinebook);
		webView = (WebView) findViewById(R.id.webView_book);
		
		backButton = (ImageView) findViewById(R.id.imageButton_lastPage);
		refreshButton = (ImageView) findViewById(R.id.imageButton_refresh);
		forwardButton = (ImageView) findViewById(R.id.imageButton_nextPage);
		
		backButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		forwardButton.setOnClickListener(this);
		// 激活(支持)javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// 激活(支持)网页插件功能
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		//进度条
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		//页面加载状态与链接跳转
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				// Finish hides the bar and restores the normal refresh icon, and onPageStarted
				// does the reverse, so the icon shows whether a page is loading.
				progressBar.setVisibility(View.GONE);
				refreshButton.setImageResource(R.drawable.teletext_arrow_refresh);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);
				refreshButton.setImageResource(R.drawable.teletext_arrow_refresh0);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);//使用WebView加载显示url
				return true;//返回true，在当前WebView中打开
			}
			
		});	
		// The page comes only from the caller; PlayerAuthActivity passes its bookUrl here.
		String url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}
	private ImageView backButton;
	ImageView refreshButton;
	private ImageView forwardButton;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			this.onBackPressed();
			break;
		case R.id.imageButton_lastPage:
			// Back goes through the page history first and closes the screen at the first page.
			// Forward does nothing when there is no later page.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.imageButton_nextPage:
			if(webView.canGoForward()){
				webView.goForward();
			}
			break;
		case R.id.imageButton_refresh:
			webView.reload();//刷新
			break;
		default:
			break;
		}
	}
}
