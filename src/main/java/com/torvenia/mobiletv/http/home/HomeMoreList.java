/*
 * Read-only item of a category page, with every field a string exactly as the reply gave it.
 */
package com.torvenia.mobiletv.http.home;

/**
 * One item of a category page.
 */
public class HomeMoreList {

	private String title;
	private String picture;
	private String cid;
	private String column_name;
	/**
	 * Kept as text; nothing here parses it into a time.
	 */
	private String playduration;

	public String getTitle() {
		return title;
	}

	public String getPicture() {
		return picture;
	}

	public String getCid() {
		return cid;
	}

	public String getColumn_name() {
		return column_name;
	}

	public String getPlayduration() {
		return playduration;
	}
}
