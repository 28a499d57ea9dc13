package com.torvenia.mobiletv.ui.demand.view;

public interface DemandPlayEpisodeNumListView$IEpisodeNumListViewChangeCallBack {
	/**
	 * Called only when the user picks a number different from the current one.
	 */
	void onSelectedChanged(final int selectedNum);

	/**
	 * Called after episode data loads, with the clamped 1-based index.
	 */
	void onEpisodeUrlLoaded(final String url, final int selectedNum);
}
