package com.torvenia.mobiletv.ui.interactive.movie;

import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles one request. Page and mode are fixed when the request is sent, so the response is
 * applied to the page it asked for.
 */
class MovieFilmActivity$2 implements AsyncHttpClientUtil.OnAsyncHttpResponse {
	List<MovieBean> movieList;

	final MovieFilmActivity activity;

	private final int pageIndex;

	private final String mode;

	MovieFilmActivity$2(final MovieFilmActivity activity, final int nextPage,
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
		// Recorded before parsing, so the page count advances even when parseMovies returns null.
		activity.pageIndex = pageIndex;
		movieList = new ArrayList<MovieBean>();
		movieList = activity.bizUtil.parseMovies(response);
		// When loading from the end, a null result leaves the shown list as it was.
		if (MovieFilmActivity.modeFromEnd.equals(mode)) {
			if (movieList != null) {
				if (activity.movies == null) {
					activity.movies = new ArrayList<MovieBean>();
				}
				activity.movies.addAll(movieList);
			}
		} else {
			// A reload replaces the list, which may become null. The adapter then reports zero
			// items.
			activity.movies = movieList;
		}
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes,
			Throwable error) {
		activity.hideLoading();
	}
}
