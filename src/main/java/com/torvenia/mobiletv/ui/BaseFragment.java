/*
 * Subclasses read the shared fields directly and send JSON through postRequest, which tags each
 * POST with the host activity. onDestroy cancels the requests tagged with that activity and
 * interrupts running ones.
 */
package com.torvenia.mobiletv.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.dao.DatabaseHelper;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * Base of the app's fragments: the host activity, an HTTP client, the image loader (set up by
 * MyApplication), the database helper and the application, all ready from onAttach on.
 */
public class BaseFragment extends Fragment {

	public FragmentActivity activity;
	public AsyncHttpClient httpClient;
	public ImageLoader imageLoader;
	public DatabaseHelper databaseHelper;
	public MyApplication app;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		app = (MyApplication) activity.getApplication();
		imageLoader = ImageLoader.getInstance();
		// The null checks keep the client and the helper across a detach and re-attach, while
		// activity, app and loader are refreshed each time.
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(10 * 1000);
		}
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(activity, DatabaseHelper.class);
		}
	}

	@Override
	public void onDestroy() {
		// Cancels this client's requests made for the host activity, interrupting any that are
		// running.
		httpClient.cancelRequests(activity, true);
		super.onDestroy();
	}

	protected View findView(View root, int id) {
		return root.findViewById(id);
	}

	public void dismissDialog(ProgressDialog dialog) {
		// A null or already hidden dialog is left alone, so callers can call this on any path.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/** Posts a JSON body; the reply body goes to onSuccess, a failure's message to onFailure. */
	protected void postRequest(String url, String json, final BaseActivity.OnRequestComplete callback) {
		httpClient.post(activity, url, new StringEntity(json, "UTF-8"), "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// A missing body arrives as an empty string, not null.
						callback.onSuccess(responseBody == null ? "" : new String(responseBody));
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// With no exception, the status code is sent as text; for example, 404
						// becomes "404".
						callback.onFailure(error == null ? String.valueOf(statusCode) : error.toString());
					}
				});
	}
}
