/*
 * Describes one video as string fields with getters and makes it Java-serializable.
 * DemandColumnVideoReq wraps a list of these with a code and errmsg and is serializable too, so a
 * whole response can be serialized at once. picture is the only field with a setter.
 */
package com.torvenia.mobiletv.http.demand;

import java.io.Serializable;
import java.util.List;

/**
 * 视频信息
 */
public class DemandColumnVideoData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable after compatible field changes;
	 * changing it makes older serialized data fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String id; /* ID */
	private String videoid; /* 视频ID */
	private String columned; /* 栏目ID */
	private String videotitle; /* 标题 */
	private String summary; /* 内容简介 */
	private String url; /* 文件存放路径 */
	private String picture; /* 图片 */
	private String playdata; /* 发布时间 */
	private String keyword; /* 关键字 */
	private String screenshot; /* 截图 */
	private String playduration; /* 播放时长 */
	private String playperiods; /* 集数 */
	private String columnname; /* 栏目名称 */
	private String name;
	private String channelid; /* 频道id */
	private String number;
	private String num;
	private String truenum; /* 是否真正播放次数 */
	private String fromto;
	private String adder;

	public String getAdder() {
		return adder;
	}

	public String getVideoid() {
		return videoid;
	}

	public String getId() {
		return id;
	}

	public String getPicture() {
		return picture;
	}

	/**
	 * Replaces the picture value in place; no other field of this record can change after
	 * creation.
	 */
	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getColumned() {
		return columned;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public String getSummary() {
		return summary;
	}

	public String getPlaydata() {
		return playdata;
	}

	public String getKeyword() {
		return keyword;
	}

	public String getScreenshot() {
		return screenshot;
	}

	public String getPlayduration() {
		return playduration;
	}

	public String getPlayperiods() {
		return playperiods;
	}

	public String getColumnname() {
		return columnname;
	}

	public String getChannelid() {
		return channelid;
	}

	public String getNumber() {
		return number;
	}

	public String getTruenum() {
		return truenum;
	}

	public String getNum() {
		return num;
	}

	public String getFromto() {
		return fromto;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * 点播视频栏目视频请求类
	 */
	public static class DemandColumnVideoReq implements Serializable {

		private static final long serialVersionUID = 1L;

		private String code;

		private String errmsg;

		/**
		 * Serializing a DemandColumnVideoReq writes this list too. That works because its elements
		 * are Serializable, but the List object itself must also be a serializable implementation.
		 */
		private List<DemandColumnVideoData> data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public List<DemandColumnVideoData> getData()
		{
			return data;
		}
	}
}
