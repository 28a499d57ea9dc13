package com.torvenia.mobiletv.ui.demand.play;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;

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
	private DemandPlayEpisodeNumFragment$EpisodeNumAdapter episodeAdapter;
	/**
	 * Must be non-null before the view is created. Its size is the total number of episodes the
	 * adapter splits into rows.
	 */
	private List<String> episodeNums;
	
	private void initList(){
		episodeList = (ListView) rootView.findViewById(R.id.episodelist_listview);
		episodeAdapter = new DemandPlayEpisodeNumFragment$EpisodeNumAdapter(this, getActivity(), episodeNums.size());
		episodeList.setAdapter(episodeAdapter);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {			
		super.onActivityCreated(savedInstanceState);
	}
}
