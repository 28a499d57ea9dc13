/*
 * Adapter that picks one of three row layouts for each video by its type number. TV, movie,
 * animation and variety items use item_column_type_view with optional type, year, region and actor
 * rows. Documentary, music, sport and entertainment items use item_column_othertype_view, and
 * every other type uses item_column_list. One holder class serves all three layouts: lookups for
 * ids a layout lacks return null, and getView checks those nulls to decide whether a recycled row
 * fits the needed layout. Posters and click targets fall back from picture, name and id to
 * screenshot, video title and video id.
 */
package com.torvenia.mobiletv.ui.adapter;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoNewData;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class ColumnStaggerAdapter extends BaseAdapter {
	/**
	 * Replaced only through setItems, which also redraws the list; null yields a count of 0.
	 */
	private List<DemandColumnVideoNewData> items;
	Context context;

	public ColumnStaggerAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<DemandColumnVideoNewData> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	/**
	 * findViewById returns null for ids missing from the inflated layout, so the null fields
	 * record which layout a holder came from: the type layout has typeView, the list layout has
	 * subtitleView, and getView treats a holder with neither as the othertype layout.
	 */
	class StaggerViewHolder {
		final ColumnStaggerAdapter adapter;
		ImageView poster;
		TextView titleView;
		TextView subtitleView;
		TextView typeView;
		TextView yearView;
		TextView regionView;
		TextView actorView;
		TextView typeNameView;
		LinearLayout typeLayout;
		LinearLayout yearLayout;
		LinearLayout regionLayout;
		LinearLayout actorLayout;

		public StaggerViewHolder(ColumnStaggerAdapter adapter, View itemView) {
			this.adapter = adapter;
			poster = (ImageView) itemView
					.findViewById(R.id.item_column_list_view_poster);
			titleView = (TextView) itemView
					.findViewById(R.id.item_column_grid_view_title);
			subtitleView = (TextView) itemView
					.findViewById(R.id.item_column_list_view_subtitle);
			typeView = (TextView) itemView
					.findViewById(R.id.item_column_detail_type_view_type_text);
			yearView = (TextView) itemView
					.findViewById(R.id.item_column_detail_type_view_year_text);
			regionView = (TextView) itemView
					.findViewById(R.id.item_column_detail_type_view_region_text);
			actorView = (TextView) itemView
					.findViewById(R.id.item_column_detail_type_view_actor_text);
			typeNameView = (TextView) itemView
					.findViewById(R.id.item_column_type_view_title);
			typeLayout = (LinearLayout) itemView
					.findViewById(R.id.item_column_detail_type_view_type);
			yearLayout = (LinearLayout) itemView
					.findViewById(R.id.item_column_detail_type_view_year);
			regionLayout = (LinearLayout) itemView
					.findViewById(R.id.item_column_detail_type_view_region);
			actorLayout = (LinearLayout) itemView
					.findViewById(R.id.item_column_detail_type_view_actor);

		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		StaggerViewHolder holder;
		View convertViewTemp = convertView;
		// Final so the image listener can capture it: the small default for the detailed layout
		// and the large default for the other two.
		final int placeholderRes;
		final DemandColumnVideoNewData data = items.get(position);
		int type = data.getTypeNum();
		if (type == VEDIO_TYPE.TV || type == VEDIO_TYPE.MOVIE
				|| type == VEDIO_TYPE.ANIMATION || type == VEDIO_TYPE.VARIETY) {
			if (convertViewTemp == null) {
				convertViewTemp = LayoutInflater.from(context).inflate(
						R.layout.item_column_type_view, null);
				holder = new StaggerViewHolder(this, convertViewTemp);
				convertViewTemp.setTag(holder);

			} else {
				holder = ((StaggerViewHolder) convertViewTemp.getTag());
				// The adapter reports one view type, so the list may pass back a row from another
				// layout; a holder without typeView did not come from the detailed layout and gets
				// a new inflation.
				if (holder.typeView == null) {
					convertViewTemp = LayoutInflater.from(context).inflate(
							R.layout.item_column_type_view, null);
					holder = new StaggerViewHolder(this, convertViewTemp);
					convertViewTemp.setTag(holder);
				}
			}
			// Each detail row is hidden with GONE when its value is null or empty, so a reused row
			// does not keep a stale value; for example, year "" hides yearLayout while a set type
			// stays visible.
			if (data.getType() != null && data.getType().length() > 0) {
				holder.typeLayout.setVisibility(View.VISIBLE);
				holder.typeView.setText(data.getType());
			} else {
				holder.typeLayout.setVisibility(View.GONE);
			}
			if (data.getYear() != null && data.getYear().length() > 0) {
				holder.yearLayout.setVisibility(View.VISIBLE);
				holder.yearView.setText(data.getYear());
			} else {
				holder.yearLayout.setVisibility(View.GONE);
			}

			if (data.getRegion() != null && data.getRegion().length() > 0) {
				holder.regionLayout.setVisibility(View.VISIBLE);
				holder.regionView.setText(data.getRegion());
			} else {
				holder.regionLayout.setVisibility(View.GONE);
			}

			if (data.getActor() != null && data.getActor().length() > 0) {
				holder.actorLayout.setVisibility(View.VISIBLE);
				holder.actorView.setText(data.getActor());
			} else {
				holder.actorLayout.setVisibility(View.GONE);
			}

			holder.titleView.setText(data.getName());
			holder.typeNameView.setText(data.getTypeName());

			placeholderRes = R.drawable.default_image_s;

		} else if (type == VEDIO_TYPE.DOCUMENTARY || type == VEDIO_TYPE.MUSIC
				|| type == VEDIO_TYPE.SPORT || type == VEDIO_TYPE.ENTERTAINMENT) {
			if (convertViewTemp == null) {
				convertViewTemp = LayoutInflater.from(context).inflate(
						R.layout.item_column_othertype_view, null);
				holder = new StaggerViewHolder(this, convertViewTemp);
				convertViewTemp.setTag(holder);
			} else {
				holder = ((StaggerViewHolder) convertViewTemp.getTag());
				// A row with either typeView or subtitleView came from one of the other two
				// layouts and cannot be reused here.
				if (holder.typeView != null || holder.subtitleView != null) {
					convertViewTemp = LayoutInflater.from(context).inflate(
							R.layout.item_column_othertype_view, null);
					holder = new StaggerViewHolder(this, convertViewTemp);
					convertViewTemp.setTag(holder);
				}
			}

			// With no type name, the row shows the video title and the label "未知"; otherwise it
			// shows the name and the type name.
			if (data.getTypeName() == null || data.getTypeName().length() <= 0) {
				holder.titleView.setText(data.getVideotitle());
				holder.typeNameView.setText("未知");
			} else {
				holder.titleView.setText(data.getName());
				holder.typeNameView.setText(data.getTypeName());
			}

			placeholderRes = R.drawable.default_image_l;

		} else {// 其他
			if (convertViewTemp == null) {
				convertViewTemp = LayoutInflater.from(context).inflate(
						R.layout.item_column_list, null);
				holder = new StaggerViewHolder(this, convertViewTemp);
				convertViewTemp.setTag(holder);
			} else {
				holder = ((StaggerViewHolder) convertViewTemp.getTag());
				// Only the list layout carries subtitleView, and this branch sets it below.
				if (holder.subtitleView == null) {
					convertViewTemp = LayoutInflater.from(context).inflate(
							R.layout.item_column_list, null);
					holder = new StaggerViewHolder(this, convertViewTemp);
					convertViewTemp.setTag(holder);
				}
			}
			holder.titleView.setText(data.getVideotitle());
			// Example: column "News" and duration "30:00" give 《News》  （30:00）.
			holder.subtitleView.setText("《" + data.getColumnname() + "》  （"
					+ data.getPlayduration() + "）");

			placeholderRes = R.drawable.default_image_l;

		}

		// The picture is preferred; the screenshot is used when the picture is null or empty.
		String imagePath = data.getPicture();
		if (imagePath == null || imagePath.length() == 0) {
			imagePath = data.getScreenshot();
		}

		ImageLoader.getInstance().displayImage(imagePath, holder.poster,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						ImageView iv = (ImageView) view;
						// Placeholder from the branch above, applied on start, on failure and on a
						// null bitmap.
						iv.setImageResource(placeholderRes);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						ImageView iv = (ImageView) view;
						iv.setImageResource(placeholderRes);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (loadedImage == null) {
							ImageView iv = (ImageView) view;
							iv.setImageResource(placeholderRes);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// The fallbacks are worked out again from data when the row is tapped, and the sub-type
		// carries the raw type number.
		convertViewTemp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String imagePath = data.getPicture();
				if (imagePath == null || imagePath.length() == 0) {
					imagePath = data.getScreenshot();
				}
				int type = data.getTypeNum();
				int videoType = -1;
				// Only a negative type number sends type 0; any other sends -1. For example,
				// typeNum -1 sends type 0 with sub-type -1, the same pair the grid and list
				// adapters send.
				if (type < 0) {
					videoType = 0;
				}

				// Name and id fall back to the video title and video id when they are null or
				// empty.
				String title = data.getName();
				if (title == null || title.length() == 0) {
					title = data.getVideotitle();
				}

				String id = data.getId();
				if (id == null || id.length() == 0) {
					id = data.getVideoid();
				}

				Intent intent = new Intent(context, DemandPlayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("videoTitle", title);
				bundle.putString("videoId", id);
				bundle.putInt("videoType", videoType);
				bundle.putInt("videoSubType", type);
				bundle.putString("videoImg", imagePath);
				intent.putExtra("bundle", bundle);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);

				Activity activity = (Activity) context;
				// When this adapter runs inside the play activity, that instance also plays the
				// tapped item by the same id and title.
				if (activity.getClass().getName()
						.equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
					((DemandPlayActivity) activity).playVideo(id, title);
				}
			}
		});

		return convertViewTemp;

	}
}
