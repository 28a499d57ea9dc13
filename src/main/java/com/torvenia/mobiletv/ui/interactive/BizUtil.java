/*
 * Parses a JSON response whose "data" field holds a JSON array, turning each element into a
 * MovieBean with its id, title and pic strings; empty input, a data value DevUtils.isNotEmpty
 * rejects, or any JSON error gives null instead of a list.
 */
package com.torvenia.mobiletv.ui.interactive;

import com.torvenia.mobiletv.ui.interactive.model.MovieBean;
import com.torvenia.mobiletv.util.DevUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizUtil {

	public List<MovieBean> parseMovies(String jsonMovies) {
		if( DevUtils.isNotEmpty(jsonMovies) )
		try {
			JSONObject Object = new JSONObject(jsonMovies);
			String jsonData= DevUtils.getString(Object, "data");
			if(DevUtils.isNotEmpty(jsonData)) {
				// The data value is read as a string and parsed again, so an element that is not a
				// JSON object throws and the whole call returns null.
				JSONArray mArry = new JSONArray(jsonData);
				final int N = mArry.length();
				
				List<MovieBean> list = new ArrayList<MovieBean>();
				for(int i=0;i<N;i++) {
					JSONObject itemJsonObject = mArry.getJSONObject(i);
					MovieBean itemMovieBean = new MovieBean();
					list.add(itemMovieBean);
					itemMovieBean.id = DevUtils.getString(itemJsonObject, "id");
					itemMovieBean.title = DevUtils.getString(itemJsonObject, "title");
					itemMovieBean.pic = DevUtils.getString(itemJsonObject, "pic");
				}
				return list;
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
