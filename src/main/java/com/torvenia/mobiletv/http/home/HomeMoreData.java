package com.torvenia.mobiletv.http.home;

import java.util.List;

/**
 * One page of a category's items ("getlist").
 */
public class HomeMoreData {

	private List<HomeMoreList> list;

	public List<HomeMoreList> getList() {
		return list;
	}

	public static class HomeMoreReq {

		private List<HomeMoreData> data;

		public List<HomeMoreData> getData() {
			return data;
		}
	}
}
