package com.torvenia.mobiletv.ui.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

/**
 * Holds the title and picture views of one new_home_item cell. It is stored as the cell's tag, so
 * recycled cells skip the lookups.
 */
class HomeGridActivity$NewHomeMyGridAdapter$ViewHolder {
	final HomeGridActivity$NewHomeMyGridAdapter adapter;
	TextView title;
	ImageView picture;

	public HomeGridActivity$NewHomeMyGridAdapter$ViewHolder(HomeGridActivity$NewHomeMyGridAdapter newHomeMyGridAdapter, View view) {
		this.adapter = newHomeMyGridAdapter;
		this.picture = (ImageView) view.findViewById(R.id.new_home_img);
		this.title = (TextView) view.findViewById(R.id.new_home_title);
	}

	
}
