/*
 * Parses a filter response string into code, errmsg and a map from each key of its data object to
 * that key's array of option strings. All parsing happens in the constructor; getFilterData and
 * get only read the finished map.
 */
package com.torvenia.mobiletv.http.demand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <li>类描述： 筛选
 */
public class DemandFilterData {
	/**
	 * 提示信息
	 */
	private String errmsg;
	/**
	 * 错误代码
	 */
	private String code;
	private String data;

	private Map<String, List<String>> map;

	public DemandFilterData(String result) {
		try {
			// The map is created before any parsing, so getFilterData never returns null. If a
			// JSONException stops parsing, the map keeps whatever entries were added before the
			// failure.
			map = new HashMap<String, List<String>>();
			JSONObject jsonObj = new JSONObject(result);
			errmsg = jsonObj.getString("errmsg");
			code = jsonObj.getString("code");
			data = jsonObj.getString("data");

			JSONObject dataJson = new JSONObject(data);
			Iterator<?> iterator = dataJson.keys();

			// Each key becomes one map entry: data {"area":["a","b"]} yields area mapped to the
			// list a, b. Because map is a HashMap, the key order from the response is not kept.
			while (iterator.hasNext()) {

				List<String> flist = new ArrayList<String>();

				String key = iterator.next().toString();
				JSONArray names = dataJson.getJSONArray(key);
				for (int i = 0; i < names.length(); i++) {
					// The cast requires string elements; a number in the array throws
					// ClassCastException, which the JSONException catch does not handle.
					flist.add((String) names.get(i));
				}
				map.put(key, flist);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Map<String, List<String>> getFilterData() {
		return map;
	}

	public List<String> get(String str) {
		// Returns null for a key that is not in the map.
		return map.get(str);
	}

	public String getCode() {
		return code;
	}

	public String getErrmsg() {
		return errmsg;
	}

}
