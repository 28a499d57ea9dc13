/*
 * A vote's header and its options, wrapped by EachVoteReq's data list, which has no code or error
 * fields.
 */
package com.torvenia.mobiletv.http.interactive;

import java.util.List;

/**
 * A vote and its options (detailsvote); allow "0" means the user has already voted.
 */
public class EachVoteData {

	/**
	 * A string, so the already-voted flag is the text "0", not the number.
	 */
	private String allow;
	private String title;
	private String summary;
	private String picture;
	private List<EachVoteAppend> append;

	public String getAllow() {
		return allow;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getPicture() {
		return picture;
	}

	public List<EachVoteAppend> getAppend() {
		return append;
	}

	public static class EachVoteReq {

		private List<EachVoteData> data;

		public List<EachVoteData> getData() {
			return data;
		}
	}
}
