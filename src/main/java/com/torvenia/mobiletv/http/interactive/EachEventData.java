/*
 * An event's page address, wrapped by EachEventReq, whose data list holds the reply's entries.
 */
package com.torvenia.mobiletv.http.interactive;

import java.util.List;

/**
 * An event's web page (detailsweb).
 */
public class EachEventData {

	private String url;

	public String getUrl() {
		return url;
	}

	public static class EachEventReq {

		private List<EachEventData> data;

		public List<EachEventData> getData() {
			return data;
		}
	}
}
