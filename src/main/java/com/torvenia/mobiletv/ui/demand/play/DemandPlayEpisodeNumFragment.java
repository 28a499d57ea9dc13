/*
 * Shows episode numbers in a ListView where each row is a block of up to 15 consecutive episodes
 * drawn by a DemandVideoEpisodeNumView. The adapter is sized once in initList from
 * episodeNums.size(), and rows are recycled through a view holder. The last row holds the
 * remainder, and each row's height is set from its number of five-wide grid lines.
 */
package com.torvenia.mobiletv.ui.demand.play;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.view.DemandVideoEpisodeNumView;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.List;

public class DemandPlayEpisodeNumFragment extends BaseFragment{


	private View rootView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		rootView = inflater.inflate(R.layout.layoutsub_episode_listview, null);
		initList();
		return rootView;
	}

	private ListView episodeList;
	private EpisodeNumAdapter episodeAdapter;
	private List<String> episodeNums;
	
	private void initList(){
		episodeList = (ListView) rootView.findViewById(R.id.episodelist_listview);
		episodeAdapter = new EpisodeNumAdapter(this, getActivity(), episodeNums.size());
		episodeList.setAdapter(episodeAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {			
		super.onActivityCreated(savedInstanceState);
	}

	public static class EpisodeNumAdapter extends BaseAdapter{

		final DemandPlayEpisodeNumFragment fragment;
		private Context context;
		private int pageSize = 15;
		private int totalCount;
		private int lastPageSize;
		private int pageCount;

		public EpisodeNumAdapter(DemandPlayEpisodeNumFragment fragment, Context context, int totalCount){
			this.fragment = fragment;
			this.context = context;
			this.totalCount = totalCount;

			// The row count is the ceiling of totalCount / 15. For 40 episodes, the remainder of
			// 10 gives 3 rows with a last row of 10; for 30, it gives 2 full rows. With 0
			// episodes, pageCount is 0 and no rows are shown.
			int remainder = totalCount % pageSize;

			if(remainder == 0){
				pageCount = totalCount / pageSize;
				lastPageSize = pageSize;
			}else{
				pageCount = totalCount / pageSize + 1;
				lastPageSize = remainder;
			}
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object getItem(int position) {
			// First episode number of the row, counting from 1; for example, row 2 gives 31.
			return position * pageSize + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int rowCount = 0;
			EpisodeNumViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.layoutsub_episode_listviewitem, null);
				holder = new EpisodeNumViewHolder(this, convertView);
				convertView.setTag(holder);
			}else{
				holder = (EpisodeNumViewHolder) convertView.getTag();
			}
			int itemCount;
			// Only the last row uses lastPageSize; all earlier rows are full.
			if(position < pageCount - 1){
				itemCount = pageSize;
			}else{
				itemCount = lastPageSize;
			}
			// For row 2 of 40 episodes, this passes 31 and 40.
			holder.episodeNumView.setRange(position * pageSize + 1, position * pageSize + itemCount);
			// rowCount is the ceiling of itemCount / 5, one grid line per five episodes. The row
			// height is rowCount × 73 dp + 25 dp, so 10 items give 171 dp and 15 items give 244
			// dp.
			if(itemCount % 5 == 0){
				rowCount = itemCount / 5;
			}else{
				rowCount = itemCount / 5 + 1;
			}
			convertView.setLayoutParams(new AbsListView.LayoutParams(parent.getWidth(),rowCount * DevUtils.dipToPx(context, 73.0F) + DevUtils.dipToPx(context, 25.0F)));
			return convertView;
		}


		/**
		 * Caches the episode view found once per inflated row, so recycled rows skip findViewById.
		 */
		static class EpisodeNumViewHolder{

			final EpisodeNumAdapter adapter;
			DemandVideoEpisodeNumView episodeNumView;

			public EpisodeNumViewHolder(
					EpisodeNumAdapter adapter, View view){
				this.adapter = adapter;
				episodeNumView = (DemandVideoEpisodeNumView) view.findViewById(R.id.episodelist_listviewitem_view);
			}
		}
	}
}
