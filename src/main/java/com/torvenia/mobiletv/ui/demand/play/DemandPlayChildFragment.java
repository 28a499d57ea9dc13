package com.torvenia.mobiletv.ui.demand.play;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.torvenia.mobiletv.ui.demand.view.DemandPlayEpisodeNumListView;
import com.torvenia.mobiletv.ui.demand.view.DemandPlayEpisodeNumListView$IEpisodeNumListViewChangeCallBack;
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
	/**
	 * Index of the last selected page. The cursor animation starts from this page's offset.
	 */
	int currentPage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		videoId = bundle.getString("videoId");
		videoTitle = bundle.getString("videoTitle");
		videoType = bundle.getInt("videoType");
		videoSubType = bundle.getInt("videoSubType");

		// A negative videoType marks a single video. Anything else is a column, which has only the
		// related and comment pages.
		if (videoType < 0) {
			isSingleVideo = true;
		} else {
			isSingleVideo = false;
		}

		// Only the four series and show subtypes get an episode page. The two long subtypes also
		// set isLongSeries.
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

		// The cursor is one tab wide: the screen width divided by the tab count. There are 2 tabs
		// for a column, 3 for a single video without episodes and 4 with episodes, so a 1080 px
		// screen gives 540, 360 or 270 px.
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
		// The cursor's parent in every layout must be a RelativeLayout, or this cast fails.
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

			// Views for absent tabs stay null. The update methods check videoSummaryView and
			// episodeNumListView for null before use.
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
						.setChangeCallBack(new DemandPlayEpisodeNumListView$IEpisodeNumListViewChangeCallBack() {

							@Override
							public void onSelectedChanged(int selectedNum) {
								// setChangeCallBack must be called before the user picks an
								// episode, or changeCallBack is null here.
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

		DemandPlayChildFragment$MyPagerAdapter pagerAdapter = new DemandPlayChildFragment$MyPagerAdapter(this);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		// The page listener is only attached later, in bindTabListeners, so the bottom bar for
		// page 0 of a column is shown here.
		if(!isSingleVideo){
			((DemandPlayFragment)getParentFragment()).showBottomBar(0);
		}
		
	}

	DemandPlayChildFragment$IChildFragmentChangeCallBack changeCallBack = null;

	private void bindTabListeners() {

		viewPager.setOnPageChangeListener(new DemandPlayChildFragment$MyOnPageChangeListener(this));
		// detailIndex is the page of the related tab, and comments is the page after it.
		int detailIndex = 0;
		if (isSingleVideo) {
			if (hasEpisodeList) {
				episodeTabView.setOnClickListener(new DemandPlayChildFragment$MyOnClickListener(this, 0));
				summaryTabView.setOnClickListener(new DemandPlayChildFragment$MyOnClickListener(this, 1));
				detailIndex = 2;
			} else {
				summaryTabView.setOnClickListener(new DemandPlayChildFragment$MyOnClickListener(this, 0));
				detailIndex = 1;
			}
		}

		relationTabView.setOnClickListener(new DemandPlayChildFragment$MyOnClickListener(this, detailIndex));

		commentTabView
				.setOnClickListener(new DemandPlayChildFragment$MyOnClickListener(this, detailIndex + 1));

	}

	/**
	 * Does nothing when there is no episode page.
	 */
	public void updateEpisodeList(List<String> episodes,
			int selectedIndex, boolean isVideodetailData) {
		if (episodeNumListView != null) {
			episodeNumListView.setNumberList(episodes, selectedIndex);
		}
	}

	/**
	 * Valid only when the episode page exists; otherwise episodeNumListView is null.
	 */
	public void selectEpisode(int episodeIndex) {
		episodeNumListView.setSelectedNum(episodeIndex);
	}
	
	/**
	 * Same precondition as selectEpisode.
	 */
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
		relationGridView.loadVideos(videoId, sectionId, videoType);
	}

	public void showRelatedVideos(List<DemandColumnVideoData> gridViewGridVosList) {
		relationGridView.showVideos(-1, videoSubType,gridViewGridVosList);
	}

	public void loadComments(String oid) {
		commentView.loadComments(oid, PullToRefreshBase.Mode.PULL_FROM_START);
	}

	public void setChangeCallBack(
			DemandPlayChildFragment$IChildFragmentChangeCallBack episodeNumListFragmentChangeCallBack) {

		changeCallBack = episodeNumListFragmentChangeCallBack;
	}

	/**
	 * Comments is always the last page: 1 for a column, 2 for a single video, 3 for a single video
	 * with episodes.
	 */
	public void selectCommentPage() {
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

}
