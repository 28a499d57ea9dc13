package com.torvenia.mobiletv.ui.demand.play;

import android.view.View;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.demand.view.DemandVideoEpisodeNumView;

/**
 * Caches a row's episode range view, so reused rows skip findViewById.
 */
class DemandPlayEpisodeNumFragment$EpisodeNumAdapter$EpisodeNumViewHolder{

	final DemandPlayEpisodeNumFragment$EpisodeNumAdapter adapter;
	DemandVideoEpisodeNumView episodeNumView;
	
	public DemandPlayEpisodeNumFragment$EpisodeNumAdapter$EpisodeNumViewHolder(
			DemandPlayEpisodeNumFragment$EpisodeNumAdapter adapter, View view){
		this.adapter = adapter;
		// The row layout must contain this id as a DemandVideoEpisodeNumView.
		episodeNumView = (DemandVideoEpisodeNumView) view.findViewById(R.id.episodelist_listviewitem_view);
	}
}
