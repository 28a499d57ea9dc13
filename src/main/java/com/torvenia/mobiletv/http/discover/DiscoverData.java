/*
 * Holds one Discover tile's picture. DiscoverReq wraps the whole reply: a code, an error message
 * and the list of tiles in data.
 */
package com.torvenia.mobiletv.http.discover;

import java.util.List;

/**
 * One tile of the Discover tab (getFindImg).
 */
public class DiscoverData {

	private String picture;

	public String getPicture() {
		return picture;
	}

	public static class DiscoverReq {

		private String code;

		private String errmsg;

		private List<DiscoverData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<DiscoverData> getData() {
			return data;
		}
	}
}
