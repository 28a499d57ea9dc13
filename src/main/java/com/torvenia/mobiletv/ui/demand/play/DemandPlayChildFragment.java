/*
 * Builds the tab strip and ViewPager below the player, picking one of three layouts from videoType
 * and videoSubType. A column has related and comments pages; a single video has summary, related
 * and comments, with an episode page first for series and shows. Pages are plain views kept in
 * pageViews, and the adapter, tab listeners, selectCommentPage and the page listener all rely on
 * the same index order. Selecting a page slides a cursor image by pageWidth and tells the parent
 * DemandPlayFragment to show or hide its bottom bar. The parent fills the pages through the update
 * and load methods, and episode-list events go back to it through IChildFragmentChangeCallBack.
 */
package com.torvenia.mobiletv.ui.demand.play;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.demand.DemandColumnVideoData;
import com.torvenia.mobiletv.ui.BaseFragment;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayCommentView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayEpisodeNumListView.IEpisodeNumListViewChangeCallBack;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayEpisodeNumListView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayRelationGridView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayVedioSummaryView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed pages below the player: episodes, summary, related videos and comments
 */
public class DemandPlayChildFragment extends BaseFragment {

	ViewPager viewPager;
	ImageView cursorView;
	int pageWidth;
	private String videoId;
	private String videoTitle;
	private int videoType;
	private int videoSubType;
	private TextView relationTabView;
	private TextView commentTabView;
	private TextView episodeTabView;
	private TextView summaryTabView;
	List<View> pageViews = new ArrayList<View>();
	private DemandPlayEpisodeNumListView episodeNumListView;
	private DemandPlayVedioSummaryView videoSummaryView;
	private DemandPlayRelationGridView relationGridView;
	private DemandPlayCommentView commentView;

	/**
	 * Decide which tabs and pages are shown
	 */
	boolean hasEpisodeList;
	private boolean isLongSeries;
	boolean isSingleVideo;
	int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		videoId = bundle.getString("videoId");
		videoTitle = bundle.getString("videoTitle");
		videoType = bundle.getInt("videoType");
		videoSubType = bundle.getInt("videoSubType");

		// A negative videoType marks a single video; zero or more means a column.
		if (videoType < 0) {
			isSingleVideo = true;
		} else {
			isSingleVideo = false;
		}

		// Only the four series and show subtypes get an episode page, and only the two LONG
		// subtypes set isLongSeries.
		if (videoSubType == VEDIO_TYPE.SHORT_SERIES || videoSubType == VEDIO_TYPE.LONG_SERIES
				|| videoSubType == VEDIO_TYPE.SHORT_SHOW || videoSubType == VEDIO_TYPE.LONG_SHOW) {
			hasEpisodeList = true;
			if (videoSubType == VEDIO_TYPE.LONG_SERIES || videoSubType == VEDIO_TYPE.LONG_SHOW) {
				isLongSeries = true;
			} else {
				isLongSeries = false;
			}
		} else {
			hasEpisodeList = false;
			isLongSeries = false;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		int layoutResId = 0;

		// pageWidth is both the cursor width and its step per tab, equal to the screen split by
		// the tab count. For example, a 1080-px screen gives 540 for two column tabs, 360 for
		// three, and 270 for four.
		pageWidth = MyApplication.screenWidth / 4;
		if (!isSingleVideo) {
			pageWidth = MyApplication.screenWidth / 2;
			layoutResId = R.layout.fragment_play_child_columnpagestripstylevideo;
		} else if (!hasEpisodeList) { // Single video without episode menu
			pageWidth = MyApplication.screenWidth / 3;
			layoutResId = R.layout.fragment_play_child_videolonestripstyle;
		} else { // Other
			layoutResId = R.layout.fragment_play_child_videopagestripstyle;
		}

		View v = inflater.inflate(layoutResId, null);
		initViews(v);

		bindTabListeners();
		return v;
	}

