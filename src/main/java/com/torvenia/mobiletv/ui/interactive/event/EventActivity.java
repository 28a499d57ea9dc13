/*
 * Shows one event's page in a web view that a fragment hosts. The activity passes its intent's
 * "bundle" extra to EventFragment as arguments, and the fragment reads an event id and an optional
 * url from them. Once the activity is created, the fragment runs an ApplicationDataTask with
 * itself as the callback. Its execute() then either loads the given url, or first posts the event
 * id to the server and loads the url from the reply. Back and forward buttons walk the web view's
 * history, and the activity passes activity results on to the web view.
 */
package com.torvenia.mobiletv.ui.interactive.event;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.ApplicationDataTask;
import com.torvenia.mobiletv.http.ApplicationDataTask.DoPostExecute;
import com.torvenia.mobiletv.http.GsonParser;
import com.torvenia.mobiletv.http.interactive.EachEventData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.util.FunctionUtil;
import com.torvenia.mobiletv.view.BaseWebview;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

/**
 * 活动详情页
 */
public class EventActivity extends BaseActivity {

	/**
	 * Kept so that onActivityResult can reach the fragment's web view.
	 */
	EventFragment eventFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initTitleBar("活动");

		// Title-bar back opens MainActivity through returnToMain instead of only closing this page.
		getBackButton().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				returnToMain();
			}
		});

		// May be null if the intent has no such extra. The fragment's eventId and url then stay
		// null, so it posts a request whose id is the text null.
		Bundle bundle = getIntent().getBundleExtra("bundle");

		eventFragment = new EventFragment();
		eventFragment.setArguments(bundle);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.event_content, eventFragment);
		transaction.commit();
	}

	@Override
	protected int getStubIndex() {
		return 0;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also goes through returnToMain; no other key is handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			returnToMain();
		}
		// Returns false for every key without calling super.onKeyDown.
		return false;
	}

	/**
	 * Starts MainActivity and then finishes this activity, so leaving the event page lands on the
	 * main screen.
	 */
	final void returnToMain() {
		Intent it = new Intent(this, MainActivity.class);
		this.startActivity(it);
		this.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The fragment's view, and so its web view, may not exist yet; in that case the result
		// goes only to super.
		if(eventFragment != null && eventFragment.webView != null)
			eventFragment.webView.handleActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Fragment that owns the web view, its progress bar and its back, forward and reload buttons.
	 */
	public static class EventFragment extends BaseFragment implements OnClickListener, DoPostExecute {
		private ImageView backButton;
		private ImageView forwardButton;
		ImageView reloadButton;
		BaseWebview webView;
		ProgressBar progressBar;
		// 活动id
		private String eventId;
		/**
		 * Argument keys read in onCreate; the caller's bundle must use these names.
		 */
		private static final String PARAM_EVENTID = "eventId";
		private static final String PARAM_URL = "url";
		/**
		 * Page to show. It comes from the arguments or, when they give none, from the first item
		 * of the detail reply.
		 */
		String url;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Bundle bundle = getArguments();
			if (bundle != null) {
				eventId = bundle.getString(PARAM_EVENTID);
				url = bundle.getString(PARAM_URL);
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View v = inflater.inflate(R.layout.component_nav_activity_detail, null);
			webView = (BaseWebview) v.findViewById(R.id.activityDetailWebView);
			progressBar = (ProgressBar) v.findViewById(R.id.videoplayerlos_progress_detail);
			backButton = (ImageView) v.findViewById(R.id.btn_back);
			forwardButton = (ImageView) v.findViewById(R.id.btn_forward);
			reloadButton = (ImageView) v.findViewById(R.id.btn_reload);
			bindClickListeners();
			setupWebView();
			return v;
		}

		private void bindClickListeners() {
			backButton.setOnClickListener(this);
			forwardButton.setOnClickListener(this);
			reloadButton.setOnClickListener(this);
		}

		private void setupWebView() {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true stops the web view from loading the link itself, so handleUrl
					// alone decides what happens with it.
					webView.handleUrl(webView, url);
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// While a page loads, the reload button shows the stop image and the progress
					// bar is visible; onPageFinished restores both.
					reloadButton.setImageResource(R.drawable.stop_bt);
					progressBar.setVisibility(View.VISIBLE);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					reloadButton.setImageResource(R.drawable.reload_bt);
					progressBar.setVisibility(View.GONE);
					super.onPageFinished(view, url);
				}
			});
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// 获取活动详情
			loadEventData();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		private void loadEventData() {
			ApplicationDataTask request = new ApplicationDataTask(activity, this);
			// Up to API 12 plain execute() is used. From API 13 the task goes to
			// THREAD_POOL_EXECUTOR, so it is not queued behind other tasks on the serial default
			// executor.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR1) {
				request.execute();
			} else {
				request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}

		@Override
		public void execute() {
			if(TextUtils.isEmpty(url))
				requestEventDetail();
			else 
				webView.loadUrl(url);
		}

		private void requestEventDetail() {
			StringEntity entity = null;
			try {
				// For eventId 42 the body is {"flag":"detailsweb","id":"42"}. A null eventId is
				// written as the text null inside the quotes.
				String json = String.format("{\"flag\":\"detailsweb\",\"id\":\"%1$s\"}", eventId);
				entity = new StringEntity(json);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// If building the entity threw, entity is still null and no request is sent.
			if (entity != null) {
				httpClient.post(activity, "http://prog.media.example/new/api/each", entity, "application/json",
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers,
												  byte[] responseBody) {
								// The reply bytes are decoded with the platform default charset.
								String response = new String(responseBody);
								System.out.println(response);
								GsonParser<EachEventData.EachEventReq> parser = new GsonParser<EachEventData.EachEventReq>(EachEventData.EachEventReq.class);
								EachEventData.EachEventReq eventData = parser.parse(response);
								List<EachEventData> list = eventData.getData();
								// Only the first item's url is used. A null or empty list leaves
								// the web view unloaded and shows no message.
								if (list != null && !list.isEmpty()) {
									EachEventData basicInfo = list.get(0);
									// 加载网页
									url = basicInfo.getUrl();
									webView.loadUrl(url);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
												  byte[] responseBody, Throwable error) {
								// Request failures show the network-error toast and load nothing.
								FunctionUtil.showToast(activity, getResources().getString(R.string.network_error));
							}
						});
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_back:
					// Back walks the web history first. Once there is none, it finishes the
					// hosting activity directly, without going through returnToMain.
					if (webView.canGoBack())
						webView.goBack();
					else getActivity().finish();
					break;

				case R.id.btn_forward:
					// Forward does nothing when there is no forward history.
					if (webView.canGoForward())
						webView.goForward();
					break;

				case R.id.btn_reload:
					webView.reload();
					break;
			}
		}
	}
}
