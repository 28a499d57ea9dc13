/*
 * Binds a list of HomeContentList cards into grid cells and turns a tap on a card picture into the
 * matching screen launch. setData supplies the list and a display mode of 0, 1 or 2. getView reads
 * both on every bind, so one adapter instance changes layout and click handling for all cells at
 * once. The public category string is compared against bottom-tab title resources, and it picks
 * the picture height, the placeholder images and, in mode 0, the videoSubType handed to
 * DemandPlayActivity. Each cell keeps a ViewHolder in its tag, so a recycled cell skips repeated
 * view lookups.
 */
package com.torvenia.mobiletv.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.MyApplication;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.http.home.HomeContentList;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.event.EventActivity;
import com.torvenia.mobiletv.ui.interactive.topic.TopicActivity;
import com.torvenia.mobiletv.ui.interactive.vote.VoteActivity;
import com.torvenia.mobiletv.ui.live.epg.LiveEpgActivity;
import com.torvenia.mobiletv.util.TimeUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import m.framework.utils.Utils;

public class HomeGridAdapter extends BaseAdapter {
	
	/**
	 * Starts empty and is never null after setData, so getCount and getItem use it without checks.
	 */
	private List<HomeContentList> items = new ArrayList<HomeContentList>();
	private ImageLoader imageLoader;
	Context context;
	private AsyncHttpClient httpClient;
	/**
	 * Set directly by the owner. A null or unmatched value falls through every category test, so
	 * picture heights stay as they are and the non-news placeholder is used.
	 */
	public String category;
	/**
	 * Read anew at each bind and each click, so calling setData with another mode re-styles and
	 * re-routes every visible cell once the grid rebinds.
	 */
	int displayMode = 0;
	
