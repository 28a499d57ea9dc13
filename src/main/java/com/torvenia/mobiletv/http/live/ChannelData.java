/*
 * One live channel with its logo, its screenshot, and the current and next programme from the
 * guide, each as a string. ChannelReq wraps the reply's code, error message and channels.
 */
package com.torvenia.mobiletv.http.live;

import java.util.List;

/**
 * 直播频道
 */
public class ChannelData {

	private String channelid; /* 频道ID */
	private String channelname; /* 频道名 */
	private String logo; /* 频道logo */
	private String screenshot; /* 截屏地址 */
	/**
	 * HH:mm is kept as text, and no field here holds a date, so this time alone cannot place the
	 * programme on a day.
	 */
	private String nowepgtime; /* 当前节目时间 HH:mm */
	private String nowepgname; /* 当前节目名称 */
	private String nextepgtime; /* 下一期节目时间 */
	private String nextepgname; /* 下一期节目名称 */

	public String getChannelid() {
		return channelid;
	}

	public String getChannelname() {
		return channelname;
	}

	public String getLogo() {
		return logo;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public String getNowepgtime() {
		return nowepgtime;
	}

	public String getNowepgname() {
		return nowepgname;
	}

	public String getNextepgtime() {
		return nextepgtime;
	}

	public String getNextepgname() {
		return nextepgname;
	}

	/**
	 * 直播频道请求类
	 */
	public static class ChannelReq {

		private String code;

		private String errmsg;

		private List<ChannelData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<ChannelData> getData() {
			return data;
		}
	}
}
