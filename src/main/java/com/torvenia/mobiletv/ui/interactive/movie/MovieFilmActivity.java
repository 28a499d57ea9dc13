package com.torvenia.mobiletv.ui.interactive.movie;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.torvenia.mobiletv.R;
import com.torvenia.mobiletv.ui.MyBaseActivity;
import com.torvenia.mobiletv.ui.interactive.BizUtil;
import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import m.framework.utils.Utils;

public class MovieFilmActivity extends MyBaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	PullToRefreshGridView gridView;
	public List<MovieBean> movies = new ArrayList<MovieBean>();
	BizUtil bizUtil = new BizUtil();
	MovieFilmActivity$NewMovieFilmAdapter adapter;
	private ProgressDialog loadingDialog;
	int pageIndex = 1;
	private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so it is already in place for anything
		// that base call does with the views.
		this.setContentView(R.layout.activity_movie_film_list);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		// This id must equal the case value in onClick, or tapping the back button no longer
		// closes the screen.
		backButton = (ImageView) findView(2131099864);
		gridView = (PullToRefreshGridView) findView(R.id.movie_film_list);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.getRefreshableView().setVerticalSpacing(
				Utils.dipToPx(MovieFilmActivity.this, 8));
		adapter = new MovieFilmActivity$NewMovieFilmAdapter(this, this);
		gridView.getRefreshableView().setAdapter(adapter);
	}

	@Override
	protected void initData() {
		backButton.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		gridView.setOnRefreshListener(new MovieFilmActivity$1(this));
	}

	@Override
	protected void initListeners() {
		// A null mode never equals modeFromEnd, so the first load asks for page one and replaces
		// the list.
		loadMovies(null);
	}

	/**
	 * Requests one page of 10 movies. pageIndex changes only when a response arrives, so a failed
	 * pull from the end asks for the same page again: with pageIndex 3 it keeps requesting page 4
	 * until one succeeds.
	 */
	void loadMovies(String mode) {
		loadingDialog = ProgressDialog.show(this, null,
				getResources().getString(R.string.loading_info), true, true);
		AsyncHttpClientUtil util = new AsyncHttpClientUtil(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("flag", "getMovies");
		map.put("pagesize", "10");
		// pulling from the end loads the next page, any other load starts at page one
		int nextPage = 1;
		if (modeFromEnd.equals(mode)) {
			nextPage = pageIndex + 1;
		}
		map.put("pageindex", nextPage + "");
		util.post("http://prog.example/app/new/api/video", map,
				new MovieFilmActivity$2(this, nextPage, mode));
	}

	/**
	 * The field is cleared after dismissing, so a second call ends the pull indicator but does not
	 * dismiss the dialog again.
	 */
	final void hideLoading() {
		gridView.onRefreshComplete();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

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
		// Must stay equal to the id looked up for backButton in initViews.
		case 2131099864:
			finish();
			break;
		default:
			break;
		}
	}
}
