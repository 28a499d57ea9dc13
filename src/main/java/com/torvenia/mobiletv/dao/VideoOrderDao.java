/*
 * Holds one row of a table of saved programme-guide entries, each pairing an EPG id, time and
 * title with a channel's id, name and image. ORMLite maps every annotated field to a column and
 * generates the integer id. The time is stored as text exactly as given.
 */
package com.torvenia.mobiletv.dao;

import com.j256.ormlite.field.DatabaseField;

public class VideoOrderDao {
	/**
	 * id索引
	 */
	@DatabaseField(generatedId = true)
	int id;

	/**
	 * EPG ID
	 */
	@DatabaseField
	String epgId;

	/**
	 * 某个时刻
	 */
	@DatabaseField
	String epgTime;

	/**
	 * 某个时刻的EPG标题
	 */
	@DatabaseField
	String epgTitle;

	/**
	 * 频道Id
	 */
	@DatabaseField
	String channelId;
	
	/**
	 * 频道名称
	 */
	@DatabaseField
	String channelName;
	
	/**
	 * 频道图片
	 */
	@DatabaseField
	String channelImg;
	
	VideoOrderDao() {
		// needed by ormlite
	}

	/**
	 * id stays 0 here, and ORMLite assigns the generated value when the row is created.
	 */
	public VideoOrderDao(String epgId, String epgTime, String epgTitle, String channelId, String channelName, String channelImg) {
		this.epgId = epgId;
		this.epgTime = epgTime;
		this.epgTitle = epgTitle;
		this.channelId = channelId;
		this.channelName = channelName;
		this.channelImg = channelImg;
	}
	
	public String getEpgId() {
		return epgId;
	}
	
	public void setEpgId(String epgId) {
		this.epgId = epgId;
	}
	
	public String getEpgTime() {
		return epgTime;
	}
	
	public void setEpgTime(String epgTime) {
		this.epgTime = epgTime;
	}
	
	public String getEpgTitle() {
		return epgTitle;
	}
	
	public void setEpgTitle(String epgTitle) {
		this.epgTitle = epgTitle;
	}
	
	public String getChannelImg() {
		return channelImg;
	}
	
	public void setChannelImg(String channelImg) {
		this.channelImg = channelImg;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}
	
}
