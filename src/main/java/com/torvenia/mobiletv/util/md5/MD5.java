package com.torvenia.mobiletv.util.md5;

import java.security.MessageDigest;

public class MD5 {

	/** MD5 of the UTF-8 bytes as upper-case hex; null if the digest is unavailable. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
