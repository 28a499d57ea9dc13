/*
 * Shows one column's videos as either a list or a grid, switched by a checkbox in the title bar,
 * with a search button beside it. The activity reads the "bundle" extra, titles itself from
 * "columnName" and passes the Bundle on as arguments to DemandColumnFragment, which takes
 * "columnId" from it. That fragment keeps its list and grid child fragments in one container,
 * creating each on first use with the column id and afterwards only hiding and showing them, and
 * it starts in list mode.
 */
package com.torvenia.mobiletv.ui.demand.column;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseActivity;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.view.DemandColumnBottomBarView;
import com.torvenia.mobiletv.ui.home.page.SearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 点播列表
 */
public class DemandColumnActivity extends BaseActivity
   {
	
	DemandColumnFragment columnFragment;

	@Override
	protected int getStubIndex()
	   {
		return 1;
	   }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	   {
		super.onCreate(savedInstanceState);
		// The fragment is created before initTitleBar runs, so the checkbox and search listeners
		// set there find columnFragment already assigned.
		columnFragment = new DemandColumnFragment();
		Bundle bundle = getIntent().getBundleExtra("bundle");
		columnFragment.setArguments(bundle);
		
		initTitleBar(bundle.getString("columnName"));
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.replace(R.id.container, columnFragment);
		ft.commit();
		
	   }
	
	/**
	 * Writes to the fragment's bottom bar, which exists only after the fragment's view has been
	 * created.
	 */
	public void setColumnName(String channelName){
		columnFragment.updateTitle(channelName);
	}

	@Override
	protected void initTitleBar(String titleName)
	   {
		super.initTitleBar(titleName);
		CheckBox mCheckBox = (CheckBox)findViewById(R.id.iv_titlecheckbox);
		ImageView searchbtn =(ImageView)findViewById(R.id.iv_titlesearch);
		mCheckBox.setVisibility(View.VISIBLE);
		searchbtn.setVisibility(View.VISIBLE);
		
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean ischecked)
			   {
				// Checked shows the grid, unchecked the list; each switch first hides whichever
				// child is showing.
				if(ischecked){
					columnFragment.showGridFragment();
				}else{
					columnFragment.showListFragment();
				}
			   }});
		
		searchbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			   {
				columnFragment.openSearch();
			   }});
	   }

   public static class DemandColumnFragment extends BaseFragment
     {
	
	private DemandColumnListFragment listFragment;
	private DemandColumnGridFragment gridFragment;
	private DemandColumnBottomBarView bottomBar;
	private FragmentManager fragmentManager;
	private List<DemandColumnVideoData> videoList = new ArrayList<DemandColumnVideoData>();
	private String columnId;
	public int viewMode =1;
	
	
	@Override
	   public void onCreate(Bundle savedInstanceState)
	         {
		super.onCreate(savedInstanceState);
		columnId = getArguments().getString("columnId");
	      }



	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,
			Bundle savedInstanceState)
	    {
		View view = inflater.inflate(R.layout.demand_column_fragment, null);
		// The child manager makes the list and grid fragments live inside this fragment's view.
		fragmentManager = getChildFragmentManager();
		bindViews(view);
		return view;
		
	    }

	private void bindViews(View view)
	{
		bottomBar = (DemandColumnBottomBarView)view.findViewById(R.id.column_bottombar);
		// The list is the view shown when the fragment is first laid out.
		showListFragment();
	}
	
	public void setVideoList(List<DemandColumnVideoData> videoList){
		// Stores the given list by reference, not a copy.
		this.videoList = videoList;
	}
	
	public List<DemandColumnVideoData> getVideoList(){
		return videoList;
	}
    
    public void updateTitle(String titleName){
    	bottomBar.setDateText(titleName);
    }

    public void showListFragment() {
    	FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
    	// Created once and then kept; later switches only show it again, so its state survives
    	// toggling, and showGridFragment follows the same pattern for the grid.
    	if(listFragment == null){
    		listFragment = new DemandColumnListFragment();
    		Bundle bundle = new Bundle();
    		bundle.putString("columnId", columnId);
    		listFragment.setArguments(bundle);
    		ft.add(R.id.column_list_container, listFragment);
    	}else{
    		ft.show(listFragment);
    	}
    	ft.commit();
    }
    
	public void showGridFragment() {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		hideFragments(ft);
    	if(gridFragment == null){
    		gridFragment = new DemandColumnGridFragment();
    		Bundle bundle = new Bundle();
    		bundle.putString("columnId", columnId);
    		gridFragment.setArguments(bundle);
    		ft.add(R.id.column_list_container, gridFragment);
    	}else{
    		ft.show(gridFragment);
    	}
    	ft.commit();
	}
	
	public void openSearch(){
		Intent intent =new Intent(getActivity(),SearchActivity.class);
		// Unlike the column screens, the id travels as a plain extra, not inside a "bundle"
		// Bundle.
		intent.putExtra("columnId", columnId);
		startActivity(intent);
	}
	
	/**
	 * Hides every child already created, so after the add or show in the same transaction only one
	 * of the two is visible.
	 */
	private void hideFragments(FragmentTransaction ft){
		if(listFragment!=null){
			ft.hide(listFragment);
		}
		if(gridFragment!=null){
			ft.hide(gridFragment);
		}
	}
	
     }
   }
