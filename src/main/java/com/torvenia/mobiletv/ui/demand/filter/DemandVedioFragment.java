/*
 * Hosts a tab strip over a ViewPager of video-list pages for one video type, with an image cursor
 * that slides under the selected tab. onCreate reads the type and chooses two tabs for
 * DOCUMENTARY, MUSIC, SPORT and ENTERTAINMENT or three for any other type, sizing tabWidth from
 * the screen width to match. initViews sizes the cursor and gives the pager a FilterPagerAdapter
 * built with the same choice. Tab clicks move the pager, and page changes animate the cursor and
 * update currentPage, which the clicks read back.
 */
package com.torvenia.mobiletv.ui.demand.filter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;

import java.util.ArrayList;
import java.util.List;

public class DemandVedioFragment extends BaseFragment {

	ViewPager viewPager;
	private int vedioType;
	private TextView tabLatest;
	private TextView tabHot;
	private TextView tabFilter;
	ImageView cursor;
	/**
	 * Index of the selected page; onPageSelected updates it, and the click listener reads it to
	 * tell whether the third page is already showing.
	 */
	int currentPage = 0;
	/**
	 * Width of one tab in pixels, such as 360 for a 1080-pixel screen with three tabs; it sets the
	 * cursor width and scales the cursor's moves.
	 */
	int tabWidth;
	private List<String> titles;
	private boolean showFilterTab;

	public DemandVedioFragment() {
	}

	/**
	 * onCreate reads vedioType again from the "vediotype" argument, so a fragment rebuilt through
	 * the no-argument one after a restore gets it too.
	 */
	public DemandVedioFragment(int vedioType) {
		this.vedioType = vedioType;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs a "vediotype" argument; without an argument bundle getArguments returns null and
		// this line throws.
		vedioType = getArguments().getInt("vediotype");
		if (vedioType == VEDIO_TYPE.DOCUMENTARY || vedioType == VEDIO_TYPE.MUSIC
				|| vedioType == VEDIO_TYPE.SPORT || vedioType == VEDIO_TYPE.ENTERTAINMENT) {
			// 2 tabs
			showFilterTab = false;
			tabWidth = MyApplication.screenWidth / 2;
		} else {
			showFilterTab = true;
			tabWidth = MyApplication.screenWidth / 3;
		}
		titles = new ArrayList<String>();
		titles.add("最新");
		titles.add("最热");
		if (!(vedioType == VEDIO_TYPE.DOCUMENTARY || vedioType == VEDIO_TYPE.MUSIC
				|| vedioType == VEDIO_TYPE.SPORT || vedioType == VEDIO_TYPE.ENTERTAINMENT)) {
			titles.add("筛选");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.demand_filter_main, null);
		initViews(view);
		bindListeners();
		return view;
	}

	private void initViews(View view) {
		cursor = (ImageView) view.findViewById(R.id.demand_filter_cursor);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
		lp.width = tabWidth;
		cursor.setLayoutParams(lp);
		tabLatest = (TextView) view.findViewById(R.id.demand_filter_latest);
		tabHot = (TextView) view.findViewById(R.id.demand_filter_hot);
		tabFilter = (TextView) view.findViewById(R.id.demand_filter_filter);
		if(!showFilterTab){
			tabFilter.setVisibility(View.GONE);
		}
		viewPager = (ViewPager) view.findViewById(R.id.demand_filter_viewpager);
		FilterPagerAdapter adapter = new FilterPagerAdapter(
				getChildFragmentManager(), vedioType, showFilterTab);
		viewPager.setAdapter(adapter);
	}

	private void bindListeners() {
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		tabLatest.setOnClickListener(new MyOnClickListener(0));
		tabHot.setOnClickListener(new MyOnClickListener(1));
		tabFilter.setOnClickListener(new MyOnClickListener(2));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			// A tap on the third tab while its page is already showing toggles that page's filter
			// view instead of switching pages.
			if (index == 2 && currentPage == 2) {
				FilterPagerAdapter adapter = (FilterPagerAdapter) viewPager
						.getAdapter();
				if (adapter.isCurrentFilterVisible()) {
					adapter.hideCurrentFilter();
				} else {
					adapter.showCurrentFilter();
				}
			} else {
				viewPager.setCurrentItem(index);
			}
		}
	};

	private class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Built from the old currentPage before it is overwritten: with tabWidth 360, moving
			// from page 0 to page 2 slides the cursor from x 0 to x 720.
			Animation animation = new TranslateAnimation(tabWidth * currentPage,
					tabWidth * position, 0, 0);
			currentPage = position;
			// Fill-after keeps the cursor drawn at the end offset, since the animation does not
			// change the view's layout position.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
