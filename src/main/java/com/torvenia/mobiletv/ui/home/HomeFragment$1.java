package com.torvenia.mobiletv.ui.home;

import android.widget.ScrollView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

class HomeFragment$1 implements PullToRefreshBase.OnRefreshListener<ScrollView> {
	final HomeFragment fragment;

	HomeFragment$1(HomeFragment paramHomeFragment) {
		fragment = paramHomeFragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> paramPullToRefreshBase)
	{
		// A pull restarts the whole chain from the pictures and opens the loading dialog again.
		fragment.loadPictures();
	}
}
