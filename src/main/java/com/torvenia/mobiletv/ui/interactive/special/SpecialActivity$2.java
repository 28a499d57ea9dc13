package com.torvenia.mobiletv.ui.interactive.special;

import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.AsyncHttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * Handles one request. Page and mode are fixed when the request is sent, so the response is
 * applied to the page it asked for.
 */
class SpecialActivity$2 implements
		AsyncHttpClientUtil.OnAsyncHttpResponse {
	List<MovieBean> specialList;

	final SpecialActivity activity;

	private final int pageIndex;

	private final String mode;

	SpecialActivity$2(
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
		// Recorded before parsing, so the page count advances even when parseMovies returns null.
		activity.pageIndex = pageIndex;
		specialList = new ArrayList<MovieBean>();
		specialList = activity.bizUtil.parseMovies(response);
		// When loading from the end, a null result leaves the shown list as it was.
		if (SpecialActivity.modeFromEnd.equals(mode)) {
			if (specialList != null) {
				if (activity.specials == null) {
					activity.specials = new ArrayList<MovieBean>();
				}
				activity.specials.addAll(specialList);
			}
		} else {
			// A reload replaces the list, which may become null. The adapter then reports zero
			// items.
			activity.specials = specialList;
		}
		activity.adapter.notifyDataSetChanged();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		activity.hideLoading();
	}
}
