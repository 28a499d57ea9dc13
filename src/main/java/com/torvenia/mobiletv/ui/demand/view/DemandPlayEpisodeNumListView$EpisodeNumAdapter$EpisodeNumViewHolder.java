package com.torvenia.mobiletv.ui.demand.view;

import android.view.View;

import com.torvenia.mobiletv.R;

/**
 * Caches the number grid of one page row.
 */
class DemandPlayEpisodeNumListView$EpisodeNumAdapter$EpisodeNumViewHolder
{

    DemandVideoEpisodeNumView episodeNumView;
    final DemandPlayEpisodeNumListView$EpisodeNumAdapter adapter;

    public DemandPlayEpisodeNumListView$EpisodeNumAdapter$EpisodeNumViewHolder(DemandPlayEpisodeNumListView$EpisodeNumAdapter episodeNumAdapter, View v) {
        adapter = episodeNumAdapter;
        episodeNumView = (DemandVideoEpisodeNumView)v.findViewById(R.id.episodeNumView);
    }
}
