/*
 * Shows a grid of special items with poster and caption, fetched ten per page from a remote video
 * endpoint with the getSpecials flag, and opens SpecialDetailActivity for a tapped item.
 * loadSpecials posts each request, on the first load and on every pull, and passes the page and
 * pull mode to a SpecialsResponse. On success that callback commits the page, appends to or
 * replaces specials and asks the adapter to redraw. The adapter reads specials, the screen size
 * and the image loader from the activity's fields.
 */
package com.torvenia.mobiletv.ui.interactive.special;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MyBaseActivity;
import com.torvenia.mobiletv.ui.adapter.MyBaseAdapter;
import com.torvenia.mobiletv.ui.interactive.BizUtil;
import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

import m.framework.utils.Utils;

public class SpecialActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backButton;
	private TextView titleView;
	NewSpecialAdapter adapter;
	private ProgressDialog loadingDialog;
	private GridView gridView;
	/**
	 * Written only by SpecialsResponse.onSuccess and read by position in the adapter and
	 * onItemClick; a replacing load can set it to null.
	 */
	List<MovieBean> specials = new ArrayList<MovieBean>();
	int pageIndex = 1;
	BizUtil bizUtil = new BizUtil();
	private PullToRefreshGridView pullRefreshGrid;
	/**
	 * Filled in by the adapter when it inflates a new row view; the stored width sizes every
	 * poster.
	 */
	WindowManager windowManager;
	int screenHeight;
	int screenWidth;
	ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so view lookups the base class makes during
		// creation find this layout's views.
		this.setContentView(R.layout.activity_special_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		// The grid also gets this activity as click listener, but onClick acts only on the back
		// button, so grid clicks fall to the default case.
		pullRefreshGrid.setOnClickListener(this);
		pullRefreshGrid.setOnItemClickListener(this);
		pullRefreshGrid.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	protected void initListeners() {
		// A null mode means page one.
		loadSpecials(null);
	}

	void loadSpecials(String mode) {
		// The dialog is cancelable, so a back press can dismiss it while the request continues;
		// hideLoading dismisses it only if the reference is still set.
		loadingDialog = ProgressDialog.show(SpecialActivity.this, null,
				getResources().getString(R.string.loading_info), true, true);
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getSpecials");
		map.put("pagesize", "10");
		// pulling from the end loads the next page, any other load starts at page one
		int nextPage = 1;
		// Example: with pageIndex 2, an end pull sends pageindex 3, while a start pull or the
		// first load sends 1. pageIndex is left for the response to commit, so a failed request
		// does not advance it.
		if (modeFromEnd.equals(mode)) {
			nextPage = pageIndex + 1;
		}

		map.put("pageindex", nextPage + "");
		util.post("http://prog.example/app/new/api/video", map,
				new SpecialsResponse(this, nextPage, mode));
	}

	@Override
	protected void initViews() {
		pullRefreshGrid = (PullToRefreshGridView) findView(R.id.story_list_list);
		// BOTH enables start and end pulls, which RefreshListener maps to a reload and a next-page
		// load.
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshGrid.getRefreshableView().setVerticalSpacing(
				Utils.dipToPx(SpecialActivity.this, 8));
		titleView = (TextView) findView(R.id.header_title_tag);
		backButton = (ImageView) findView(R.id.special_back);
		gridView = pullRefreshGrid.getRefreshableView();
		adapter = new NewSpecialAdapter(this, this);
		gridView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.special_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * The position indexes specials directly, matching the order the adapter draws.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item's id is sent to the detail screen under the key "id".
		String itemId = specials.get(position).id;
		Intent intent = new Intent(this, SpecialDetailActivity.class);
		intent.putExtra("id", itemId);
		startActivity(intent);
	}

	/**
	 * Runs on success and on failure; clearing the reference after dismissing keeps a repeat call
	 * from touching the old dialog.
	 */
	final void hideLoading() {
		pullRefreshGrid.onRefreshComplete();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	static class NewSpecialAdapter extends MyBaseAdapter {
		final SpecialActivity activity;

		public NewSpecialAdapter(SpecialActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.specials == null ? 0 : activity.specials.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Screen size is read only on a fresh inflation and kept on the activity, so recycled
			// views and later rows reuse the stored width.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_vod_special, null);
				activity.windowManager = (WindowManager) convertView.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				activity.screenWidth = activity.windowManager.getDefaultDisplay()
						.getWidth();
				activity.screenHeight = activity.windowManager.getDefaultDisplay()
						.getHeight();
			}
			// Example: a 720 px wide screen gives a 360 px wide poster that is 360 * 21 / 29 = 260
			// px high, with the fraction dropped by integer division.
			int imgWidth = activity.screenWidth / 2;
			int imgHeight = imgWidth * 21 / 29;
			ImageView img = (ImageView) findCachedView(convertView, R.id.vod_specail_img);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img
					.getLayoutParams();
			rp.height = imgHeight;
			rp.width = imgWidth;
			img.setLayoutParams(rp);
			TextView tv = (TextView) findCachedView(convertView, R.id.vod_specail_title);
			// The image address is pic and the caption text is the title.
			String imgurl = activity.specials.get(position).pic;
			String title = activity.specials.get(position).title;
			tv.getBackground().setAlpha(180);
			tv.setText(title);
			activity.imageLoader.displayImage(imgurl, img,
					new PosterLoadingListener(this));
			return convertView;
		}

		/**
		 * Puts the default placeholder in as the image while loading, on failure and when loading
		 * completes with no bitmap; a cancelled load sets it as the background instead.
		 */
		static class PosterLoadingListener implements
				ImageLoadingListener {
			final NewSpecialAdapter adapter;

			PosterLoadingListener(NewSpecialAdapter adapter) {
				super();
				this.adapter = adapter;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				((ImageView) view)
						.setImageResource(R.drawable.default_focus_16_16);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				((ImageView) view).setImageResource(R.drawable.default_focus_16_16);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				if (loadedImage == null)
					((ImageView) view)
							.setImageResource(R.drawable.default_focus_16_16);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				((ImageView) view)
						.setBackgroundResource(R.drawable.default_focus_16_16);
			}
		}
	}

	static class SpecialsResponse implements
			AsyncHttpClientUtil.OnAsyncHttpResponse {
		List<MovieBean> specialList;

		final SpecialActivity activity;

		private final int pageIndex;

		private final String mode;

		SpecialsResponse(
				final SpecialActivity activity,
				final int nextPage,
				final String mode) {
			super();
			this.activity = activity;
			this.pageIndex = nextPage;
			this.mode = mode;
		}

		@Override
		public void onSuccess(String response) {
			activity.hideLoading();
			System.out.println(response);
			// Committed only on success, so the next end pull asks for the page after this one.
			activity.pageIndex = pageIndex;
			specialList = new ArrayList<MovieBean>();
			specialList = activity.bizUtil.parseMovies(response);
			// An end pull appends the parsed page, recreating the list if a replace left it null
			// and skipping a null parse; any other mode replaces the list, null included. Example:
			// 20 shown plus 10 more gives 30.
			if (SpecialActivity.modeFromEnd.equals(mode)) {
				if (specialList != null) {
					if (activity.specials == null) {
						activity.specials = new ArrayList<MovieBean>();
					}
					activity.specials.addAll(specialList);
				}
			} else {
				activity.specials = specialList;
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
				Throwable error) {
			// Only the loading state is cleared; specials and pageIndex keep their values, so the
			// next end pull retries the same page.
			activity.hideLoading();
		}
	}

	static class RefreshListener implements
			PullToRefreshBase.OnRefreshListener<GridView> {
		final SpecialActivity activity;

		RefreshListener(SpecialActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// getLoadingLayoutProxy(false, true) addresses only the end loading layout, so both
			// branches change labels there; the mode's name is then passed on so loadSpecials
			// picks the page.
			if (SpecialActivity.modeFromEnd.equals(refreshView.getCurrentMode().toString())) {
				refreshView.getLoadingLayoutProxy(false, true).setPullLabel(
						"上拉加载");
				refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
						"正在加载");
			} else {
				refreshView.getLoadingLayoutProxy(false, true).setReleaseLabel(
						"放开以加载");
				refreshView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
						"正在加载");
			}
			activity.loadSpecials(refreshView.getCurrentMode().toString());

		}
	}
}
