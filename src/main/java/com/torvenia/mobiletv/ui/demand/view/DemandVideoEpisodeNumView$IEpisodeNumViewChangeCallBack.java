package com.torvenia.mobiletv.ui.demand.view;

public abstract interface DemandVideoEpisodeNumView$IEpisodeNumViewChangeCallBack
{
	/**
	 * Receives the episode number just chosen in the grid.
	 */
	public abstract void onNumChanged(int paramInt);
}
