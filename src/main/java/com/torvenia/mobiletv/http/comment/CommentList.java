/*
 * One comment entry as six read-only strings: the comment text, its subtime, and the user_id,
 * user_name, user_img and user_address of its author.
 */
package com.torvenia.mobiletv.http.comment;

public class CommentList {

	private String user_address;
	private String subtime;
	private String user_img;
	private String comment;
	private String user_name;
	private String user_id;

	public String getComment() {
		return comment;
	}

	public String getSubtime() {
		return subtime;
	}

	public String getUser_address() {
		return user_address;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getUser_name() {
		return user_name;
	}
}
