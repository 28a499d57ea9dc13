package com.torvenia.mobiletv.http.interactive;

/**
 * One option of a vote with its count of votes.
 */
public class EachVoteAppend {

	private String option_id;
	private String option_name;
	private String number;

	public String getOption_id() {
		return option_id;
	}

	public String getOption_name() {
		return option_name;
	}

	public String getNumber() {
		return number;
	}
}
