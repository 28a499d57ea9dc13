package com.torvenia.mobiletv.ui.interactive.movie;

import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class MovieFilmActivity$1 implements PullToRefreshBase.OnRefreshListener<GridView> {
	final MovieFilmActivity  activity;

	MovieFilmActivity$1(MovieFilmActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<GridView> refreshView) {
		// The labels depend on which edge was pulled. The mode name is passed on so that
		// loadMovies can tell a next-page load from a reload of page one.
		if (MovieFilmActivity.modeFromEnd.equals(refreshView.getCurrentMode().toString())) {
			refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载");
			refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		} else {
			refreshView.getLoadingLayoutProxy().setReleaseLabel("放开刷新");
			refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
		}
		activity.loadMovies(refreshView.getCurrentMode().toString());

	}
}
