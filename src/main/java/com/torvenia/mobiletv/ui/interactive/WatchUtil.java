/*
 * Parses a watch-list response whose "data" field holds a JSON array into WatchBean objects,
 * copying nine string fields from each element. Empty input, a data value DevUtils.isNotEmpty
 * rejects, or any JSON error gives null.
 */
package com.torvenia.mobiletv.ui.interactive;

import com.torvenia.mobiletv.ui.interactive.model.WatchBean;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WatchUtil {
	public List<WatchBean> parseWatchList(String jsonWatchList) {
		if( DevUtils.isNotEmpty(jsonWatchList) )
		try {
			JSONObject Object = new JSONObject(jsonWatchList);
			String jsonData= DevUtils.getString(Object, "data");
			if(DevUtils.isNotEmpty(jsonData)) {
				JSONArray mArry = new JSONArray(jsonData);
				final int N = mArry.length();
				
				List<WatchBean> list = new ArrayList<WatchBean>();
				for(int i=0;i<N;i++) {
					JSONObject itemJsonObject = mArry.getJSONObject(i);
					WatchBean itemWatchBean = new WatchBean();
					// The list holds the bean itself, so fields set after adding still show in it;
					// if a later element fails, the partial list is dropped and null is returned.
					list.add(itemWatchBean);
					itemWatchBean.id = DevUtils.getString(itemJsonObject, "id");
					itemWatchBean.name = DevUtils.getString(itemJsonObject, "name");
					itemWatchBean.isSystem = DevUtils.getString(itemJsonObject, "is_system");
					itemWatchBean.playDuration = DevUtils.getString(itemJsonObject, "playduration");
					itemWatchBean.createTime = DevUtils.getString(itemJsonObject, "createtime");
					itemWatchBean.adder = DevUtils.getString(itemJsonObject, "adder");
					itemWatchBean.picture = DevUtils.getString(itemJsonObject, "picture");
					itemWatchBean.number = DevUtils.getString(itemJsonObject, "number");
					itemWatchBean.columnName = DevUtils.getString(itemJsonObject, "column_name");
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
