/*
 * Binds home-list video entries to rows and opens playback when a row is tapped. getView reuses
 * row views through a ViewHolder stored in the view's tag. It fills the title and a subtitle
 * formatted from the column name and duration, then asks the image loader for the poster with
 * PosterLoadingListener, which falls back to a default thumbnail. Each bind attaches a new
 * ItemClickListener for that row's item, which starts DemandPlayActivity with the item's title and
 * cid.
 */
package com.torvenia.mobiletv.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.home.HomeMoreList;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends BaseAdapter {
	Context context;
	private ImageLoader imageLoader;
	/**
	 * Starts empty so getCount returns 0 before the first setItems; setItems then keeps the
	 * caller's list itself, so later changes to it show after a notify.
	 */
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
		// The position doubles as the id, so an id follows the row slot, not the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row keeps its holder in the tag, which saves repeating the findViewById
		// lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_list_item, null);
			holder = new ViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HomeMoreList item = items.get(position);
		holder.titleView.setText(item.getTitle());

		// The string resource takes the column name, then the duration, as its two format
		// arguments.
		String subtitle = String.format(context.getResources().getString(
				R.string.home_list_subtitle), item.getColumn_name(),
				item.getPlayduration());
		holder.subtitleView.setText(subtitle);

		// The poster is requested on every bind, so a recycled row is pointed at the current
		// item's picture.
		imageLoader.displayImage(item.getPicture(), holder.thumbnail,
				new PosterLoadingListener(this));

		// The listener is replaced on every bind; otherwise a recycled row would open the item it
		// showed before.
		convertView.setOnClickListener(new ItemClickListener(this, item));

		return convertView;
	}

	static class PosterLoadingListener implements ImageLoadingListener {
		final HomeListAdapter adapter;

		PosterLoadingListener(HomeListAdapter adapter) {
			this.adapter = adapter;
		}

		/**
		 * Shows the default thumbnail while loading, so a recycled row does not keep showing the
		 * previous poster meanwhile.
		 */
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			((ImageView) view).setImageResource(R.drawable.video_thumb_default);
		}

		@Override
		public void onLoadingFailed(String imageUri,
				View view, FailReason failReason) {
			((ImageView) view).setImageResource(R.drawable.video_thumb_default);
		}

		@Override
		public void onLoadingComplete(String imageUri,
				View view, Bitmap loadedImage) {
			// A completed load without a bitmap also falls back to the default thumbnail.
			if (loadedImage == null)
				((ImageView) view).setImageResource(R.drawable.video_thumb_default);
		}

		@Override
		public void onLoadingCancelled(String imageUri,
				View view) {
		}
	}

	static class ViewHolder {
		final HomeListAdapter adapter;
		ImageView thumbnail;
		TextView titleView;
		TextView subtitleView;

		public ViewHolder(HomeListAdapter adapter, View view) {
			this.adapter = adapter;
			this.thumbnail = ((ImageView) view
					.findViewById(R.id.home_list_thumb));
			this.titleView = ((TextView) view
					.findViewById(R.id.home_list_title));
			this.subtitleView = ((TextView) view
					.findViewById(R.id.home_list_subtitle));
		}
	}

	static class ItemClickListener implements View.OnClickListener {
		final HomeListAdapter adapter;
		private final HomeMoreList item;

		ItemClickListener(HomeListAdapter adapter, HomeMoreList item) {
			this.adapter = adapter;
			this.item = item;
		}

		@Override
		public void onClick(View view) {
			Intent intent = new Intent(this.adapter.context, DemandPlayActivity.class);
			Bundle bundle = new Bundle();
			// The play screen receives the item's title and cid under these keys.
			bundle.putString("videoTitle", this.item.getTitle());
			bundle.putString("videoId", this.item.getCid());
			bundle.putInt("videoType", 0);
			bundle.putInt("videoSubType", -1);
			intent.putExtra("bundle", bundle);
			intent.setFlags(268435456);
			this.adapter.context.startActivity(intent);
			// The context is cast to Activity, so the adapter must be built with an activity
			// context. When that activity is itself the play screen, the video is also started in
			// it directly.
			Activity activity = (Activity) this.adapter.context;
			if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity"))
				((DemandPlayActivity) activity).playVideo(this.item.getCid(), this.item.getTitle());
		}
	}
}
