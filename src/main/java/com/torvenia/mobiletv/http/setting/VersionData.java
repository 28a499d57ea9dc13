/*
 * The latest app version with its name, address and notes. VersionReq wraps the reply's code,
 * error message and a list of such entries.
 */
package com.torvenia.mobiletv.http.setting;

import java.util.List;

/** The latest app version: number, download address and release notes. */
public class VersionData {

	/**
	 * The version is held only as text; this class has no numeric code to compare.
	 */
	private String versionname;
	private String addres;
	private String content;

	public String getVersionname() {
		return versionname;
	}

	public String getAddres() {
		return addres;
	}

	public String getContent() {
		return content;
	}

	public static class VersionReq {
		private String code;
		private String errmsg;
		private List<VersionData> data;

		public String getCode() {
			return code;
		}

		public String getErrmsg() {
			return errmsg;
		}

		public List<VersionData> getData() {
			return data;
		}
	}
}