	private void initViews(View v) {

		cursorView = (ImageView) v.findViewById(R.id.columnDetailChild_cursor);
		// The cast requires the cursor in every layout to sit inside a RelativeLayout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorView.getLayoutParams();
		lp.width = pageWidth;
		cursorView.setLayoutParams(lp);

		relationTabView = (TextView) v.findViewById(R.id.relation_text);
		commentTabView = (TextView) v.findViewById(R.id.review_text);

		relationGridView = new DemandPlayRelationGridView(getActivity());
		commentView = new DemandPlayCommentView(getActivity());
		viewPager = (ViewPager) v
				.findViewById(R.id.subpage_fragment_detail_column_subpage_viewpager);

		// The page order must match the indices used in bindTabListeners, selectCommentPage and
		// MyOnPageChangeListener. A column has related, comments. A single video has [episodes,]
		// summary, related, comments. The pages of an earlier view of this fragment are dropped.
		pageViews.clear();
		if (!isSingleVideo) {
			pageViews.add(relationGridView);
			pageViews.add(commentView);

			// Views this layout lacks are left null, so the null checks in updateEpisodeList and
			// updateSummary skip them.
			summaryTabView = null;
			episodeTabView = null;
			episodeNumListView = null;
			videoSummaryView = null;
		} else {
			summaryTabView = (TextView) v.findViewById(R.id.summary_text);

			if (!hasEpisodeList) {
				episodeTabView = null;
				episodeNumListView = null;
				videoSummaryView = new DemandPlayVedioSummaryView(getActivity());
				pageViews.add(videoSummaryView);
				pageViews.add(relationGridView);
				pageViews.add(commentView);
			} else {
				episodeTabView = (TextView) v.findViewById(R.id.gather_text);

				episodeNumListView = new DemandPlayEpisodeNumListView(
						getActivity());
				pageViews.add(episodeNumListView);
				episodeNumListView
						.setChangeCallBack(new DemandPlayEpisodeNumListView.IEpisodeNumListViewChangeCallBack() {

							@Override
							public void onSelectedChanged(int selectedNum) {
								// changeCallBack is read when the event fires, so
								// setChangeCallBack must have run before the user picks an
								// episode.
								changeCallBack.onClick(selectedNum);
							}

							@Override
							public void onEpisodeUrlLoaded(String episodeId, int episodeNum) {
								changeCallBack.onEpisodeSelected(episodeId,episodeNum);
							}
							
						});

				videoSummaryView = new DemandPlayVedioSummaryView(getActivity());
				pageViews.add(videoSummaryView);
				pageViews.add(relationGridView);
				pageViews.add(commentView);
			}
		}

		MyPagerAdapter pagerAdapter = new MyPagerAdapter(this);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// The page listener is only attached later, in bindTabListeners, so the bottom bar for the
		// first column page is shown here directly.
		if(!isSingleVideo){
			((DemandPlayFragment)getParentFragment()).showBottomBar(0);
		}
		
	}

	IChildFragmentChangeCallBack changeCallBack = null;

	private void bindTabListeners() {

		viewPager.setOnPageChangeListener(new MyOnPageChangeListener(this));
		// detailIndex is the index of the related page: 0 for a column, 1 for a single video
		// without episodes, and 2 with episodes. Comments always follow at detailIndex + 1,
		// matching the order built in initViews.
		int detailIndex = 0;
		if (isSingleVideo) {
			if (hasEpisodeList) {
				episodeTabView.setOnClickListener(new MyOnClickListener(this, 0));
				summaryTabView.setOnClickListener(new MyOnClickListener(this, 1));
				detailIndex = 2;
			} else {
				summaryTabView.setOnClickListener(new MyOnClickListener(this, 0));
				detailIndex = 1;
			}
		}

		relationTabView.setOnClickListener(new MyOnClickListener(this, detailIndex));

		commentTabView
				.setOnClickListener(new MyOnClickListener(this, detailIndex + 1));

	}

	public void updateEpisodeList(List<String> episodes,
			int selectedIndex, boolean isVideodetailData) {
		// Does nothing when the layout has no episode page.
		if (episodeNumListView != null) {
			episodeNumListView.setNumberList(episodes, selectedIndex);
		}
	}

	public void selectEpisode(int episodeIndex) {
		// Unlike updateEpisodeList, there is no null check here, so this and setEpisodeSelected
		// need an episode page, that is, a single video with hasEpisodeList.
		episodeNumListView.setSelectedNum(episodeIndex);
	}
	
	public void setEpisodeSelected(String episodeId, int index){
		episodeNumListView.loadEpisodeData(episodeId,index);
	}
	
	public void updateSummary(String summaryTitle, String programDate,
			String mainActor, String directer, String area, String desc) {
		if (videoSummaryView != null) {
			videoSummaryView.setSummary(summaryTitle, programDate, mainActor,
					directer, area, desc);
		}
	}

