package com.torvenia.mobiletv.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The app's web page view: loads http(s) links in itself, hands other links (tel:, mailto:, app
 * schemes) to the system, and lets pages pick a file through the host activity, whose result comes
 * back through handleActivityResult.
 */
public class BaseWebview extends WebView {

	private static final int REQUEST_FILE = 1;

	private ValueCallback<Uri[]> fileCallback;

	public BaseWebview(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
				if (!(getContext() instanceof Activity)) {
					return false;
				}
				fileCallback = callback;
				((Activity) getContext()).startActivityForResult(params.createIntent(), REQUEST_FILE);
				return true;
			}
		});
	}

	public void handleUrl(WebView view, String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			view.loadUrl(url);
			return;
		}
		try {
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_FILE || fileCallback == null) {
			return;
		}
		fileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
		fileCallback = null;
	}
}
