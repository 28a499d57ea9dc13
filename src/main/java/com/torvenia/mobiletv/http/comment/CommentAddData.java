/*
 * Read-only result holding a success flag, false unless filled in, and an error_msg string.
 */
package com.torvenia.mobiletv.http.comment;

public class CommentAddData {
	private boolean success;

	private String error_msg;

	public boolean isSuccess() {
		return success;
	}

	public String getError_msg() {
		return error_msg;
	}
}
