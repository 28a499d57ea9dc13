package com.torvenia.mobiletv.http.home;

import java.util.List;

/**
 * 首页分类: its items in list. The reply of "changelist" has this shape too, with the category in
 * data.
 */
public class HomeContentData {

	private String id;
	private String name;
	private int type;
	private List<HomeContentList> list;
	private List<HomeContentData> data;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<HomeContentList> getList() {
		return list;
	}

	public List<HomeContentData> getData() {
		return data;
	}

	/**
	 * Reply of "queryset": the category list is the first element of data.
	 */
	public static class HomeContentReq {

		private String code;
		private String errmsg;
		private List<List<HomeContentData>> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<List<HomeContentData>> getData() {
			return data;
		}
	}
}
