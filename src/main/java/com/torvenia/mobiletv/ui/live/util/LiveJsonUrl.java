/*
 * Holds fragments that open and close an order-query JSON request string.
 */
package com.torvenia.mobiletv.ui.live.util;

public class LiveJsonUrl {
	public static String orderQueryPrefix = "{\"flag\":\"queryOrderInformation\"";
	public static String jsonSuffix = "\"}";
}
