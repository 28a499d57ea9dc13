package com.torvenia.mobiletv.http.interactive;

/**
 * The answer to casting a vote (addvote).
 */
public class EachVoteAdd {

	private String code;
	private String errmsg;

	public String getCode() {
		return code;
	}

	public String getErrmsg() {
		return errmsg;
	}
}
