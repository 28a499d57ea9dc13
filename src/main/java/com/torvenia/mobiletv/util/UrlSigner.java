/*
 * Appends a val parameter to a URL: the upper-case MD5 hex of a lower-cased form built from the
 * last path segment, the query pairs and a fixed salt text.
 */
package com.torvenia.mobiletv.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class UrlSigner {

	private static String toHexString(byte[] bts) {
		String des = null;
		if (bts == null)
			return null;
		else
			des = "";

		String tmp = null;
		Log.i("Leng", bts.length + "");
		for (int i = 0; i < bts.length; i++) {
			// Masking with 0xFF maps negative bytes to 0 to 255, and a single digit gets a leading
			// 0, so each byte yields two characters.
			tmp = Integer.toHexString(0xFF & bts[i]).toUpperCase();
			des += tmp.length() == 1 ? "0" + tmp : tmp;
		}

		return des;
	}

	public static String signUrl(String url) {

		MessageDigest md;

		String lowerUrl = url.toLowerCase();

		// With a query, the pairs are sorted by CustomComparator, '=' becomes '-', and they are
		// joined as list.do!!?a-1+b-2 for x/list.do?b=2&a=1 when the comparator puts a first.
		if (lowerUrl.split("\\?").length > 1) {
			// 无参数文件名
			String str = lowerUrl.split("\\?")[0];
			String[] arr = str.split("/");

			str = "";
			str += arr[arr.length - 1];

			arr = lowerUrl.split("\\?")[1].split("&"); // 所以已经全部转为小写

			Arrays.sort(arr, new CustomComparator());

			for (int i = 0; i < arr.length; i++) {
				arr[i] = arr[i].replace('=', '-');

				if (i != 0) {
					str += "+" + arr[i];
				} else
					str += "!!?" + arr[i];
			}

			md = null;

			str += "YOUR_SIGN_SALT";

			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(str.getBytes());

			byte[] bts = md.digest();

			// The suffix goes on the unchanged url, not the lower-cased copy, so its case is kept.
			url += "&val=" + toHexString(bts); // MD5

			return url;

		} else {
			// 无参文件名
			String str = lowerUrl.split("/")[lowerUrl.split("/").length - 1];
			str += "!!?YOUR_SIGN_SALT";
			md = null;

			try {
				md = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			md.update(str.getBytes());

			byte[] bts = md.digest();

			url += "?val=" + toHexString(bts);

			return url;
		}

	}
}
