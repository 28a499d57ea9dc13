package com.torvenia.mobiletv.http.home;

/**
 * One item of a home category. Live items also carry the channel logo and the programme on air
 * (video_title); interactive items name their kind in type (投票, 活动, 话题).
 */
public class HomeContentList {

	private String picture;
	private String logo;
	private String title;
	private String video_title;
	private String cid;
	private String cate;
	private String type;

	public String getPicture() {
		return picture;
	}

	public String getLogo() {
		return logo;
	}

	public String getTitle() {
		return title;
	}

	public String getVideo_title() {
		return video_title;
	}

	public String getCid() {
		return cid;
	}

	public String getCate() {
		return cate;
	}

	public String getType() {
		return type;
	}
}
