package com.torvenia.mobiletv.ui.home;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Forwards pull-to-refresh gestures to the fragment. The current mode decides whether the list
 * reloads from the first page or appends the next one.
 */
class HomeListActivity$HomeListFragment$1 implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	final HomeListActivity$HomeListFragment fragment;

	HomeListActivity$HomeListFragment$1(HomeListActivity$HomeListFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		PullToRefreshBase.Mode mode = refreshView
				.getCurrentMode();
		HomeListActivity$HomeListFragment.refresh(this.fragment, mode);
	}
}
