/*
 * Parses a detail response whose "data" object holds a title, a banner and a nested "data" array
 * of items. The title and banner are kept in public fields, and the items come back as a list of
 * MovieDetailBean objects.
 */
package com.torvenia.mobiletv.ui.interactive;

import com.torvenia.mobiletv.ui.interactive.model.MovieDetailBean;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MovieDetailUtil {
	/**
	 * Set by each parseDetail call before the items are read, so they can hold values even when
	 * the call returns null; if the outer "data" object is missing, getJSONObject throws first and
	 * they keep the earlier call's values.
	 */
	public String title = null;
	public String banner = null;
	public List<MovieDetailBean> parseDetail(String jsonMovies) {
		if( DevUtils.isNotEmpty(jsonMovies) )
		try {
			JSONObject movieJsonObject = new JSONObject(jsonMovies);
			
			JSONObject jsonObj = movieJsonObject.getJSONObject("data");
			title = DevUtils.getString(jsonObj, "title");
			banner = DevUtils.getString(jsonObj, "banner");
			String jsonData= DevUtils.getString(jsonObj, "data");
			if(DevUtils.isNotEmpty(jsonData)) {
				// The nested data is read as a string and parsed again, so an element that is not
				// a JSON object makes the whole call return null.
				JSONArray mArry = new JSONArray(jsonData);
				final int N = mArry.length();
				
				List<MovieDetailBean> list = new ArrayList<MovieDetailBean>();
				for(int i=0;i<N;i++) {
					JSONObject itemJsonObject = mArry.getJSONObject(i);
					MovieDetailBean itemMovieDetailBean = new MovieDetailBean();
					list.add(itemMovieDetailBean);
					itemMovieDetailBean.name = DevUtils.getString(itemJsonObject, "name");
					itemMovieDetailBean.type = DevUtils.getString(itemJsonObject, "type");
					itemMovieDetailBean.isMovie = DevUtils.getString(itemJsonObject, "is_movie");
					itemMovieDetailBean.id = DevUtils.getString(itemJsonObject, "id");
					itemMovieDetailBean.picture = DevUtils.getString(itemJsonObject, "picture");
					itemMovieDetailBean.createTime = DevUtils.getString(itemJsonObject, "createtime");
					itemMovieDetailBean.playDuration = DevUtils.getString(itemJsonObject, "playduration");
					itemMovieDetailBean.isSystem = DevUtils.getString(itemJsonObject, "is_system");
					itemMovieDetailBean.columnName = DevUtils.getString(itemJsonObject, "column_name");
					itemMovieDetailBean.adder = DevUtils.getString(itemJsonObject, "adder");
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
