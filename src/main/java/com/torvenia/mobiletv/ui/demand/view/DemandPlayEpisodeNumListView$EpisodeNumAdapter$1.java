package com.torvenia.mobiletv.ui.demand.view;

/**
 * Relays a number picked on one page to the list view.
 */
class DemandPlayEpisodeNumListView$EpisodeNumAdapter$1 implements DemandVideoEpisodeNumView$IEpisodeNumViewChangeCallBack {
    final DemandPlayEpisodeNumListView$EpisodeNumAdapter adapter;

    DemandPlayEpisodeNumListView$EpisodeNumAdapter$1(DemandPlayEpisodeNumListView$EpisodeNumAdapter episodeNumAdapter) {
        super();
        adapter = episodeNumAdapter;
    }

    @Override
    public void onNumChanged(int selectedNum) {
        // The outer callback fires only when the number actually changes.
        if(adapter.episodeNumListView.selectedNum != selectedNum)
            DemandPlayEpisodeNumListView.changeCallBack.onSelectedChanged(selectedNum);
        adapter.episodeNumListView.selectedNum = selectedNum;
        // Redrawing clears the highlight on other pages, since only the page holding selectedNum
        // shows it.
        adapter.notifyDataSetChanged();
    }
}
