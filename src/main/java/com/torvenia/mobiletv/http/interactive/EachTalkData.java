/*
 * A topic's id, title, summary and picture, all as strings. EachTalkReq carries them as a list in
 * data and has no code or error fields of its own.
 */
package com.torvenia.mobiletv.http.interactive;

import java.util.List;

/**
 * A topic's header (detailstalk).
 */
public class EachTalkData {

	private String id;
	private String title;
	private String summary;
	private String picture;

	public String getId() {
		return id;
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

	public static class EachTalkReq {

		private List<EachTalkData> data;

		public List<EachTalkData> getData() {
			return data;
		}
	}
}
