package com.torvenia.mobiletv.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows HomeMoreList rows. setItems keeps the caller's list itself, not a copy, and redraws.
 */
public class HomeListAdapter extends BaseAdapter {
	Context context;
	private ImageLoader imageLoader;
	private List<HomeMoreList> items = new ArrayList<HomeMoreList>();

	public HomeListAdapter(Context context, ImageLoader imageLoader) {
		this.context = context;
		this.imageLoader = imageLoader;
	}

	public void setItems(List<HomeMoreList> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the items are replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when none is recycled. Its view holder rides along as the
		// tag.
		HomeListAdapter$ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					2130903129, null);
			holder = new HomeListAdapter$ViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (HomeListAdapter$ViewHolder) convertView.getTag();
		}

		HomeMoreList item = items.get(position);
		holder.titleView.setText(item.getTitle());

		String subtitle = String.format(context.getResources().getString(
				2131493036), item.getColumn_name(),
				item.getPlayduration());
		holder.subtitleView.setText(subtitle);

		// A fresh image listener and click listener are made on each bind, so a recycled row acts
		// on its current item.
		imageLoader.displayImage(item.getPicture(), holder.thumbnail,
				new HomeListAdapter$1(this));

		convertView.setOnClickListener(new HomeListAdapter$2(this, item));

		return convertView;
	}

}
