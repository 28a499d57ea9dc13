/*
 * Grid adapter that binds a list of demand column videos to item_column_grid cells, each with a
 * title and a poster. The poster is loaded through ImageLoader, and the default_image_l drawable
 * is shown while it loads, when the load fails and when it completes with no bitmap. Tapping a
 * cell starts DemandPlayActivity with the video's fields in a bundle. If the hosting context is
 * already that activity, the current instance is also told to play the chosen video.
 */
package com.torvenia.mobiletv.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ColumnGridAdapter extends MyBaseAdapter {

	/**
	 * Public and assigned directly by callers; a null list counts as empty in getCount.
	 */
	public ArrayList<DemandColumnVideoData> videos;

	public ColumnGridAdapter(Context context) {
		super(context);
	}

	@Override
	public int getCount() {
		return videos == null ? 0 : videos.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_column_grid, null);
		}
		ImageView poster = findCachedView(convertView,
				R.id.item_column_grid_view_poster);
		TextView title = findCachedView(convertView,
				R.id.item_column_grid_view_title);
		final DemandColumnVideoData video = videos.get(position);

		title.setText(video.getVideotitle());

		ImageLoader.getInstance().displayImage(video.getScreenshot(), poster,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView iv = (ImageView) view;
						// The placeholder is set on start so a recycled cell does not keep the
						// previous item's poster during the load.
						iv.setImageResource(R.drawable.default_image_l);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(R.drawable.default_image_l);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							ImageView iv = (ImageView) view;
							iv.setImageResource(R.drawable.default_image_l);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		// The listener is replaced on each bind, so a recycled cell opens the video at its current
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DemandPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoTitle", video.getVideotitle());
				bundle.putString("videoId", video.getVideoid());
				bundle.putString("videoUrl", video.getAdder());
				// Items in this grid are always sent with type 0 and sub-type -1.
				bundle.putInt("videoType", 0);
				bundle.putInt("videoSubType", -1);
				bundle.putString("videoImg", video.getScreenshot());
				intent.putExtra("bundle", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				Activity activity = (Activity) context;
				// The host class is compared by name; when the grid sits inside the play activity
				// itself, that instance switches to the tapped video by id and title, in addition
				// to the started intent.
				if (activity.getClass().getName()
						.equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
					((DemandPlayActivity) activity).playVideo(
							video.getVideoid(), video.getVideotitle());
				}
			}
		});
		return convertView;
	}

}
