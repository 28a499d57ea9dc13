package com.torvenia.mobiletv.ui.demand.play;

/**
 * Passes episode events from the episode page up to the parent. onClick carries the selected
 * number, and onEpisodeSelected fires once an episode's URL has loaded.
 */
public interface DemandPlayChildFragment$IChildFragmentChangeCallBack {
	void onClick(int index);
	void onEpisodeSelected(String episodeId,int index);
}
