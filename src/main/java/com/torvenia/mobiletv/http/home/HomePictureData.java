package com.torvenia.mobiletv.http.home;

import java.util.List;

/**
 * 首页头部推荐图片. type is a decimal number naming what a tap opens, cid the id of that target.
 */
public class HomePictureData {

	private String picture;
	private String title;
	private String type;
	private String cid;

	public String getPicture() {
		return picture;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getCid() {
		return cid;
	}

	/**
	 * Reply of "querypicture": the picture list is the first element of data.
	 */
	public static class HomePictureReq {

		private String code;
		private String errmsg;
		private List<List<HomePictureData>> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<List<HomePictureData>> getData() {
			return data;
		}
	}
}
