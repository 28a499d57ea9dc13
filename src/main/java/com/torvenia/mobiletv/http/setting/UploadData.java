package com.torvenia.mobiletv.http.setting;

/**
 * Reply of the avatar upload: code "200" on success, otherwise msg tells why.
 */
public class UploadData {

	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
