/*
 * Shows a titled grid of episode numbers for one range and builds a new
 * DemandVideoEpisodeNumAdapter each time the views are refreshed. A number picked in the grid goes
 * to the listener set through setChangeCallBack and is then recorded as selectedNum.
 */
package com.torvenia.mobiletv.ui.demand.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;

public class DemandVideoEpisodeNumView extends LinearLayout {

	private TextView titleView;
	private GridView gridView;
	private DemandVideoEpisodeNumAdapter adapter;
	
	private int startNum;
	private int endNum;
	int selectedNum;
	private Context context;
	IEpisodeNumViewChangeCallBack changeCallBack = null;
	
	public DemandVideoEpisodeNumView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.episode_num_view, this, true);
		initViews();
	}
	public DemandVideoEpisodeNumView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.episode_num_view, this, true);

		initViews();
	}
	
	/**
	 * This replaces the grid's adapter, and the new adapter is not given selectedNum, so call
	 * setSelectedNum after this rather than before it.
	 */
	public void setRange(int start, int end) {
		startNum = start;
		endNum = end;
		
		initViews();
	}
	
	/**
	 * Acts on whichever adapter refreshView created last.
	 */
	public void setSelectedNum(int num){
		this.selectedNum = num;
		adapter.setSelectedEpisode(this.selectedNum);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.episode_num_view_title_text);
		gridView = (GridView) findViewById(R.id.episode_num_view_gridview);

		refreshView();
	}
	
	public void refreshView(){
		// Example: a start of 1 and an end of 20 give the title "1-20集"; before setRange is
		// called, both values are 0.
		titleView.setText(startNum + "-" + endNum + "集");

		adapter = new DemandVideoEpisodeNumAdapter(context, startNum, endNum);
		gridView.setAdapter(adapter);
		adapter.setCallback(new NumChangeCallBack(this));
	}
	public void setChangeCallBack(IEpisodeNumViewChangeCallBack changeLis){
		changeCallBack = changeLis;		
	}

	public abstract interface IEpisodeNumViewChangeCallBack
	{
		public abstract void onNumChanged(int paramInt);
	}

	static class NumChangeCallBack implements DemandVideoEpisodeNumAdapter.IEpisodeNumChangeCallBack {
		final DemandVideoEpisodeNumView view;

		NumChangeCallBack(DemandVideoEpisodeNumView view){
			this.view = view;
		}

		@Override
		public void onEpisodeNumChanged(int paramInt) {
			// changeCallBack is used without a null check, so it must be set before the user picks
			// a number; selectedNum is updated only after the listener returns.
			view.changeCallBack.onNumChanged(paramInt);
			view.selectedNum = paramInt;
		}
	}
}
