/*
 * Eagerly created singleton that posts a request through NetPushUtil and turns the JSON reply into
 * a PlayerAuthModel. Each of the reply's five fields holds a JSON array as a string. Each string
 * is URL-decoded, parsed, and its objects appended to one of the model's five lists. A failure in
 * the network call or the top-level parse yields null, while a failure inside one list only cuts
 * that list short.
 */
package com.torvenia.mobiletv.ui.live.util;

import com.torvenia.mobiletv.ui.live.auth.PlayerAuthModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json报文解析
 */
public class LiveJsonUtil {

	private LiveJsonUtil() {

	}

	private static LiveJsonUtil instance = new LiveJsonUtil();

	public static LiveJsonUtil getInstance() {
		return instance;
	}

	/**
	 * Returns "" only if UTF-8 is unsupported; other decoding errors are not caught here.
	 */
	public String decodeUrl(String encodeStr) {
        String decodestr = "";
        try {
            decodestr = URLDecoder.decode(encodeStr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return decodestr;
    }

	/*
	 * 从服务器获取json报文，并解析
	 */
	public PlayerAuthModel fetchPlayerAuth(String mJsonPath, String sendMsg) {
		PlayerAuthModel playerAuthBeans = null;
		try {
			String jsonRtn = NetPushUtil.getInstance().postData(mJsonPath,
					sendMsg);

			// Any non-empty reply creates the model, even if none of the five keys is present;
			// missing keys leave their lists empty.
			if (isValidJson(jsonRtn)) {
				playerAuthBeans = new PlayerAuthModel();
				JSONObject jsonObject = new JSONObject(jsonRtn);

				parseAuthList(getJsonString(jsonObject, "orderData"),
						playerAuthBeans.primaryItems);
				parseAuthList(getJsonString(jsonObject, "detailsData"),
						playerAuthBeans.secondaryItems);
				parseAuthList(getJsonString(jsonObject, "onlineOrderData"),
						playerAuthBeans.playItems);
				parseAuthList(
						getJsonString(jsonObject, "messageOrderData"),
						playerAuthBeans.smsItems);
				parseAuthList(getJsonString(jsonObject, "phoneOrderData"),
						playerAuthBeans.phoneItems);
			}
		} catch (Exception e) {
			// Network and parse exceptions both end in a null result.
			playerAuthBeans = null;
		}
		return playerAuthBeans;
	}

	private void parseAuthList(String jsonRtn,
			List<PlayerAuthModel> playerAuthBeans) {

		/** 解析返回的报文 */

		boolean isvalid = isValidJson(jsonRtn);

		PlayerAuthModel p = null;
		JSONArray b = null;
		JSONObject o = null;
		try {
			if (isvalid) {
				b = new JSONArray(jsonRtn);
				final int length = b.length();

				// Each item is added before its fields are set, so a bad element leaves one partly
				// filled item and stops the loop; the swallowed exception keeps the earlier items.
				for (int j = 0; j < length; j++) {
					p = new PlayerAuthModel();
					playerAuthBeans.add(p);
					o = b.getJSONObject(j);
					p.setTitle(getJsonString(o, "messageId"));
					p.setContent(getJsonString(o, "content"));
					p.setSubtitle(getJsonString(o, "type"));
					p.setNote(getJsonString(o, "state"));
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null object or a missing or JSON-null key gives null; present values are URL-decoded, so
	 * "a%20b" reads as "a b".
	 */
	protected String getJsonString(JSONObject json, String key)
			throws JSONException {
		return json != null && !json.isNull(key) ? decodeUrl(json
				.getString(key)) : null;
	}

	/**
	 * 判断是不是一个合法的json
	 * 
	 * @param Json
	 *            json
	 * @return true:是一个Json false:不是一个Json
	 */
	private boolean isValidJson(String Json) {
		// Only rejects null, empty and the literal "null"; malformed text passes here and fails
		// later in the JSON parser.
		if (Json == null || "".equals(Json) || "null".equals(Json))
			return false;
		return true;
	}

}
