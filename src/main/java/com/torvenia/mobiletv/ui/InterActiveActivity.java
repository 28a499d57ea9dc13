package com.torvenia.mobiletv.ui;

import android.os.Bundle;

import com.torvenia.mobiletv.ui.interactive.InterActiveFragment;

/**
 * 互动: hosts the list of topics, votes and events (the Discover tab's first tile).
 */
public class InterActiveActivity extends BaseActivity {

	@Override
	protected int getStubIndex() {
		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar("互动");
		replaceFragment(InterActiveFragment.newInstance());
	}
}
