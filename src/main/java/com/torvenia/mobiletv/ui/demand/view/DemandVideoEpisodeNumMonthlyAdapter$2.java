package com.torvenia.mobiletv.ui.demand.view;

import android.view.View;

import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;

class DemandVideoEpisodeNumMonthlyAdapter$2 implements View.OnClickListener
{
	final DemandVideoEpisodeNumMonthlyAdapter adapter;
	private final int position;

	DemandVideoEpisodeNumMonthlyAdapter$2(DemandVideoEpisodeNumMonthlyAdapter adapter, int paramInt)
	{
		this.adapter = adapter;
		this.position = paramInt;
	}

	@Override
	public void onClick(View paramView)
	{
		// Tapping the row that is already selected does nothing, so the episode is not loaded
		// again.
		if (this.position + 1 != adapter.selectedEpisode)
		{
			// Stored 1-based to match the position+1 check in getView.
			adapter.selectedEpisode = this.position + 1;
			adapter.notifyDataSetChanged();
			DemandEpisodeInfoData localMonthTVPlayEpisodeData = (DemandEpisodeInfoData)adapter.episodes.get(this.position);
			// Passes the URL and the 1-based number; position 2 passes 3.
			DemandPlayEpisodeNumListView.changeCallBack.onEpisodeUrlLoaded(localMonthTVPlayEpisodeData.getUrl(), adapter.selectedEpisode);
		}
	}
}
