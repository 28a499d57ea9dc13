/*
 * Supplies one cell per episode number from startNum to endNum inclusive, highlights at most one
 * selected cell and reports taps through a callback. The selection is kept as an offset from
 * startNum in selectedIndex, set either by setSelectedEpisode or by a tap. Every change calls
 * notifyDataSetChanged so cells redraw with the right background and text colour. For example,
 * startNum 11 and endNum 20 give 10 cells labelled 11 to 20.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

public class DemandVideoEpisodeNumAdapter extends BaseAdapter {

	int startNum;

	private int endNum;
	/**
	 * Any negative value matches no position, so nothing is highlighted.
	 */
	int selectedIndex = -1;

	private Context context;

	public DemandVideoEpisodeNumAdapter(Context context, int startNum,
			int endNum) {
		this.context = context;
		this.startNum = startNum;
		this.endNum = endNum;
	}

	/**
	 * Invoked without a null check when a cell is tapped, so setCallback must run before the user
	 * can tap.
	 */
	IEpisodeNumChangeCallBack callback = null;

	public void setCallback(IEpisodeNumChangeCallBack callback) {
		this.callback = callback;
	}

	public static interface IEpisodeNumChangeCallBack {
		public void onEpisodeNumChanged(int episodeNum);
	}


    /**
     * A negative episode clears the selection. An episode inside startNum..endNum becomes an
     * index; for example, episode 15 with startNum 11 gives index 4. Any other value is ignored
     * and the current selection stays. This path never fires the callback.
     */
    public void setSelectedEpisode(int episode){
        if(episode < 0){
            selectedIndex = episode;
            notifyDataSetChanged();
        }else if(startNum <= episode && episode <= endNum){
            selectedIndex = episode - startNum;
            notifyDataSetChanged();
        }
    }

    @Override
	public int getCount() {
		// The range is inclusive, so equal bounds give one cell.
		return (endNum - startNum + 1);
	}

	@Override
	public Object getItem(int position) {
		return String.valueOf(startNum + position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		EpisodeGridViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.demand_video_episode_item_layout, null);
			holder = new EpisodeGridViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (EpisodeGridViewHolder) convertView.getTag();
		}
		// 设置集号文本
		holder.numberView.setText(String.valueOf(startNum + position));


        // The comparison uses the position, while the label is startNum + position, so selection
        // and label stay aligned.
        Boolean sel = (position == selectedIndex);

        if (sel) {


            // 若为选中项，改变背景颜色
            holder.container.setBackgroundResource(R.drawable.demand_video_play_episode_click_bg);
            holder.numberView.setTextColor(Color.parseColor("#E15D69"));
        } else {
            holder.container.setBackgroundResource(R.drawable.episode_select_background_bg);
            holder.numberView.setTextColor(Color.parseColor("#9E9D9D"));
        }


		// 设置点击某一项的监听
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				EpisodeGridViewHolder ht = (EpisodeGridViewHolder) v.getTag();

				// 重新选择集数
				if (selectedIndex != position) {	// 保证不重复选择一个集数

					// Tapping the cell that is already selected does nothing. Otherwise the
					// selection moves, all cells redraw, and the callback receives the episode
					// number rather than the index.
					selectedIndex = position;

					notifyDataSetChanged();


					// 回调，通知选中的集数
					callback.onEpisodeNumChanged(startNum + position);
				}
			}
		});
		return convertView;
	}

	/**
	 * 内部类，用于优化列表效率
	 */
	class EpisodeGridViewHolder {
		DemandVideoEpisodeNumAdapter adapter;

		TextView numberView; // 集号文本视图
		LinearLayout container; // 整个容器

		public EpisodeGridViewHolder (
				DemandVideoEpisodeNumAdapter adapter, View v) {
			this.adapter = adapter;
            container = (LinearLayout) v.findViewById(R.id.item_container);
            numberView = (TextView) v.findViewById(R.id.episode_number);
		}
	}
}