	public void loadRelatedVideos(String videoId, String sectionId) {
		// The related grid receives this fragment's videoType along with the ids.
		relationGridView.loadVideos(videoId, sectionId, videoType);
	}

	public void showRelatedVideos(List<DemandColumnVideoData> gridViewGridVosList) {
		relationGridView.showVideos(-1, videoSubType,gridViewGridVosList);
	}

	public void loadComments(String oid) {
		commentView.loadComments(oid, PullToRefreshBase.Mode.PULL_FROM_START);
	}

	public void setChangeCallBack(
			IChildFragmentChangeCallBack episodeNumListFragmentChangeCallBack) {

		changeCallBack = episodeNumListFragmentChangeCallBack;
	}

	public void selectCommentPage() {
		// The comment page is always last: index 1 for a column, 2 for a single video without
		// episodes, and 3 with episodes.
		int pageIndex = 0;
		if(isSingleVideo){
			if(hasEpisodeList){
				pageIndex = 3;
			}else{
				pageIndex = 2;
			}
		}else{
			pageIndex = 1;
		}
		viewPager.setCurrentItem(pageIndex);
		
	}

	/**
	 * Adapter supplying the tab pages
	 */
	static class MyPagerAdapter extends PagerAdapter {

		/**
		 * Reads pageViews on each call, so the page count and views always follow the fragment's
		 * current list.
		 */
		final DemandPlayChildFragment fragment;

		MyPagerAdapter(DemandPlayChildFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Only detaches the view; the same view objects are reused when a page comes back, so each
		 * page keeps its content across swipes.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(fragment.pageViews.get(position));

		}

		@Override
		public void finishUpdate(View container) {

		}

		@Override
		public int getCount() {
			return fragment.pageViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(fragment.pageViews.get(position), 0);

			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return fragment.pageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so the selected page is not restored from a saved state.
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

	}

	/**
	 * Notified when a different page is selected to update bottom bar
	 */
	static class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		final DemandPlayChildFragment fragment;

		MyOnPageChangeListener(DemandPlayChildFragment fragment) {
			this.fragment = fragment;
		}

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int selectedIndex) {

			// Moves the cursor from the old tab's offset to the new one, before currentPage is
			// updated below. For example, with pageWidth 360, going from page 0 to page 2 moves it
			// from 0 to 720 px.
			Animation animation = new TranslateAnimation(fragment.pageWidth
					* fragment.currentPage, fragment.pageWidth * selectedIndex, 0, 0);

			// Across the three layouts, each comment page shows bottom bar 1 and the column's
			// related page shows bar 0. Episode, summary and single-video related pages hide the
			// bar.
			switch (selectedIndex) {
			case 0:
				if(!fragment.isSingleVideo){
					((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(0);
				}else{
					((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
				}

				break;

			case 1:
				if(!fragment.isSingleVideo){
					((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
				}else{
					((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
				}

				break;

			case 2:
				if ( fragment.hasEpisodeList ) {
					((DemandPlayFragment)fragment.getParentFragment()).hideBottomBar();
				}else{
					((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
				}

				break;

			case 3:
				((DemandPlayFragment)fragment.getParentFragment()).showBottomBar(1);
				break;
			}
			fragment.currentPage = selectedIndex;
			// Without fill-after the cursor would jump back to its layout position once the 300 ms
			// slide ends.
			animation.setFillAfter(true);
			animation.setDuration(300);
			fragment.cursorView.startAnimation(animation);
		}

	}

	/**
	 * Tab click listener
	 */
	static class MyOnClickListener implements View.OnClickListener {

		final DemandPlayChildFragment fragment;
		/**
		 * Page index this tab selects, assigned in bindTabListeners.
		 */
		private int tabIndex = 0;

		public MyOnClickListener(DemandPlayChildFragment fragment, int index) {
			super();
			this.fragment = fragment;
			tabIndex = index;
		}

		@Override
		public void onClick(View v) {
			fragment.viewPager.setCurrentItem(tabIndex);
		}
	}

	/**
	 * Set by the parent: onClick receives the episode number chosen in the list, and
	 * onEpisodeSelected receives the episode id and number once that episode's url has loaded.
	 */
	public interface IChildFragmentChangeCallBack {
		void onClick(int index);
		void onEpisodeSelected(String episodeId,int index);
	}
}
