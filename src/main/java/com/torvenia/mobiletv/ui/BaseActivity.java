package com.torvenia.mobiletv.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.torvenia.mobiletv.R;

/**
 * Base of the secondary screens: sets the base layout (title bar plus the fragment containers),
 * inflates the title-bar variant the subclass picks with getStubIndex(), and offers the title
 * bar, a fragment manager and a shared HTTP client.
 */
public abstract class BaseActivity extends FragmentActivity {

	/** Title-bar layouts, indexed by getStubIndex(). */
	private static final int[] TITLE_BARS = { R.layout.base_title_bar, R.layout.base_title_bar_edit,
			R.layout.base_title_bar_search, R.layout.base_title_bar_tools };

	protected FragmentManager fragmentManager;
	private View titleBar;
	private AsyncHttpClient httpClient;

	public interface OnRequestComplete {
		void onSuccess(String respData);

		void onFailure(String errorStr);
	}

	/** 0 = back and title, 1 = adds edit/switch/search, 2 = search box, 3 = history and search. */
	protected abstract int getStubIndex();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base);
		fragmentManager = getSupportFragmentManager();
		ViewStub stub = (ViewStub) findViewById(R.id.title_bar_stub);
		stub.setLayoutResource(TITLE_BARS[getStubIndex()]);
		titleBar = stub.inflate();
	}

	/** Shows the title; the back button closes the screen unless a subclass sets its own. */
	protected void initTitleBar(String title) {
		TextView titleText = getTitleText();
		if (titleText != null) {
			titleText.setText(title);
		}
		View back = getBackButton();
		if (back != null) {
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public View getBackButton() {
		return findViewById(R.id.title_back);
	}

	public TextView getTitleText() {
		return (TextView) findViewById(R.id.title_text);
	}

	protected void replaceFragment(Fragment fragment) {
		fragmentManager.beginTransaction().replace(R.id.base_panel, fragment).commit();
	}

	public AsyncHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = new AsyncHttpClient();
			httpClient.setTimeout(10 * 1000);
		}
		return httpClient;
	}

	/** The title bar gives the whole screen to the player in fullscreen. */
	public void onEnterFullscreen() {
		titleBar.setVisibility(View.GONE);
	}

	public void onExitFullscreen() {
		titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (httpClient != null) {
			httpClient.cancelRequests(this, true);
		}
		super.onDestroy();
	}
}
