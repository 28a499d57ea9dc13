package com.net;

import com.google.gson.Gson;
import com.model.BasePlayBean;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the play service for the stream behind a play url. Runs on the caller's thread.
 */
public class NetUtils {

	/** The play url's JSON as a BasePlayBean; null when it cannot be fetched or read. */
	public BasePlayBean getPlayBean(String playUrl) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(playUrl).openConnection();
			InputStreamReader reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
			try {
				return new Gson().fromJson(reader, BasePlayBean.class);
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
