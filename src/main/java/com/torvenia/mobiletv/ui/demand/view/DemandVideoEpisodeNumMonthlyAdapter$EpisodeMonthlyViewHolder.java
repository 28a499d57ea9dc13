package com.torvenia.mobiletv.ui.demand.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a row's child views so each row looks them up once. Both layouts are kept because getView
 * switches between them according to the selection.
 */
class DemandVideoEpisodeNumMonthlyAdapter$EpisodeMonthlyViewHolder
{
	final DemandVideoEpisodeNumMonthlyAdapter adapter;
	RelativeLayout normalLayout;
	RelativeLayout selectedLayout;
	TextView titleView;
	ImageView coverImage;
	TextView nameText;
	TextView dateText;
	TextView dateSubText;

	public DemandVideoEpisodeNumMonthlyAdapter$EpisodeMonthlyViewHolder(DemandVideoEpisodeNumMonthlyAdapter adapter,
			View paramView)
	{
		this.adapter = adapter;
		this.normalLayout = ((RelativeLayout)paramView.findViewById(2131099665));
		this.selectedLayout = ((RelativeLayout)paramView.findViewById(2131099789));
		this.titleView = ((TextView)paramView.findViewById(2131099788));
		this.coverImage = ((ImageView)paramView.findViewById(2131099790));
		this.nameText = ((TextView)paramView.findViewById(2131099792));
		this.dateText = ((TextView)paramView.findViewById(2131099793));
		this.dateSubText = ((TextView)paramView.findViewById(2131099794));
	}
}
