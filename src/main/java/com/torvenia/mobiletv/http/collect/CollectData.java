/*
 * Describes one video entry as string fields with getters, plus a nested CollectReq that wraps a
 * list of these entries with a code and errmsg. videoType is the only field that can change after
 * creation, and getters return null for any string field left unfilled.
 */
package com.torvenia.mobiletv.http.collect;

import java.util.ArrayList;
import java.util.List;

/**
 * 收藏内容Bean
 */
public class CollectData {

	private String videoid;
	private String columned;
	private String videotitle;
	private String summary;
	private String playaddres;
	private String playperiods;
	private String screenshot;
	private String playdata;
	private String playduration;
	private String keyword;
	private String recommend;
	/**
	 * homeRecommend and homerecommend, like createTime and createtime, are separate fields with
	 * separate getters; each getter returns only its own field, so the pair may differ or one may
	 * be null.
	 */
	private String homeRecommend;
	private String createTime;
	private String deleteFlag;
	private String columnname;
	private String resourceid;
	private String moviename;

	private String movieid;
	private String classifyid;
	private String director;
	private String role;
	private String picture;//图片
	private String sourcetype;
	private String addres;
	private String homerecommend;//首页推荐

	private String type;
	private String createtime;

	/**
	 * videoType is an int, so it reads 0 until setVideoType is called.
	 */
	private int videoType;

	public String getVideoid() {
		return videoid;
	}

	public String getColumned() {
		return columned;
	}

	public String getVideotitle() {
		return videotitle;
	}

	public String getPlayaddres() {
		return playaddres;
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

	public String getSummary() {
		return summary;
	}

	public String getHomeRecommend() {
		return homeRecommend;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getMoviename() {
		return moviename;
	}

	public String getDeleteFlag() {
		return deleteFlag;
	}

	public String getResourceid() {
		return resourceid;
	}

	public String getColumnname() {
		return columnname;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public String getMovieid() {
		return movieid;
	}

	public String getClassifyid() {
		return classifyid;
	}

	public String getDirector() {
		return director;
	}

	public String getRole() {
		return role;
	}

	public String getPicture() {
		return picture;
	}

	public String getSourcetype() {
		return sourcetype;
	}

	public String getAddres() {
		return addres;
	}

	public String getRecommend() {
		return recommend;
	}

	public String getHomerecommend() {
		return homerecommend;
	}

	public String getCreatetime() {
		return createtime;
	}

	public String getType() {
		return type;
	}

	public static class CollectReq
	{

		private String code;
		private String errmsg;

		private List<CollectData> data;

		public String getCode()
		{
			return code;
		}

		public String getErrmsg()
		{
			return errmsg;
		}

		public List<CollectData> getData()
		{
			// getData never returns null: a missing list is replaced by an empty ArrayList stored
			// on the instance, so later calls return that same list and items added to it stay.
			if (data == null)
			{
				data = new ArrayList<CollectData>();
			}
			return data;
		}

	}
}
