/*
 * Stores and reads single values in the private "mobiletv_data" preferences file, choosing the
 * typed accessor from the value's simple class name.
 */
package com.torvenia.mobiletv.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	public static void put(Context context, String key, Object object) {
		// A value of any class other than the five handled ones is skipped, yet commit still runs;
		// a null object throws NullPointerException here.
		String type = object.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(
				"mobiletv_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if ("String".equals(type)) {
			editor.putString(key, (String) object);
		} else if ("Integer".equals(type)) {
			editor.putInt(key, (Integer) object);
		} else if ("Boolean".equals(type)) {
			editor.putBoolean(key, (Boolean) object);
		} else if ("Float".equals(type)) {
			editor.putFloat(key, (Float) object);
		} else if ("Long".equals(type)) {
			editor.putLong(key, (Long) object);
		}
		editor.commit();
	}
	
	public static Object get(Context context, String key, Object defaultObject) {
		// The default's class picks the accessor, so pass a default of the stored type; a default
		// of any other class returns null.
		String type = defaultObject.getClass().getSimpleName();
		SharedPreferences sp = context.getSharedPreferences(
				"mobiletv_data", Context.MODE_PRIVATE);
		if ("String".equals(type)) {
			return sp.getString(key, (String) defaultObject);
		} else if ("Integer".equals(type)) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if ("Boolean".equals(type)) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if ("Float".equals(type)) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if ("Long".equals(type)) {
			return sp.getLong(key, (Long) defaultObject);
		}
		return null;
	}
}
