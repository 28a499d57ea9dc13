/*
 * Holds a list of CommentList entries with a record_count; CommentReq wraps one such object
 * together with a success flag and error_msg.
 */
package com.torvenia.mobiletv.http.comment;

import java.util.ArrayList;
import java.util.List;

public class CommentData {
	private List<CommentList> list;
	private int record_count;

	public List<CommentList> getList() {
		// getList never returns null; an absent list becomes an empty ArrayList kept on this
		// object, so later calls return that same list.
		if (list == null) {
			list = new ArrayList<CommentList>();
		}
		return list;
	}

	public int getRecord_count() {
		return record_count;
	}

	public static class CommentReq {
		private boolean success;
		private String error_msg;
		private CommentData data;

		public String getError_msg() {
			return error_msg;
		}

		public boolean isSuccess() {
			return success;
		}

		public CommentData getData() {
			return data;
		}
	}
}
