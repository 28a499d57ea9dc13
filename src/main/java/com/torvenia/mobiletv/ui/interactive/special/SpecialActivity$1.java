package com.torvenia.mobiletv.ui.interactive.special;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class SpecialActivity$1 implements
		PullToRefreshBase.OnRefreshListener<GridView> {
	final SpecialActivity activity;

	SpecialActivity$1(SpecialActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// In both branches only the end loading layout's labels are changed. The mode name is
		// passed on so that loadSpecials chooses between the next page and page one.
		if (SpecialActivity.modeFromEnd.equals(refreshView.getCurrentMode().toString())) {
			refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
					"上拉加载");
			refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载");
		} else {
			refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
					"放开以加载");
			refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
					"正在加载");
		}
		activity.loadSpecials(refreshView.getCurrentMode().toString());

	}
}
