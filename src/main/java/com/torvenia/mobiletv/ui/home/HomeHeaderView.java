/*
 * Shows an auto-scrolling picture pager, half the screen width high, with a translucent title
 * strip and a row of dot indicators, and routes a tap on a picture to a screen chosen by its
 * numeric type. setPictures rebuilds one ImageView per HomePictureData into pageViews, then
 * notifies the nested HeaderPagerAdapter, which reads pageViews live, and rebuilds the indicators
 * from the same list. The page-change listener keeps the highlighted indicator and the title text
 * in step with the pager. It indexes indicators and pictures by the same position, so pictures and
 * pageViews must keep the same length and order.
 */
package com.torvenia.mobiletv.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.home.HomePictureData;
import com.torvenia.mobiletv.ui.MainActivity;
import com.torvenia.mobiletv.ui.demand.column.DemandColumnActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.movie.MovieDetailActivity;
import com.torvenia.mobiletv.ui.interactive.special.SpecialDetailActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;
import com.torvenia.mobiletv.ui.live.util.VideoEpgUtil;
import com.torvenia.mobiletv.view.AutoScrollViewPager;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class HomeHeaderView extends LinearLayout {
	
	private MyApplication app;
	private Context context;
	
	private AutoScrollViewPager pager;
	private RelativeLayout titleContainer;
	TextView titleView;
	LinearLayout indicatorLayout;
	Button currentIndicator;
	
	private HeaderPagerAdapter pagerAdapter;
	/**
	 * Shared with the page listener, which reads titles by page index; it is replaced, not copied,
	 * on each setPictures.
	 */
	List<HomePictureData> pictures = new ArrayList<HomePictureData>();
	private ImageLoader imageLoader;
	/**
	 * The pages themselves. HeaderPagerAdapter reads this list on every call, so it must be filled
	 * before notifyDataSetChanged.
	 */
	List<View> pageViews = new ArrayList<View>();

	public HomeHeaderView(Context context) {
		super(context);
		this.context = context;
		app = (MyApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.widget_homeheader, this, true);
		
		initViews();
		// Must follow initViews, which assigns the pager this listener is attached to.
		setPageListener();
	}

	public HomeHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		app = (MyApplication) context.getApplicationContext();
		LayoutInflater.from(context).inflate(R.layout.widget_homeheader, this, true);
		
		initViews();
		setPageListener();
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		// 初始化pager
		pager = (AutoScrollViewPager) findViewById(R.id.homeheader_pager);
		// Pager height is half the screen width, for example 540 px on a 1080 px wide screen.
		pager.getLayoutParams().height = app.getScreenWidth() / 2;
		pagerAdapter = new HeaderPagerAdapter(this);
		pager.setAdapter(pagerAdapter);
		pager.startAutoScroll();
		// Pages advance every 5000 ms.
		pager.setInterval(5000);
		
		titleContainer = (RelativeLayout) (findViewById(R.id.homeheader_title_container));
		// Alpha 180 out of 255 leaves the title strip background about 70 percent opaque.
		titleContainer.getBackground().setAlpha(180);
		titleView = (TextView) findViewById(R.id.titlebar_titleview);
		
		indicatorLayout = (LinearLayout) (findViewById(R.id.homeheader_indicator_layout));
	}
	
	/**
	 * 设置显示的推荐图片
	 * @param homePictures	推荐图片集合
	 * @param imageLoader	imageLoader用于加载图片
	 */
	public void setPictures(List<HomePictureData> homePictures, ImageLoader imageLoader) {
		pictures = homePictures;
		this.imageLoader = imageLoader;
		
		// Null and empty input both end as an empty list, which gives no pages, no indicators and
		// an unchanged title text.
		if(pictures == null || pictures.isEmpty()) {
			pictures = new ArrayList<HomePictureData>();
		}
		
		// Old pages are dropped before new ones are added, so repeated calls don't pile up pages.
		pageViews.clear();
		for(int i = 0; i < pictures.size(); ++i) {
			ImageView image = (ImageView) (LayoutInflater.from(context).inflate(R.layout.item_header_pager, null));
			// Final so the load listener and the click listener below each capture their own
			// picture.
			final HomePictureData data = pictures.get(i);
			// A load failure or a null bitmap both fall back to the horizontal default cover; a
			// load that has only started leaves the ImageView as inflated.
			imageLoader.displayImage(data.getPicture(), image, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					( (ImageView) view).setImageResource(R.drawable.vedio_cover_horizontal_default);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(loadedImage == null) {
						( (ImageView) view).setImageResource(R.drawable.vedio_cover_horizontal_default);
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onPictureClick(data);
				}
			});
			
			pageViews.add(image);
		}
		// Because getItemPosition returns POSITION_NONE, this makes the pager drop every old page
		// and instantiate the new ones.
		pagerAdapter.notifyDataSetChanged();
		
		updateIndicators();
		
		// The strip is shown even with no pictures; its text is replaced only when a first picture
		// exists.
		titleContainer.setVisibility(View.VISIBLE);
		if (!pictures.isEmpty()) {
			titleView.setText(pictures.get(0).getTitle());
		}
	}
	
	/**
	 * 处理图片点击
	 */
	final void onPictureClick(HomePictureData data) {
		// type is parsed as a decimal integer, so a non-numeric string throws
		// NumberFormatException. A number with no case below opens nothing.
		int type = Integer.parseInt(data.getType());
		switch (type) {
		case 1:
			playLive(data);
			break;
		case 2:{
			//点播 跳转到 点播频道 导航
			Intent intent = new Intent();
			// The column screen gets cid and title as columnId and columnName.
			intent.setClass(context, DemandColumnActivity.class);
			Bundle b = new Bundle();
			b.putString("columnId", data.getCid());
			b.putString("columnName", data.getTitle());
			intent.putExtra("bundle", b);
			
			context.startActivity(intent);
			break;
		}
		case 3:{
			//话题　直接跳转到指定话题
			Intent intent = new Intent();
			intent.setClass(context, TopicActivity.class);
			Bundle b = new Bundle();
			b.putString("talkId", data.getCid());
			intent.putExtra("bundle", b);
			
			context.startActivity(intent);
			break;
		}
		case 4:{
			// 投票
			Intent intent = new Intent();
			intent.setClass(context, VoteActivity.class);
			Bundle b = new Bundle();
			b.putString("voteId", data.getCid());
			intent.putExtra("bundle", b);
			
			context.startActivity(intent);
			break;
		}
		case 5:{
			// 活动
			Intent intent = new Intent();
			intent.setClass(context, EventActivity.class);
			Bundle b = new Bundle();
			b.putString("eventId", data.getCid());
			intent.putExtra("bundle", b);
			
			context.startActivity(intent);
			break;
		}
		case 6:{
			//点播 直接跳转到指定　视频
			Intent intent = new Intent(context, DemandPlayActivity.class);
			Bundle b = new Bundle();
			b.putString("videoTitle", data.getTitle());
			b.putString("videoId", data.getCid());
			// Cases 6, 7 and 100 all open DemandPlayActivity and differ only in videoType (0, 2,
			// -1) and videoSubType (-1, -1, 1).
			b.putInt("videoType", 0);
			b.putInt("videoSubType", -1);
			intent.putExtra("bundle", b);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Activity activity=(Activity)context;
			// If the host is already DemandPlayActivity, that instance also plays the video
			// directly, besides the start request above.
			if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
				((DemandPlayActivity)activity).playVideo(data.getCid(),data.getTitle());
			}
			break;
		}
		case 7:{
			// 直播 进入点播播放
			
			Intent intent = new Intent(context, DemandPlayActivity.class);
			Bundle b = new Bundle();
			data.getTitle();
			b.putString("videoTitle", data.getTitle());
			data.getCid();
			b.putString("videoId", data.getCid());
			b.putInt("videoType", 2);
			b.putInt("videoSubType", -1);
			intent.putExtra("bundle", b);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Activity activity=(Activity)context;
			if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
				((DemandPlayActivity)activity).playVideo(data.getCid(),data.getTitle());
			}
			break;
			}
		case 8:{
			Intent intent = new Intent(context, MovieDetailActivity.class);
			// Movie and special detail screens take cid as a plain id extra rather than inside a
			// bundle.
			intent.putExtra("id", data.getCid());
			context.startActivity(intent);
			break;
		}
		case 9: {
			// 专题
			Intent intent = new Intent(context, SpecialDetailActivity.class);
			intent.putExtra("id", data.getCid());
			context.startActivity(intent);
			break;
		}
		case 100:{
			//互动视频内容
			Intent intent = new Intent(context, DemandPlayActivity.class);
			Bundle b = new Bundle();
			b.putString("videoTitle", data.getTitle());
			b.putString("videoId", data.getCid());
			b.putInt("videoType", -1);
			b.putInt("videoSubType", 1);
			intent.putExtra("bundle", b);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			Activity activity=(Activity)context;
			if (activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
				((DemandPlayActivity)activity).playVideo(data.getCid(),data.getTitle());
			}
			break;
		}
		}
	}
	
	private void playLive(HomePictureData data){
		// The main screen's client is reused; a header on another screen uses a client of its own.
		AsyncHttpClient client = context instanceof MainActivity ? ((MainActivity) context).getHttpClient() : new AsyncHttpClient();
		new VideoEpgUtil(context, client).loadEpg(data.getCid(), "");
	}
	
	/**
	 * 更新指示器
	 */
	private void updateIndicators() {
		// Indicators are rebuilt from pageViews, one Button per page; with no pages the layout is
		// left empty.
		indicatorLayout.removeAllViews();
		if(pageViews.isEmpty()) {
			return;
		}
		
		// The normal indicator bitmap is decoded only to size each button to its width and height.
		Bitmap bitmap =  BitmapFactory.decodeResource(getResources(), R.drawable.indicator_normal);
		for(int i = 0; i < pageViews.size(); ++i) {
			Button btn = new Button(context);
			android.view.ViewGroup.LayoutParams params = new android.view.ViewGroup.LayoutParams(bitmap.getWidth(), bitmap.getHeight());
			btn.setLayoutParams(params);
			btn.setBackgroundResource(R.drawable.indicator_normal);
			
			indicatorLayout.addView(btn);
		}
		// Page 0 starts highlighted, which matches the title taken from the first picture.
		currentIndicator = (Button) (indicatorLayout.getChildAt(0));
		currentIndicator.setBackgroundResource(R.drawable.indicator_current);
	}
	
	/**
	 * 当切换page时，更改indicator状态
	 */
	private void setPageListener() {
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Null only before any indicators have been built.
				if(currentIndicator != null) {
					currentIndicator.setBackgroundResource(R.drawable.indicator_normal);
				}
				
				currentIndicator = (Button) (indicatorLayout.getChildAt(arg0));
				currentIndicator.setBackgroundResource(R.drawable.indicator_current);
				// Relies on pictures having an entry at every page index.
				titleView.setText(pictures.get(arg0).getTitle());
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	
	/**
	 * Static, holding the header explicitly, and keyed by the page views themselves.
	 */
	private static class HeaderPagerAdapter extends PagerAdapter {
		HeaderPagerAdapter(HomeHeaderView view) {
			headerView = view;
		}
		
		final HomeHeaderView headerView;

		@Override
		public int getCount() {
			// Counts pageViews at call time, so it reflects the latest setPictures.
			return headerView.pageViews.size();
		}

		/**
		 * Adds the page view to the pager at child index 0 and returns that same view as the page
		 * key, which isViewFromObject then matches by identity.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(headerView.pageViews.get(position), 0);
			return headerView.pageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The page itself: after a refresh pageViews already holds the new pages.
			((ViewPager) container).removeView((View) object);
			
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is rebuilt on refresh, so none of the old ones stays.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
	}
}
