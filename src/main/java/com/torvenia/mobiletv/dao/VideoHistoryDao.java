package com.torvenia.mobiletv.dao;

import com.j256.ormlite.field.DatabaseField;
import com.torvenia.mobiletv.ui.demand.column.VEDIO_TYPE;

public class VideoHistoryDao {

	/**
	 * id索引
	 */
	@DatabaseField(generatedId = true)
	int id;

	/**
	 * 视频Id
	 */
	@DatabaseField
	String videoId;

	/**
	 * 视频URL
	 */
	@DatabaseField
	String videoUrl;

	/**
	 * 视频标题
	 */
	@DatabaseField
	String videoTitle;

	/**
	 * 视频描述图片
	 */
	@DatabaseField
	String videoImg;
	
	/**
	 * 视频时长
	 */
	@DatabaseField
	String videoDuration;
	
	/**
	 * 视频栏目
	 */
	@DatabaseField
	String columnName;
	
	/**
	 * 视频类型
	 */
	@DatabaseField
	int videoType;
	
	/**
	 * 视频子类型
	 */
	@DatabaseField
	int videoSubType;
	
	/**
	 * 视频集数
	 */
	@DatabaseField
	int episodeNum;
	
	/**
	 * 演员
	 */
	@DatabaseField
	String actor;
	
	/**
	 * 类型
	 */
	@DatabaseField
	String type;
	
	/**
	 * 年份
	 */
	@DatabaseField
	String year;
	
	/**
	 * 地区
	 */
	@DatabaseField
	String region;
	
	/**
	 * ORMLite calls this when reading rows back, then fills the annotated fields itself.
	 */
	VideoHistoryDao() {
		// needed by ormlite
	}

	/**
	 * videoSubType becomes -1 and episodeNum 0. The Integer videoType is unboxed into an int
	 * field, so passing null throws NullPointerException.
	 */
	public VideoHistoryDao(String id, String url, String title, String img, String duration, String column, Integer videoType) {
		this.videoId = id;
		this.videoUrl = url;
		this.videoTitle = title;
		this.videoImg = img;
		this.videoDuration = duration;
		this.columnName = column;
		this.videoType = videoType;
		this.videoSubType = -1;
		this.episodeNum = 0;
		this.actor = "";
		this.type = "";
		this.year = "";
		this.region = "";
	}
	
	/**
	 * Duration and column name are left empty. Both Integer arguments are unboxed, so neither may
	 * be null.
	 */
	public VideoHistoryDao(String id, String url, String title, String img, Integer videoType, Integer videoSubType, String actor, String type, String year, String region) {
		this.videoId = id;
		this.videoUrl = url;
		this.videoTitle = title;
		this.videoImg = img;
		this.videoDuration = "";
		this.columnName = "";
		this.videoType = videoType;
		this.videoSubType = videoSubType;
		this.episodeNum = 0;
		this.actor = actor;
		this.type = type;
		this.year = year;
		this.region = region;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		this.videoTitle = videoTitle;
	}

	public String getVideoImg() {
		return videoImg;
	}

	public void setVideoImg(String videoImg) {
		this.videoImg = videoImg;
	}

	public String getVideoDuration() {
		return videoDuration;
	}

	public void setVideoDuration(String videoDuration) {
		this.videoDuration = videoDuration;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}
	
	public int getEpisodeNum() {
		return episodeNum;
	}

	public void setEpisodeNum(int episodeNum) {
		// Both constructors start this at 0, and only this setter changes it.
		this.episodeNum = episodeNum;
	}

	public int getVideoSubType() {
		return videoSubType;
	}
	
	/**
	 * Checks the stored code against each VEDIO_TYPE constant in order and returns the label of
	 * the first match. A code matching none of them yields the default label 未知.
	 */
	public String getVideoSubTypeName() {
		String videoSubTypeName = "未知";
		if(videoSubType==VEDIO_TYPE.TV_SERIES) {
			videoSubTypeName = "电视剧";
		}
		else if(videoSubType==VEDIO_TYPE.MOVIE) {
			videoSubTypeName = "电影";
		}
		else if(videoSubType==VEDIO_TYPE.VARIETY) {
			videoSubTypeName = "综艺";
		}
		else if(videoSubType==VEDIO_TYPE.ANIME) {
			videoSubTypeName = "动漫";
		}
		else if(videoSubType==VEDIO_TYPE.DOCUMENTARY) {
			videoSubTypeName = "纪录片";
		}
		else if(videoSubType==VEDIO_TYPE.MUSIC) {
			videoSubTypeName = "音乐";
		}
		else if(videoSubType==VEDIO_TYPE.SPORTS) {
			videoSubTypeName = "体育";
		}
		else if(videoSubType==VEDIO_TYPE.ENTERTAINMENT) {
			videoSubTypeName = "娱乐";
		}
		return videoSubTypeName;
	}

	/**
	 * Sets the code that getVideoSubType and getVideoSubTypeName read.
	 */
	public void setVedioSubType(int videoSubType) {
		this.videoSubType = videoSubType;
	}

	public String getActor() {
		return actor;
	}

	public void setActor(String actor) {
		this.actor = actor;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}
	
}
