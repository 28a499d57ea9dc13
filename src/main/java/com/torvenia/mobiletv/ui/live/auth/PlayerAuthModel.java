/*
 * Serves as both the parsed reply and each item inside it. The top-level object holds five item
 * lists, and each item carries title, content, subtitle and note text. All five lists start empty,
 * not null.
 */
package com.torvenia.mobiletv.ui.live.auth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlayerAuthModel implements Serializable {
	public List<PlayerAuthModel> primaryItems = new ArrayList<PlayerAuthModel>();
	public List<PlayerAuthModel> secondaryItems = new ArrayList<PlayerAuthModel>();
	public List<PlayerAuthModel> playItems = new ArrayList<PlayerAuthModel>();
	public List<PlayerAuthModel> smsItems = new ArrayList<PlayerAuthModel>();
	public List<PlayerAuthModel> phoneItems = new ArrayList<PlayerAuthModel>();
	private String title;
	/**
	 * The only field read back. Its meaning depends on the list; in playItems, for example, it
	 * holds the web order address.
	 */
	private String content;
	private String subtitle;
	private String note;

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
