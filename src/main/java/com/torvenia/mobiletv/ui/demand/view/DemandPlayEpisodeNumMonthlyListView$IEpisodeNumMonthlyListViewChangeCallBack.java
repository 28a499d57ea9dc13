package com.torvenia.mobiletv.ui.demand.view;

/**
 * Declares no methods, so implementing it requires nothing.
 */
public interface DemandPlayEpisodeNumMonthlyListView$IEpisodeNumMonthlyListViewChangeCallBack {
}
