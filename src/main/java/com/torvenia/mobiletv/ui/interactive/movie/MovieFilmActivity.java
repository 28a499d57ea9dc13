/*
 * Shows a grid of movie posters with captions, fetched ten per page from a remote video endpoint,
 * and opens MovieDetailActivity for a tapped item. The first load and every pull go through
 * loadMovies, which posts the request and gives a MoviesResponse the page and pull mode it asked
 * for. On success that callback commits the page, appends to or replaces the movies list and asks
 * the adapter to redraw from that field.
 */
package com.torvenia.mobiletv.ui.interactive.movie;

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

public class MovieFilmActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	PullToRefreshGridView gridView;
	/**
	 * Written only by MoviesResponse.onSuccess and read by position in the adapter and
	 * onItemClick; a replacing load can set it to null.
	 */
	public List<MovieBean> movies = new ArrayList<MovieBean>();
	BizUtil bizUtil = new BizUtil();
	NewMovieFilmAdapter adapter;
	private ProgressDialog loadingDialog;
	/**
	 * Last page committed by a successful response; a pull from the end requests the one after it.
	 */
	int pageIndex = 1;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate, so view lookups the base class makes during
		// creation resolve against this layout.
		this.setContentView(R.layout.activity_movie_film_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		backButton = (ImageView) findView(R.id.movie_film_back);
		gridView = (PullToRefreshGridView) findView(R.id.movie_film_list);
		// BOTH allows pulls from the start and from the end; RefreshListener turns an end pull
		// into a next-page load and a start pull into a reload.
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.getRefreshableView().setVerticalSpacing(
				Utils.dipToPx(MovieFilmActivity.this, 8));
		adapter = new NewMovieFilmAdapter(this, this);
		gridView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	protected void initListeners() {
		// A null mode makes loadMovies request page one.
		loadMovies(null);
	}

	void loadMovies(String mode) {
		loadingDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading_info), true, true);
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getMovies");
		map.put("pagesize", "10");
		// pulling from the end loads the next page, any other load starts at page one
		int nextPage = 1;
		// Example: with pageIndex 3, an end pull sends pageindex 4, while a start pull or the
		// first load sends 1; pageIndex is not changed here, so a failed request does not skip a
		// page.
		if (modeFromEnd.equals(mode)) {
			nextPage = pageIndex + 1;
		}
		map.put("pageindex", nextPage + "");
		util.post("http://prog.example/app/new/api/video", map,
				new MoviesResponse(this, nextPage, mode));
	}

	/**
	 * Runs on success and on failure: ends the pull animation and dismisses the dialog, clearing
	 * the reference so a repeat call does nothing.
	 */
	final void hideLoading() {
		gridView.onRefreshComplete();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * The position indexes movies directly, the same list the adapter draws by position.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item's id is sent to the detail screen under the key "id".
		String itemId = movies.get(position).id;
		Intent intent = new Intent(this, MovieDetailActivity.class);
		intent.putExtra("id", itemId);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie_film_back:
			finish();
			break;
		default:
			break;
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<GridView> {
		final MovieFilmActivity  activity;

		RefreshListener(MovieFilmActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<GridView> refreshView) {
			// Compares the current mode's name with modeFromEnd, the same value loadMovies and
			// MoviesResponse test, so all three agree on what an end pull is.
			if (MovieFilmActivity.modeFromEnd.equals(refreshView.getCurrentMode().toString())) {
				refreshView.getLoadingLayoutProxy().setPullLabel("上拉加载");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
			} else {
				refreshView.getLoadingLayoutProxy().setReleaseLabel("放开刷新");
				refreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
			}
			activity.loadMovies(refreshView.getCurrentMode().toString());

		}
	}

	static class MoviesResponse implements AsyncHttpClientUtil.OnAsyncHttpResponse {
		List<MovieBean> movieList;

		final MovieFilmActivity activity;

		private final int pageIndex;

		private final String mode;

		MoviesResponse(final MovieFilmActivity activity, final int nextPage,
				final String mode) {

			super();
			this.activity = activity;
			this.pageIndex = nextPage;
			this.mode = mode;
		}

		@Override
		public void onSuccess(String response) {
			System.out.println(response);
			activity.hideLoading();
			// The page is committed only on success; example: after page 1, an end pull sets it to
			// 2.
			activity.pageIndex = pageIndex;
			movieList = new ArrayList<MovieBean>();
			movieList = activity.bizUtil.parseMovies(response);
			// An end pull appends the parsed page, recreating the list if a replace left it null
			// and skipping a null parse; any other mode replaces the list, null included. Example:
			// 10 shown plus 10 more gives 20.
			if (MovieFilmActivity.modeFromEnd.equals(mode)) {
				if (movieList != null) {
					if (activity.movies == null) {
						activity.movies = new ArrayList<MovieBean>();
					}
					activity.movies.addAll(movieList);
				}
			} else {
				activity.movies = movieList;
			}
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
				Throwable error) {
			// Only the loading state is cleared; movies and pageIndex keep their values, so the
			// next end pull asks for the same page again.
			activity.hideLoading();
		}
	}

	static class NewMovieFilmAdapter extends MyBaseAdapter {
		final MovieFilmActivity activity;

		public NewMovieFilmAdapter(MovieFilmActivity activity, Context context) {
			super(context);
			this.activity = activity;
		}

		private ImageLoader imageLoader = ImageLoader.getInstance();
		WindowManager windowManager;
		int screenHeight;
		int screenWidth;

		@Override
		public int getCount() {
			// Zero when a replacing load stored null.
			return activity.movies == null ? 0 : activity.movies.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Screen size is read only when a row view is inflated; recycled views reuse the width
			// stored in the adapter's fields.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_news, null);
				windowManager = (WindowManager) convertView.getContext()
						.getSystemService(Context.WINDOW_SERVICE);
				screenHeight = windowManager.getDefaultDisplay().getHeight();
				screenWidth = windowManager.getDefaultDisplay().getWidth();
			}
			ImageView img = (ImageView) findCachedView(convertView, R.id.img);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) img.getLayoutParams();
			// Half the screen width at a 29:21 ratio in integer arithmetic; example: a width of
			// 1080 gives 540 by 540 * 21 / 29 = 391.
			rp.height = (screenWidth / 2) * 21 / 29;
			rp.width = screenWidth / 2;
			img.setLayoutParams(rp);
			TextView tv = (TextView) findCachedView(convertView, R.id.tv);
			tv.getBackground().setAlpha(180);
			// The caption text is the title and the image address is pic.
			String title = activity.movies.get(position).title;
			String imgurl = activity.movies.get(position).pic;

			tv.setText(title);
			imageLoader.displayImage(imgurl, img,
					new PosterLoadingListener(this));
			return convertView;
		}

		/**
		 * Shows the default placeholder while an image loads, on failure and when loading
		 * completes with no bitmap; a cancelled load leaves the view unchanged.
		 */
		static class PosterLoadingListener implements
				ImageLoadingListener {
			final NewMovieFilmAdapter adapter;

			PosterLoadingListener(NewMovieFilmAdapter adapter) {
				super();
				this.adapter = adapter;
			}

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				((ImageView) view).setImageResource(R.drawable.default_focus_16_16);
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
			}
		}
	}
}
