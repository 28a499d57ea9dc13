/*
 * Backs a list of monthly episodes in which the row whose 1-based number matches selectedEpisode
 * is drawn tall with its selected layout, and every other row is drawn short with its normal
 * layout. getView fills each reused row from a DemandEpisodeInfoData, loads its cover through the
 * shared ImageLoader, and attaches a click listener bound to that position. A click on an
 * unselected row moves the selection, redraws the list, and reports the episode URL and number
 * through the static callback on DemandPlayEpisodeNumListView.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.List;

public class DemandVideoEpisodeNumMonthlyAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held as passed in; a null list makes the adapter report no rows.
	 */
	List<DemandEpisodeInfoData> episodes;
	/**
	 * 1-based episode number, so position 0 matches 1; a value of 0 or one beyond the list size
	 * highlights no row.
	 */
	int selectedEpisode;
	IEpisodeNumMonthlyChangeCallBack listener = null;
	
	public DemandVideoEpisodeNumMonthlyAdapter(Context context ,
			List<DemandEpisodeInfoData> episodes, int selectedEpisode) {
		this.context = context ;
		this.episodes = episodes;
		this.selectedEpisode = selectedEpisode ;
		
	}
	
	/**
	 * Redraws the visible rows so the old selected row shrinks back and the new one expands;
	 * unlike a click, it does not fire the episode callback.
	 */
	public void setSelectedEpisode(int episode) {
		selectedEpisode = episode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return episodes != null ? episodes.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return episodes != null ? episodes.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return episodes != null ? position : 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EpisodeMonthlyViewHolder holder;
		// Rows are reused, so the holder is built once per inflated view and kept in its tag, and
		// every field it shows must be reset below for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.episode_num_monthly_item, null);
			holder = new EpisodeMonthlyViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (EpisodeMonthlyViewHolder)convertView.getTag();
		}
		
		AbsListView.LayoutParams lp;
		// Example: with selectedEpisode 3, only position 2 gets the 85dp selected layout, and all
		// other rows get 45dp; both use the parent's full width.
		if(position+1 == selectedEpisode){
			// 如果是当前选中的列表项
			lp = new AbsListView.LayoutParams(parent.getWidth(), DevUtils.dip2px(context, 85));
			convertView.setLayoutParams(lp);
			holder.selectedLayout.setVisibility(View.VISIBLE);
			holder.normalLayout.setVisibility(View.GONE);
			
		}else{
			lp = new AbsListView.LayoutParams(parent.getWidth(), DevUtils.dip2px(context, 45));
			convertView.setLayoutParams(lp);
			holder.selectedLayout.setVisibility(View.GONE);
			holder.normalLayout.setVisibility(View.VISIBLE);
		}
		
		// getCount returns 0 for a null list, so this is only reached when the list is non-null.
		DemandEpisodeInfoData tmpData = episodes.get(position);
		holder.titleView.setText(tmpData.getName());

		// Null or empty names and dates clear the text, so a recycled row shows nothing of the
		// episode it showed before.
		if(tmpData.getName() != null && tmpData.getName().length() > 0){
			holder.nameText.setText(tmpData.getName());
		} else {
			holder.nameText.setText("");
		}
		if(tmpData.getDate() != null && tmpData.getDate().length() > 0){
			holder.dateText.setText(tmpData.getDate());
		} else {
			holder.dateText.setText("");
		}
		
		if(tmpData.getDate() != null && tmpData.getDate().length() > 0){
			holder.dateSubText.setText(tmpData.getDate());
		} else {
			holder.dateSubText.setText("");
		}
		
		// The listener puts up the default thumbnail when loading starts, so a reused row does not
		// keep showing the previous cover.
		ImageLoader.getInstance().displayImage(tmpData.getImage(), holder.coverImage,
				new PictureLoadingListener(this));

		// A new listener on each bind captures the current position, so a reused view never
		// reports the position it held before.
		convertView.setOnClickListener(new EpisodeClickListener(this, position));

		return convertView;
	}

	static class PictureLoadingListener implements ImageLoadingListener {
		final DemandVideoEpisodeNumMonthlyAdapter adapter;

		PictureLoadingListener(DemandVideoEpisodeNumMonthlyAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public void onLoadingStarted(String imageUri, View view)
		{
			((ImageView)view).setImageResource(R.drawable.video_thumb_default);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason)
		{
			((ImageView)view).setImageResource(R.drawable.video_thumb_default);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
		{
			// A completed load with no bitmap falls back to the default thumbnail; a real bitmap
			// is left for the loader to display.
			if (loadedImage == null)
				((ImageView)view).setImageResource(R.drawable.video_thumb_default);
		}

		/**
		 * Cancellation changes nothing, so the view keeps whatever image it already has.
		 */
		@Override
		public void onLoadingCancelled(String imageUri, View view)
		{
		}
	}

	static class EpisodeClickListener implements View.OnClickListener
	{
		final DemandVideoEpisodeNumMonthlyAdapter adapter;
		private final int position;

		EpisodeClickListener(DemandVideoEpisodeNumMonthlyAdapter adapter, int position)
		{
			this.adapter = adapter;
			this.position = position;
		}

		@Override
		public void onClick(View v)
		{
			// Clicking the row that is already selected does nothing, so the callback fires only
			// on a real change. Example: clicking position 4 while episode 2 is selected sets
			// selectedEpisode to 5, redraws the list, and passes episode 5's URL along with 5.
			if (this.position + 1 != adapter.selectedEpisode)
			{
				adapter.selectedEpisode = this.position + 1;
				adapter.notifyDataSetChanged();
				DemandEpisodeInfoData episode = adapter.episodes.get(this.position);
				DemandPlayEpisodeNumListView.changeCallBack.onEpisodeUrlLoaded(episode.getUrl(), adapter.selectedEpisode);
			}
		}
	}

	public  interface  IEpisodeNumMonthlyChangeCallBack
	{
	}

	/**
	 * Caches one row's child views so getView skips the lookups on each bind; normalLayout and
	 * selectedLayout are swapped only by visibility.
	 */
	static class EpisodeMonthlyViewHolder
	{
		final DemandVideoEpisodeNumMonthlyAdapter adapter;
		RelativeLayout normalLayout;
		RelativeLayout selectedLayout;
		TextView titleView;
		ImageView coverImage;
		TextView nameText;
		TextView dateText;
		TextView dateSubText;

		public EpisodeMonthlyViewHolder(DemandVideoEpisodeNumMonthlyAdapter adapter,
				View view)
		{
			this.adapter = adapter;
			this.normalLayout = ((RelativeLayout)view.findViewById(R.id.monthly_normal_layout));
			this.selectedLayout = ((RelativeLayout)view.findViewById(R.id.monthly_selected_layout));
			this.titleView = ((TextView)view.findViewById(R.id.monthly_title));
			this.coverImage = ((ImageView)view.findViewById(R.id.monthly_cover));
			this.nameText = ((TextView)view.findViewById(R.id.monthly_name));
			this.dateText = ((TextView)view.findViewById(R.id.monthly_date));
			this.dateSubText = ((TextView)view.findViewById(R.id.monthly_date_sub));
		}
	}
}
