package com.torvenia.mobiletv.util;

import android.content.Context;

import org.json.JSONObject;

/** Helpers for parsing replies by hand and for dp sizes. */
public class DevUtils {

	public static boolean isNotEmpty(String text) {
		return text != null && text.length() > 0;
	}

	/** The value under key as text; "" when absent or null. */
	public static String getString(JSONObject json, String key) {
		return json.isNull(key) ? "" : json.optString(key);
	}

	public static int dip2px(Context context, int dp) {
		return dpToPx(context, dp);
	}

	public static int dipToPx(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
