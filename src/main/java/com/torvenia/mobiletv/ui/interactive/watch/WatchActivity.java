/*
 * Shows a grid of twelve videos fetched a page at a time from a web service, and opens the player
 * for a tapped cell. initViews finds the views and sizes them from the screen width, initData
 * wires the cell taps, and initListeners requests page one. Tapping the rotate button flips every
 * thumbnail with MyRotateAnimation. This activity listens to those flips, and once they pass 90
 * percent it requests the next page. A successful response then advances page, replaces videos and
 * refills the titles and images.
 */
package com.torvenia.mobiletv.ui.interactive.watch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MyBaseActivity;
import com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity;
import com.torvenia.mobiletv.ui.interactive.WatchUtil;
import com.torvenia.mobiletv.ui.interactive.model.WatchBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil.OnAsyncHttpResponse;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class WatchActivity extends MyBaseActivity implements OnClickListener,
		MyRotateAnimation.InterpolatedTimeListener {
	private LinearLayout topBanner, middleBanner, bottomBanner,
			gridHeaderContainer, gridContainer;
	private TextView title1, title2, title3, title4, rotateButton, title5,
			title6, title7, title8, title9, title10, title11, title12;
	private ImageView backButton,

			thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5,
			thumbnail6, thumbnail7, thumbnail8, thumbnail9, thumbnail10,
			thumbnail11, thumbnail12;

	WindowManager windowManager;
	int screenWidth, screenHeight;

	/**
	 * Index of the last page that loaded; it changes only in a successful response, so a failed
	 * request leaves it as it was.
	 */
	int page = 1;
	/**
	 * Set by a click and cleared by the first flip frame past 0.9, so the twelve flips started by
	 * one rotate click request one page, not twelve.
	 */
	private boolean animating;
	/**
	 * Entries of the current page, null until the first response; cell i shows entry i.
	 */
	List<WatchBean> videos;
	WatchUtil watchUtil = new WatchUtil();
	List<ImageView> thumbnails = new ArrayList<ImageView>();
	List<TextView> titles = new ArrayList<TextView>();
	ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Pivot coordinates kept as strings because MyRotateAnimation takes strings; each click
	 * appends one pair per thumbnail.
	 */
	private List<String> pivotXs = new ArrayList<String>();
	private List<String> pivotYs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_watch);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		windowManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		screenWidth = windowManager.getDefaultDisplay().getWidth();
		screenHeight = windowManager.getDefaultDisplay().getHeight();

		backButton = (ImageView) findView(R.id.watch_back);

		topBanner = (LinearLayout) findView(R.id.watch_top_banner);
		middleBanner = (LinearLayout) findView(R.id.watch_middle_banner);
		bottomBanner = (LinearLayout) findView(R.id.watch_bottom_banner);
		gridContainer = (LinearLayout) findView(R.id.watch_grid_container);
		gridHeaderContainer = (LinearLayout) findView(R.id.watch_grid_header_container);

		thumbnail1 = (ImageView) findView(R.id.watch_thumbnail1);
		thumbnail2 = (ImageView) findView(R.id.watch_thumbnail2);
		thumbnail3 = (ImageView) findView(R.id.watch_thumbnail3);
		thumbnail4 = (ImageView) findView(R.id.watch_thumbnail4);
		thumbnail5 = (ImageView) findView(R.id.watch_thumbnail5);
		thumbnail6 = (ImageView) findView(R.id.watch_thumbnail6);
		thumbnail7 = (ImageView) findView(R.id.watch_thumbnail7);
		thumbnail8 = (ImageView) findView(R.id.watch_thumbnail8);
		thumbnail9 = (ImageView) findView(R.id.watch_thumbnail9);
		thumbnail10 = (ImageView) findView(R.id.watch_thumbnail10);
		thumbnail11 = (ImageView) findView(R.id.watch_thumbnail11);
		thumbnail12 = (ImageView) findView(R.id.watch_thumbnail12);
		thumbnails.add(thumbnail1);
		thumbnails.add(thumbnail2);
		thumbnails.add(thumbnail3);
		thumbnails.add(thumbnail4);
		thumbnails.add(thumbnail5);
		thumbnails.add(thumbnail6);
		thumbnails.add(thumbnail7);
		thumbnails.add(thumbnail8);
		thumbnails.add(thumbnail9);
		thumbnails.add(thumbnail10);
		thumbnails.add(thumbnail11);
		thumbnails.add(thumbnail12);
		// Runs only after all twelve thumbnails are in the list, since it sizes them by their
		// index.
		adjustLayoutSizes();

		title1 = (TextView) findView(R.id.watch_item_title1);
		// An alpha of 180 out of 255 leaves each title background about 70 percent opaque, so the
		// thumbnail shows through behind the text.
		title1.getBackground().setAlpha(180);
		title2 = (TextView) findView(R.id.watch_item_title2);
		title2.getBackground().setAlpha(180);
		title3 = (TextView) findView(R.id.watch_item_title3);
		title3.getBackground().setAlpha(180);
		title4 = (TextView) findView(R.id.watch_item_title4);
		title4.getBackground().setAlpha(180);
		rotateButton = (TextView) findView(R.id.watch_rotate_button);
		title5 = (TextView) findView(R.id.watch_item_title5);
		title5.getBackground().setAlpha(180);
		title6 = (TextView) findView(R.id.watch_item_title6);
		title6.getBackground().setAlpha(180);
		title7 = (TextView) findView(R.id.watch_item_title7);
		title7.getBackground().setAlpha(180);
		title8 = (TextView) findView(R.id.watch_item_title8);
		title8.getBackground().setAlpha(180);
		title9 = (TextView) findView(R.id.watch_item_title9);
		title9.getBackground().setAlpha(180);
		title10 = (TextView) findView(R.id.watch_item_title10);
		title10.getBackground().setAlpha(180);
		title11 = (TextView) findView(R.id.watch_item_title11);
		title11.getBackground().setAlpha(180);
		title12 = (TextView) findView(R.id.watch_item_title12);
		title12.getBackground().setAlpha(180);
		titles.add(title1);
		titles.add(title2);
		titles.add(title3);
		titles.add(title4);
		titles.add(title5);
		titles.add(title6);
		titles.add(title7);
		titles.add(title8);
		titles.add(title9);
		titles.add(title10);
		titles.add(title11);
		titles.add(title12);
	}

	// sizes the banners and thumbnails relative to the screen width
	private void adjustLayoutSizes() {

		LinearLayout.LayoutParams params;
		// Integer arithmetic runs left to right and truncates at each step: a 1080-pixel width
		// gives 540 * 140 / 180 = 420.
		int gridHeight = screenWidth / 2 * 140 / 180;

		params = (LinearLayout.LayoutParams) topBanner.getLayoutParams();

		// For a 1080-pixel width: 360 * 165 = 59400, and 59400 / 259 truncates to 229.
		params.height = screenWidth / 3 * 165 / 259;
		params.width = screenWidth;
		topBanner.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) middleBanner.getLayoutParams();

		params.height = screenWidth / 3 * 165 / 259;
		params.width = screenWidth;
		middleBanner.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) bottomBanner.getLayoutParams();
		// For a 1080-pixel width: 540 * 135 / 180 = 405, then 405 * 4 / 5 = 324.
		params.height = screenWidth / 2 * 135 / 180 * 4 / 5;
		params.width = screenWidth;
		bottomBanner.setLayoutParams(params);

		params = (LinearLayout.LayoutParams) gridHeaderContainer.getLayoutParams();
		params.height = gridHeight;
		params.width = screenWidth;
		gridHeaderContainer.setLayoutParams(params);

		for (int i = 0; i < thumbnails.size(); i++) {
			RelativeLayout.LayoutParams itemParams = (RelativeLayout.LayoutParams) thumbnails
					.get(i).getLayoutParams();

			// For a 1080-pixel width, cells 0-2 and 9-11 are 360 by 270, cell 6 is 720 by 420,
			// cells 4 and 5 are 360 by 210, and cells 7 and 8 are 540 by 336. Cell 3 matches no
			// branch and keeps the size the layout gave it.
			if (i == 0 || i == 1 || i == 2 || i == 9 || i == 10 || i == 11) {

				itemParams.height = screenWidth / 3 * 135 / 180;
				itemParams.width = screenWidth / 3;
				thumbnails.get(i).setLayoutParams(itemParams);
			} else if (i == 7 || i == 8) {

				itemParams.height = screenWidth / 2 * 140 / 180 * 4 / 5;
				itemParams.width = screenWidth / 2;
				thumbnails.get(i).setLayoutParams(itemParams);
			} else if (i == 6) {

				itemParams.height = gridHeight;
				itemParams.width = screenWidth * 2 / 3;
				thumbnails.get(i).setLayoutParams(itemParams);
			} else if (i == 4 || i == 5) {

				itemParams.height = gridHeight / 2;
				itemParams.width = screenWidth / 3;
				thumbnails.get(i).setLayoutParams(itemParams);
			}

		}
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		rotateButton.setOnClickListener(this);

		for (int i = 0; i < thumbnails.size(); i++) {
			// Each listener keeps its own copy of the cell index, which it uses to pick its entry
			// from whatever page is loaded at tap time.
			final int position = i;
			thumbnails.get(i).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Nothing opens before a page has loaded, nor for a cell a short page left empty.
					if (videos == null || position >= videos.size()) {
						return;
					}
					Intent intent = new Intent(getApplicationContext(),
							DemandPlayActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("videoTitle",
							videos.get(position).name);
					bundle.putString("videoId",
							videos.get(position).id);
					bundle.putString("videoUrl",
							videos.get(position).url);
					bundle.putInt("videoType", 0);
					bundle.putInt("videoSubType", -1);
					intent.putExtra("bundle", bundle);

					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					Activity activity = WatchActivity.this;
					if (activity.getClass().getName()
							.equals("com.torvenia.mobiletv.ui.demand.play.DemandPlayActivity")) {
						((DemandPlayActivity) activity).playVideo(
								videos.get(position).id, videos.get(position).name);
					}

				}
			});
		}
	}

	@Override
	protected void initListeners() {
		// Passing null makes loadVideos ask for page one.
		loadVideos(null);
	}

	// "isclick" requests the page after the current one, anything else requests the first page
	private void loadVideos(String isclick) {
		AsyncHttpClientUtil asyncHttpClientUtil = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getVideos");
		map.put("pagesize", "12");
		// A click asks for the page after page, and anything else asks for page 1. For example,
		// with page 2 a click requests page 3, but page becomes 3 only when that response
		// succeeds.
		int pageindex = page;
		if ("isclick".equals(isclick)) {
			pageindex++;
		} else {
			pageindex = 1;
		}
		map.put("pageindex", pageindex + "");
		// The requested index is copied into a final local so the anonymous callback can capture
		// it; its initializer stores the value in position.
		final int requestedPage = pageindex;
		asyncHttpClientUtil.post("http://media.example/new/api/video", map,
				new OnAsyncHttpResponse() {
					private final int position;
					{
						position = requestedPage;
					}

					List<WatchBean> videos;

					@Override
					public void onSuccess(String response) {
						System.out.println(response);
						// page advances only here, to the page this response answers, so a request
						// that never succeeds leaves the next click asking for the same page
						// again.
						page = position;
						videos = new ArrayList<WatchBean>();
						videos = watchUtil.parseWatchList(response);
						// The parsed list replaces the activity's entries wholesale, so the
						// cell-tap listeners now index into this page.
						WatchActivity.this.videos = videos;
						fillItems();

					}

					// Nothing is done here, so a failed request leaves page, videos and the cells
					// as they were.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

					}

					// Reads one entry per thumbnail; a page of fewer than 12 videos fills only
					// as many.
					private void fillItems() {
						int size = Math.min(thumbnails.size(), videos.size());
						for (int i = 0; i < size; i++) {
							String title = videos.get(i).name;
							// Cells at or past size keep the previous page's title and image.
							// Their taps still do nothing, because their index is not below
							// videos.size().
							titles.get(i).setText(title);
							String imgUrl = videos.get(i).picture;
							imageLoader.displayImage(imgUrl, thumbnails.get(i),
									new ImageLoadingListener() {

										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
											((ImageView) view)
													.setBackgroundResource(R.drawable.default_img);
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
											((ImageView) view)
													.setBackgroundResource(R.drawable.default_img);
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											if (loadedImage == null) {
												((ImageView) view)
														.setBackgroundResource(R.drawable.default_img);
											}
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {

										}
									});
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// This stays null unless the rotate button was clicked, so a back click finishes the
		// activity without starting any flip.
		MyRotateAnimation animation = null;
		switch (v.getId()) {
		case R.id.watch_back:
			this.finish();
			break;

		default:
			break;
		}
		// Set on every click, including back, before the pivots are read.
		animating = true;
		int size = thumbnails.size();
		for (int i = 0; i < size; i++) {
			// Half the width and height puts the pivot at the cell's centre; for example, a 360 by
			// 270 cell gives 180.0 and 135.0.
			float pivotX = thumbnails.get(i).getWidth() / 2.0f;
			float pivotY = thumbnails.get(i).getHeight() / 2.0f;
			pivotXs.add(pivotX + "");
			pivotYs.add(pivotY + "");
		}
		if (v == rotateButton) {

			for (int i = 0; i < pivotXs.size(); i++) {
				animation = new MyRotateAnimation(pivotXs.get(i), pivotYs.get(i),
						true);
			}
		}
		if (animation != null) {
			animation.setInterpolatedTimeListener(this);
			// Fill-after keeps the last frame: at time 1 the angle is 180 - 180 = 0 and the depth
			// is 0, so each cell rests flat and facing the viewer.
			animation.setFillAfter(true);
			for (int i = 0; i < size; i++) {
				// Each thumbnail turns about its own centre, read by this click (the last size
				// entries); the last one's is the animation above.
				int pivot = pivotXs.size() - size + i;
				MyRotateAnimation own = i == size - 1 ? animation : new MyRotateAnimation(pivotXs.get(pivot), pivotYs.get(pivot), true);
				own.setInterpolatedTimeListener(this);
				own.setFillAfter(true);
				thumbnails.get(i).startAnimation(own);
			}
		}
	}

	@Override
	public void onInterpolatedTime(float interpolatedTime) {
		// near the end of the flip, load the next page once
		if (animating && interpolatedTime > 0.9f) {
			loadVideos("isclick");
			// Cleared straight after the request, so later frames past 0.9 from the other eleven
			// flips, which share this listener, send nothing.
			animating = false;
		}
	}

}
