/*
 * One live channel category, its id and name. Being Serializable, it can be put whole into an
 * Intent or a Bundle. ChannelClassifyReq wraps the reply's code, error message and categories.
 */
package com.torvenia.mobiletv.http.live;

import java.util.List;

/**
 * 直播频道分类
 */
public class ChannelClassifyData implements java.io.Serializable {

	private String classifyid; /* 分类ID */
	private String classifyname; /* 分类名称 */

	public String getClassifyid() {
		return classifyid;
	}

	public String getClassifyname() {
		return classifyname;
	}

	/**
	 * 直播频道分类请求类
	 */
	public static class ChannelClassifyReq {

		private String code;

		private String errmsg;

		private List<ChannelClassifyData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<ChannelClassifyData> getData() {
			return data;
		}
	}
}
