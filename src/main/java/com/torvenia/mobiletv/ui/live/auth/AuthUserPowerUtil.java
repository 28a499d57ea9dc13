/*
 * Asks the user-power service whether a user may access a content item and turns the reply into
 * AuthBean objects. fetchUserPower builds the JSON body by hand, posts it through NetPushUtil and
 * returns the reply as a JSONObject, or null. parseAuthBeans then reads that reply's "data"
 * object, with key names that depend on the type string "1", "2" or "3". A single instance is
 * created when the class loads and keeps no state between calls.
 */
package com.torvenia.mobiletv.ui.live.auth;

import android.text.TextUtils;

import com.torvenia.mobiletv.ui.live.util.NetPushUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthUserPowerUtil {

	private static AuthUserPowerUtil instance = new AuthUserPowerUtil();

	private AuthUserPowerUtil() {
	}

	public static AuthUserPowerUtil getInstance() {
		return instance;
	}

	public JSONObject fetchUserPower(String contentId, String phoneNum,
			String type, String randomcode) {
		JSONObject js = null;
		StringBuilder sbFormat = new StringBuilder();
		String resp = "";

		try {
			// Each value passes through escape so quotes inside it cannot break the string.
			// userPhone is left out when phoneNum is null, and randomCode when randomcode is null
			// or empty. With contentId "c1", phoneNum null, type "2" and randomcode "", the body
			// is {"flag":"","contentId":"c1","type":"2"}.
			sbFormat.append("{\"flag\":\"\"").append(",\"contentId\":\"")
					.append(escape(contentId))
					.append((phoneNum == null ? "" : "\",\"userPhone\":\"" + escape(phoneNum)))
					.append("\",\"type\":\"").append(escape(type))
					.append((TextUtils.isEmpty(randomcode) ? "" : "\",\"randomCode\":\"" + escape(randomcode))).append("\"}");
			resp = NetPushUtil.getInstance().postData("http://prog.tv-service.example/portal/rest/api/userpower",sbFormat.toString());
			// A null or empty reply leaves js null, and malformed JSON throws and is caught below,
			// so both cases return null.
			if (resp != null && !"".equals(resp)) {
				js = new JSONObject(resp);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return js;
	}

	// 转义JSON字符串值（不含两侧引号）
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		// quote escapes the value and wraps it in quotes, and the substring removes the two outer
		// quotes; a"b becomes a\"b.
		String quoted = JSONObject.quote(value);
		return quoted.substring(1, quoted.length() - 1);
	}

	/**
	 * 解析鉴权返回的JSON
	 */
	public List<AuthBean> parseAuthBeans(JSONObject js, String type) {
		// The result holds at most one bean. An unknown type gives an empty list, and so does a
		// missing required key, because its JSONException is caught below.
		List<AuthBean> authbL = new ArrayList<AuthBean>();

		try {
			JSONObject json;

			if ("3".equals(type)) {

				json = js.getJSONObject("data");
				String randomCode = json.getString("randomcode");
				String chargeFlag = json.getString("chargeFlag");
				// Type "3" stores "addres" as address, not as the play address.
				String addresString = json.getString("addres");

				AuthBean authBean = new AuthBean();
				authBean.setRandomCode(randomCode);
				authBean.setChargeFlag(chargeFlag);
				authBean.setAddress(addresString);

				authbL.add(authBean);

			} else if ("2".equals(type)) {

				json = js.getJSONObject("data");
				String playaddres = json.getString("playaddres");
				String randomcode = json.getString("randomcode");
				String chargeFlag = json.getString("chargeFlag");

				AuthBean authBean = new AuthBean();
				authBean.setRandomCode(randomcode);
				authBean.setChargeFlag(chargeFlag);
				authBean.setPlayAddress(playaddres);

				authbL.add(authBean);

			} else if ("1".equals(type)) {

				json = js.getJSONObject("data");
				String randomcode = "";
				try {
					randomcode = json.getString("randomcode");
				} catch (Exception e) {
				}
				// Here the key is lower-case "chargeflag", while types "2" and "3" read
				// "chargeFlag". randomcode is optional only for this type and stays "" when it is
				// absent.
				String chargeFlag = json.getString("chargeflag");

				String suit = json.getString("suit");
				String high = json.getString("high");
				String standard = json.getString("standard");
				String easy = json.getString("easy");
				// The order is fixed, so each option's position tells which quality it is.
				List<String> options = new ArrayList<String>();
				options.add(suit);
				options.add(high);
				options.add(standard);
				options.add(easy);

				AuthBean authBean = new AuthBean();
				authBean.setRandomCode(randomcode);
				authBean.setChargeFlag(chargeFlag);
				authBean.setOptions(options);

				authbL.add(authBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return authbL;
	}
}
