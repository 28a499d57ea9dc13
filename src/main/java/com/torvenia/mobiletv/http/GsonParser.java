/*
 * Wraps Gson to turn a JSON string into an instance of the class given at construction, returning
 * null instead of throwing when parsing fails.
 */
package com.torvenia.mobiletv.http;

import android.util.Log;

import com.google.gson.Gson;

public class GsonParser<T> {
	private Class<T> clazz;

	public GsonParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	public T parse(String json) {
		T data = null;
		try {
			Gson gson = new Gson();
			data = gson.fromJson(json, clazz);
			// Gson returns null for null input, so the log line marks only parses that produced an
			// object.
			if (data != null) {
				Log.e("json data actual end", System.currentTimeMillis()
						+ "");
			}
		} catch (Exception e) {
			data = null;
		}
		return data;
	}
}
