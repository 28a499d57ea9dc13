/*
 * One row of the interactive list, plus EachReq, which wraps the reply's code, error message and
 * rows.
 */
package com.torvenia.mobiletv.http.interactive;

import java.util.List;

/**
 * One row of the interactive list (queryeach): type "1" topic, "2" vote, "3" event.
 */
public class EachData {

	private String cid;
	/**
	 * A string, so the kind codes "1", "2" and "3" must be matched as text, not as numbers.
	 */
	private String type;
	private String title;
	private String picture;
	private String url;

	public String getCid() {
		return cid;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getUrl() {
		return url;
	}

	public static class EachReq {

		private String code;

		private String errmsg;

		private List<EachData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<EachData> getData() {
			return data;
		}
	}
}