	public HomeGridAdapter(Context context, ImageLoader imageLoader, AsyncHttpClient httpClient) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.httpClient = httpClient;
	}
	public void setData(List<HomeContentList> items, int mode) {
		// The caller's list is kept by reference, not copied, so later changes to it show up only
		// after the adapter is notified again.
		this.items = items;
		if(this.items == null) {
			this.items = new ArrayList<HomeContentList>();
		}
		this.displayMode = mode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder h;
		
		// A fresh cell is inflated without a parent and gets its holder in the tag; a recycled
		// cell reuses the holder already stored there.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_grid, null);
			h = new ViewHolder(this,convertView);
			convertView.setTag(h);
		} else {
			h = (ViewHolder) convertView.getTag();
		}
		
		final HomeContentList data = items.get(position);
		// Visibility is reset before any other binding because a recycled cell may still carry the
		// previous mode's live container or type icon.
		bindViewState(h, data);
		
		String picUrl = data.getPicture();
		
		// Mode 1 swaps in the suffixed picture URL from appendTimestamp and fills the logo and
		// subtitle inside the live container. Its title is a fixed prefix followed by the video
		// title.
		if (displayMode == 1) {
			picUrl = appendTimestamp(data.getPicture());
			imageLoader.displayImage(data.getLogo(), h.logoView);
			h.subtitleView.setText(data.getTitle());
			h.titleView.setText("\u6b63\u5728\u64ad\u51fa:" +data.getVideo_title());
		} else {
			h.titleView.setText(data.getTitle());
		}
		// Both branches set single-line and max lines explicitly, since a recycled TextView
		// otherwise keeps the two-line setting from a mode 2 bind.
		if(displayMode == 2){
			h.titleView.setSingleLine(false);
			h.titleView.setMaxLines(2);
		}else{
			h.titleView.setSingleLine(true);
			h.titleView.setMaxLines(1);
		}
		
		if (context.getString(R.string.home_bottomtab_title_program).equals(category)) {
			// 首页节目模块
			final int h1 = (int) ((MyApplication.screenWidth + 100) / 2 * 0.43413174f);
			setImageHeight(h.pictureContainer, h.pictureView, h1);
		} else if (context.getString(R.string.home_bottomtab_title_news).equals(category)) {
			// 首页新闻跟踪卡片
			setImageHeight(h.pictureContainer, h.pictureView, Utils.dipToPx(context, 140));
		}
		
		// The listener chooses placeholders: the default cover while loading, and on failure or a
		// null bitmap the news image when category is the news tab, otherwise the no-picture
		// image.
		imageLoader.displayImage(picUrl, h.pictureView, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ImageView img = (ImageView) view;
				// Resetting to the default cover first stops a recycled cell from showing the
				// previous item's picture while the new one loads.
				img.setImageResource(R.drawable.vedio_cover_default);
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				( (ImageView) view).setImageResource(context.getString(R.string.home_bottomtab_title_news).equals(category) ? R.drawable.news_default_img : R.drawable.dynamic_img_nopic);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage == null) {
					( (ImageView) view).setImageResource(context.getString(R.string.home_bottomtab_title_news).equals(category) ? R.drawable.news_default_img : R.drawable.dynamic_img_nopic);
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		// The listener captures this item's data, and each rebind replaces the previous listener,
		// so a tap always follows the item currently shown.
		h.pictureView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mode 0 opens DemandPlayActivity with title and cid. A cate of 100 sends
				// videoType -1 plus a videoSubType from the category; any other cate sends
				// videoType 2 for the news tab or 1 otherwise, with videoSubType -1.
				if(displayMode == 0) {
					Intent intent = new Intent(context, DemandPlayActivity.class);
					System.out.println(data.getTitle());
					System.out.println(data.getCid());
					Bundle bundle = new Bundle();
					bundle.putString("videoTitle", data.getTitle());
					bundle.putString("videoId", data.getCid());
					if(Integer.valueOf(data.getCate()) == 100){
						bundle.putInt("videoType", -1);
						// Stays -1 when category matches none of the tab titles below.
						int type = -1;
						if (context.getString(R.string.home_bottomtab_title_recommend).equals(category)) {
							type = VEDIO_TYPE.RECOMMEND;
						} else if (context.getString(R.string.home_bottomtab_title_news).equals(category)) {
							type = VEDIO_TYPE.NEWS;
						} else if (context.getString(R.string.home_bottomtab_title_advice).equals(category)) {
							type = VEDIO_TYPE.ADVICE;
						} else if (context.getString(R.string.home_bottomtab_title_duet).equals(category)) {
							type = VEDIO_TYPE.DUET;
						} else if (context.getString(R.string.home_bottomtab_title_live).equals(category)) {
							type = VEDIO_TYPE.LIVE;
						} else if (context.getString(R.string.home_bottomtab_title_square).equals(category)) {
							type = VEDIO_TYPE.SQUARE;
						} else if (context.getString(R.string.home_bottomtab_title_discount).equals(category)) {
							type = VEDIO_TYPE.DISCOUNT;
						} else if (context.getString(R.string.home_bottomtab_title_microlive).equals(category)) {
							type = VEDIO_TYPE.MICROLIVE;
						}
						bundle.putInt("videoSubType", type);
					} else {
						bundle.putInt( "videoType", context.getString(R.string.home_bottomtab_title_news).equals(category) ? 2 : 1);
						bundle.putInt("videoSubType", -1);
					}
					System.out.println(context.getString(R.string.home_bottomtab_title_news).equals(category)? 2 : 1);
					intent.putExtra("bundle", bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					Activity activity=(Activity)context;
					// When the host is already DemandPlayActivity, that instance is also told to
					// play the tapped video directly, besides the start request above.
					if(activity.getClass().getName().equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")){
						((DemandPlayActivity)activity).playVideo(data.getCid(), data.getTitle());
					}
				} else if (displayMode == 1) {
					// 直播
					openEpg(data);
				}else if(displayMode == 2){
					// 互动
					String type = data.getType();
					// The intent gets a target only when the type string matches one of the three
					// below, which the component check further down relies on.
					Intent intent = new Intent();
					if("\u6295\u7968".equals(type)){
						intent.setClass(context, VoteActivity.class);
						Bundle b = new Bundle();
						b.putString("voteId", data.getCid());
						intent.putExtra("bundle", b);
						
					}else if("\u6d3b\u52a8".equals(type)){
						intent.setClass(context, EventActivity.class);
						Bundle b = new Bundle();
						b.putString("eventId", data.getCid());
						intent.putExtra("bundle", b);
						
					}else if("\u8bdd\u9898".equals(type)){
						intent.setClass(context, TopicActivity.class);
						Bundle b = new Bundle();
						b.putString("talkId", data.getCid());
						intent.putExtra("bundle", b);
					}
					// A type none of the three screens shows opens nothing.
					if (intent.getComponent() != null) {
						context.startActivity(intent);
					}
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * 重新设置图片高度,因要处理容器布局
	 */
	private void setImageHeight(RelativeLayout container, ImageView image, int height) {
		// The image and its container get the same height so the container fits the resized
		// picture. Each needs setLayoutParams so the new height triggers a layout pass.
		ViewGroup.LayoutParams params = image.getLayoutParams();
		
		params.height = height;
		image.setLayoutParams(params);
		
		ViewGroup.LayoutParams params1 = container.getLayoutParams();
		params1.height = height;
		container.setLayoutParams(params1);
	}
	
	/**
	 * Appends the TimeUtil suffix after exactly one separating slash. For example, "a/b" becomes
	 * "a/b/" plus the suffix, while "a/b/" keeps its single slash.
	 */
	private String appendTimestamp(String url) {
		String u = url;
		if(!u.endsWith("/")) {
			u = u + "/";
		}
		// 添加时间戳
		u += TimeUtil.getPreviewImageUrl();
		return u;
	}
	
	/**
	 * Caches the cell's views after one lookup; the live-container views are filled in mode 1 and
	 * typeIcon in mode 2.
	 */
	static class ViewHolder {
		
		@SuppressLint("NewApi")
		public ViewHolder(HomeGridAdapter adp, View view) {
			adapter = adp;
			
			pictureContainer = (RelativeLayout) view.findViewById(R.id.homecard_picture_container);
			pictureView = (ImageView) view.findViewById(R.id.homecard_picture_image);
			titleView = (TextView) view.findViewById(R.id.homecard_picture_title);
			
			liveContainer = (RelativeLayout) view.findViewById(R.id.homecard_picture_live_container);
			logoView = (ImageView) view.findViewById(R.id.homecard_picture_live_logo);
			subtitleView = (TextView) view.findViewById(R.id.homecard_picture_live_subtitle);
			typeIcon = (ImageView)view.findViewById(R.id.homecard_picture_typeicon);
		}
		
		
		final HomeGridAdapter adapter;
		
		RelativeLayout pictureContainer;
		ImageView pictureView;
		TextView titleView;
		
		RelativeLayout liveContainer;
		ImageView logoView;
		TextView subtitleView;
		ImageView typeIcon;
	}
	
	/**
	 * Mode 2 also picks the icon from the item's type, using the same three type strings as the
	 * click handler.
	 */
	private void bindViewState(ViewHolder h, HomeContentList data) {
		switch (displayMode) {
		case 0:
			h.liveContainer.setVisibility(View.GONE);
			h.typeIcon.setVisibility(View.GONE);
			break;
		case 1:
			h.liveContainer.setVisibility(View.VISIBLE);
			h.typeIcon.setVisibility(View.GONE);
			break;
		case 2:
			h.liveContainer.setVisibility(View.GONE);
			h.typeIcon.setVisibility(View.VISIBLE);
			String type = data.getType();
			if("\u6295\u7968".equals(type)){
				h.typeIcon.setImageResource(R.drawable.interactive_type_vote);
			}else if("\u6d3b\u52a8".equals(type)){
				h.typeIcon.setImageResource(R.drawable.interactive_type_event);
			}else if("\u8bdd\u9898".equals(type)){
				h.typeIcon.setImageResource(R.drawable.home_interactive_topic_icon);
			}
			break;
		// Any other mode changes no visibility.
		default:
			break;
		}
	}
	
	/**
	 * Sends cid, video title and logo under the epgBundle key, not the bundle key that the other
	 * launches use.
	 */
	private void openEpg(HomeContentList data) {
		Intent intent = new Intent(context, LiveEpgActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("channelId", data.getCid());
		bundle.putString("channelname", data.getVideo_title());
		bundle.putString("channelImg", data.getLogo());
		intent.putExtra("epgBundle", bundle);
		context.startActivity(intent);
	}
}
