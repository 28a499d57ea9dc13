package com.torvenia.mobiletv.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a row's thumbnail, title and subtitle views, so they are looked up only when the row is
 * inflated.
 */
class HomeListAdapter$ViewHolder {
	final HomeListAdapter adapter;
	ImageView thumbnail;
	TextView titleView;
	TextView subtitleView;

	public HomeListAdapter$ViewHolder(HomeListAdapter adapter, View view) {
		this.adapter = adapter;
		this.thumbnail = ((ImageView) view
				.findViewById(2131099971));
		this.titleView = ((TextView) view
				.findViewById(2131099972));
		this.subtitleView = ((TextView) view
				.findViewById(2131099973));
	}
}
