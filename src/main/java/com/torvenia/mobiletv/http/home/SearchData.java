/*
 * One hot-search keyword. SearchReq wraps the reply with a code, an error message and the list of
 * keywords in data.
 */
package com.torvenia.mobiletv.http.home;

import java.util.List;

/**
 * 热门搜索关键字
 */
public class SearchData {

	private String keyWord;

	public String getKeyWord() {
		return keyWord;
	}

	public static class SearchReq {

		private String code;
		private String errmsg;
		private List<SearchData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<SearchData> getData() {
			return data;
		}
	}
}
