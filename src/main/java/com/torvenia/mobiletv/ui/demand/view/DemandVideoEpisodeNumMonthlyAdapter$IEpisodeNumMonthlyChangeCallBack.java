package com.torvenia.mobiletv.ui.demand.view;

/**
 * Declares no methods. Selection changes go through DemandPlayEpisodeNumListView.changeCallBack
 * instead.
 */
public  interface  DemandVideoEpisodeNumMonthlyAdapter$IEpisodeNumMonthlyChangeCallBack
{
}
