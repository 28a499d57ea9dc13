/*
 * Base activity whose onCreate runs three empty hooks, initViews, initData and initListeners, in
 * that fixed order after super.onCreate, for subclasses to override.
 */
package com.torvenia.mobiletv.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

public class MyBaseActivity extends Activity {
	public static final String modeFromStart = Mode.PULL_FROM_START.toString();
	public static final String modeFromEnd = Mode.PULL_FROM_END.toString();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initData();
		initListeners();
	}

	protected void initViews() {
	}

	protected void initData() {
	}

	protected void initListeners() {
	}

	/**
	 * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
	 * assignment.
	 */
	protected <T extends View> T findView(int resId) {
		return (T) findViewById(resId);
	}

}
