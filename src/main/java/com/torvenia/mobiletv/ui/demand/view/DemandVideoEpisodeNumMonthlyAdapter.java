package com.torvenia.mobiletv.ui.demand.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandEpisodeInfoData;
import com.torvenia.mobiletv.util.DevUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Adapter for a list of episodes in which the selected row is drawn taller with its own layout.
 * Episode numbers are 1-based, so position 0 is episode 1.
 */
public class DemandVideoEpisodeNumMonthlyAdapter extends BaseAdapter {
	private Context context;
	List<DemandEpisodeInfoData> episodes;
	int selectedEpisode;
	DemandVideoEpisodeNumMonthlyAdapter$IEpisodeNumMonthlyChangeCallBack listener = null;
	
	public DemandVideoEpisodeNumMonthlyAdapter(Context context ,
			List<DemandEpisodeInfoData> episodes, int selectedEpisode) {
		this.context = context ;
		this.episodes = episodes;
		// selectedEpisode uses the same 1-based numbering. A value of 0, or one above the count,
		// leaves every row unselected.
		this.selectedEpisode = selectedEpisode ;
		
	}
	
	public void setSelectedEpisode(int episode) {
		selectedEpisode = episode;
		// Redraw so that the old and new selected rows swap heights and layouts.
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
		DemandVideoEpisodeNumMonthlyAdapter$EpisodeMonthlyViewHolder holder;
		// Rows are recycled, and the holder kept in the view tag spares the child lookups on later
		// binds.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.episode_num_monthly_item, null);
			holder = new DemandVideoEpisodeNumMonthlyAdapter$EpisodeMonthlyViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (DemandVideoEpisodeNumMonthlyAdapter$EpisodeMonthlyViewHolder)convertView.getTag();
		}
		
		AbsListView.LayoutParams lp;
		// Each bind sets the height and both layouts, because a recycled view may still carry the
		// other state.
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
		
		ImageLoader.getInstance().displayImage(tmpData.getImage(), holder.coverImage,
				new DemandVideoEpisodeNumMonthlyAdapter$1(this));

		// A new listener is set on every bind so that a recycled row reports the position it shows
		// now.
		convertView.setOnClickListener(new DemandVideoEpisodeNumMonthlyAdapter$2(this, position));

		return convertView;
	}
}
