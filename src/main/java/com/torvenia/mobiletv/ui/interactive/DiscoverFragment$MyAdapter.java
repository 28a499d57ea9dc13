package com.torvenia.mobiletv.ui.interactive;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.discover.DiscoverData;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;
import com.torvenia.mobiletv.util.ImageLoader;

import java.util.List;

class DiscoverFragment$MyAdapter extends MyBaseAdapter {

		public List<DiscoverData> items;
		final DiscoverFragment fragment;

		public DiscoverFragment$MyAdapter(DiscoverFragment fragment, Context context) {
			super(context);
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(2130903079, null);
			}
			final ImageView discover_picture = (ImageView) findCachedView(convertView, R.id.discover_picture);
			ImageView item_cover = (ImageView) findCachedView(convertView, R.id.item_cover);
			item_cover.setBackgroundResource(DiscoverFragment.itemBackgrounds[position]);
			
			final DiscoverData data = items.get(position);
			fragment.app.imageLoader.displayImage(data.getPicture(),
					 discover_picture, new DiscoverFragment$MyAdapter$1(this));
			ImageLoader imLoader = new ImageLoader(fragment.getActivity(), true);
			imLoader.display(data.getPicture(), fragment.getActivity(), discover_picture);
			
			// 设置item的onclick
			convertView.setOnClickListener(new DiscoverFragment$MyAdapter$2(this, position));
			
			return convertView;
		}
	}
