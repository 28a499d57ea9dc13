package com.torvenia.mobiletv.http.setting;

/** Reply to a feedback submission. */
public class FeedbackData {

	private String code;
	private String errmsg;

	public String getCode() {
		return code;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
